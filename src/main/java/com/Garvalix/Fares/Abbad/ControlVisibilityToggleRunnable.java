/*
 * Each run flips the Audio86980 current-time view between visible and invisible, using
 * playbackRequested as the toggle flag.
 */
package com.Garvalix.Fares.Abbad;

import android.view.View;

final class ControlVisibilityToggleRunnable implements Runnable {
    final Audio86980 audio;
    ControlVisibilityToggleRunnable(final Audio86980 audio) {
        this.audio = audio;
    }
    @Override
    public final void run() {
        // With no view, the flag is not flipped either, so the toggle resumes in the same phase.
        if (audio.timeCurrentView != null) {
            if (audio.playbackRequested) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after it is read, so runs alternate: a true flag shows the view,
            // and the next run hides it.
            audio.playbackRequested = !audio.playbackRequested;
        }
    }
}
