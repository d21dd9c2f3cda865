package com.Garvalix.Fares.Abbad;

/**
 * Alternates the current-time label between VISIBLE (0) and INVISIBLE (4) on each run. It does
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
                this.audio.currentTimeView.setVisibility(0);
            } else {
                this.audio.currentTimeView.setVisibility(4);
            }

            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
