/*
 * Updates the seek bar and the current-time label from the player position, then repeats itself
 * once a second while the player is playing. With no audio service or no seek bar, it does nothing
 * and the chain stops.
 */
package com.Garvalix.Fares.Abbad;

final class ProgressRunnableB implements Runnable {
    final Audio86977 owner;

    ProgressRunnableB(final Audio86977 audio) {
        owner = audio;
    }

    @Override
    public final void run() {
        if (owner.audioService != null) {
            // Without a seek bar nothing is updated or rescheduled.
            if (owner.seekBar != null) {
                int progressTime = owner.audioService.getPosition();

                // A position of -1 shows as 0:00. The seek bar clamps the negative progress to its
                // minimum.
                if (progressTime == -1) {
                    owner.seekBar.setProgress(progressTime);
                    owner.setCurrentTime(
                        "0:00"
                    );
                } else {
                    owner.seekBar.setProgress(progressTime);
                    owner.setCurrentTime(
                        TimeFormatter.format(progressTime)
                    );
                }

                // Only a playing player reposts owner.seekBarUpdater after 1000 ms. When paused or
                // stopped, the chain ends until something posts it again.
                if (
                    owner.audioService.isPlaying()
                ) {
                    owner.seekBar.postDelayed(
                        owner.seekBarUpdater, 1000
                    );
                }
            }
        }
    }
}
