package com.Garvalix.Fares.Abbad;

import android.view.View;

/**
 * Alternates the current-time label between VISIBLE and INVISIBLE on each run. It does
 * nothing while the label is null.
 */
final class BlinkRunnable2 implements Runnable {
    final Audio86971 audio;

    BlinkRunnable2(Audio86971 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.timeCurrent != null) {
            if (this.audio.blinkVisible) {
                this.audio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
