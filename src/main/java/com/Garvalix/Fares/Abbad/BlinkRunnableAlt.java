package com.Garvalix.Fares.Abbad;

import android.view.View;

/**
 * Alternates the current-time label between VISIBLE and INVISIBLE on each run. It does
 * nothing while the label is null.
 */
final class BlinkRunnableAlt implements Runnable {
    final Audio86972 audio;

    BlinkRunnableAlt(Audio86972 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
