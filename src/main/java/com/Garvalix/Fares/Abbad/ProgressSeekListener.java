/*
 * Handles seek bar drags for Audio86983, seeking the playback service and updating the time label
 * with the chosen position.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio86983 player;
    ProgressSeekListener(Audio86983 p) { this.player = p; }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code, such as the progress updater's setProgress, are ignored here, so
        // they do not seek again.
        if (!fromUser) return;
        if (this.player.audioService == null) return;
        // When playback is not active the label still follows the drag, but no seek is made.
        if (this.player.isPlaylistPlaying()) {
            this.player.audioService.seekTo(progress);
        }
        this.player.setCurrentTimeText(TimeFormatter.format(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
