/*
 * Scrolls the given ScrollView to the activity's scrollPosition, read when the runnable runs
 * rather than when it is built; x is always 0.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    ScrollToPositionRunnable(final PlaylistScreen pc, final ScrollView sv) {
        this.activity = pc;
        this.view = sv;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.scrollPosition);
    }

    final PlaylistScreen activity;
    final ScrollView view;
}
