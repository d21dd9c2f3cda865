/*
 * Turns drags of the seek bar into seeks on the playback service and keeps the elapsed-time text
 * in step.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.SeekBar;

final class Audio86962SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio86981 player;

    Audio86962SeekBarListener(final Audio86981 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // setProgress calls from the progress updater arrive with fromUser false and are ignored,
        // so they never loop back into a seek.
        if (fromUser && this.player.audioService != null) {
            // If the shown playlist is not the one playing, a drag only changes the displayed
            // time.
            if (this.player.isPlayingCurrentPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            this.player.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
