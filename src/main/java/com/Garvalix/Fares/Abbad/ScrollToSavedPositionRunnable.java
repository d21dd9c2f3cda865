/*
 * Restores the track-info ScrollView to the Audio86980 offset trackInfoScrollY, read at run time,
 * with horizontal scroll kept at 0.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

final class ScrollToSavedPositionRunnable implements Runnable {
    final ScrollView scrollView;
    final Audio86980 audio;
    ScrollToSavedPositionRunnable(final Audio86980 audio,
                                  final ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }
    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
