/*
 * Restores the given ScrollView to Audio86967's saved trackInfoScrollY with x at 0. The offset is
 * read at run time, so later changes before the run are picked up.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

final class ScrollToLineRunnable2 implements Runnable {
    final Audio86967 activity;
    final ScrollView scrollView;

    ScrollToLineRunnable2(Audio86967 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
