/*
 * Copies the playback position into the seek bar and time label of Audio86978, then posts the
 * player's seekRunnable again one second later while the service is playing.
 */
package com.Garvalix.Fares.Abbad;

final class ProgressUpdater4 implements Runnable {
    final Audio86978 player;
    ProgressUpdater4(Audio86978 playerRef) { this.player = playerRef; }

    @Override
    public final void run() {
        if (this.player.audioService == null) return;
        if (this.player.seekBar == null) {
            return;
        }

        int pos = this.player.audioService.getPosition();
        // A position of -1 is still passed to setProgress, but the label shows "0:00" instead of a
        // formatted -1.
        if (pos != -1) {
            this.player.seekBar.setProgress(pos);
            this.player.setCurrentTime(TimeFormatter.format(pos));
        } else {
            this.player.seekBar.setProgress(pos);
            this.player.setCurrentTime("0:00");
        }

        // When playback is not running, the runnable is not posted again, and the updates stop
        // until something posts it again.
        if (this.player.audioService.isPlaying()) {
            this.player.seekBar.postDelayed(this.player.seekRunnable, 1000L);
        }
    }
}
