/*
 * Scrolls the given ScrollView to x 0 and y trackInfoScrollY on Audio86966. The offset is read
 * when run, not when the runnable is built.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

final class ScrollToLineRunnable implements Runnable {
    final Audio86966 activity;
    final ScrollView scrollView;

    ScrollToLineRunnable(Audio86966 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
