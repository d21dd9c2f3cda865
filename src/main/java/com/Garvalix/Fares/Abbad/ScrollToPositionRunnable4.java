/*
 * Scrolls the given ScrollView to audio.trackInfoScrollY, with x fixed at 0. The offset is read
 * when run executes, not at construction, so later updates to the field apply.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
    final ScrollView scrollView;
    final Audio86979 audio;
    ScrollToPositionRunnable4(final Audio86979 audio,
                              final ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }
    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
