/*
 * Copies the playback position into the seek bar and elapsed-time text, then reposts
 * player.positionRunnable every second while playback goes on.
 */
package com.Garvalix.Fares.Abbad;

final class Audio86962ProgressUpdater implements Runnable {
    final Audio86981 player;

    Audio86962ProgressUpdater(Audio86981 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.audioService == null) return;
        if (player.seekBar != null) {
            int position = player.audioService.getPosition();
            // A position of -1 is still passed to setProgress, while the text shows 0:00.
            if (position != -1) {
                player.seekBar.setProgress(position);
                player.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                player.seekBar.setProgress(position);
                player.setCurrentTimeText("0:00");
            }
            // Once playback stops it is not reposted, so updates resume only when it is posted
            // again.
            if (player.audioService.isPlaying()) {
                player.seekBar.postDelayed(player.positionRunnable, 1000L);
            }
        }
    }
}
