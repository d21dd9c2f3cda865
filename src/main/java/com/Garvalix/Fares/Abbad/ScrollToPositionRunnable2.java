/*
 * Scrolls the track-info view to trackInfoScrollY. The offset is read when the runnable runs, not
 * when it is built, so the latest saved value is used.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Audio86971 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio86971 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
