/*
 * Reacts to user drags on the seek bar by seeking the player and updating the time label. The
 * touch start and stop callbacks do nothing.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final Audio86971 audio;

    SeekBarListener3(Audio86971 audio) {
        this.audio = audio;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code have fromUser false and are ignored, so the progress updates never
        // turn into seeks.
        if (fromUser && this.audio.audioService != null) {
            // Outside the playing playlist, only the label follows the thumb and the player is not
            // moved.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            
            this.audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }
}
