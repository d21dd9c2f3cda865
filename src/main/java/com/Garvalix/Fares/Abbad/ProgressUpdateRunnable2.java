/*
 * Copies the player's position to the seek bar and the current-time label. While the player is
 * playing, it reposts the screen's seekBarUpdater one second later, which gives a once-a-second
 * refresh loop.
 */
package com.Garvalix.Fares.Abbad;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio86971 audio;

    ProgressUpdateRunnable2(Audio86971 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getPosition();
                
                // A position of -1 means the player has no position: the bar still receives -1,
                // but the label shows "0:00".
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }
                
                // Rescheduling stops when the player is not playing, so something else must post
                // the updater again to resume.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekBarUpdater, 1000L);
                }
            } else {
            }
        }
    }
}
