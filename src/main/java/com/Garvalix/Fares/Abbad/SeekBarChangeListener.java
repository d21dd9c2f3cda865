/*
 * Seek bar listener for Audio86982. A user drag seeks the player with audioService.a(progress)
 * only while isPlayingCurrentPlaylist() holds. Changes made by code, and touch start and stop, are
 * ignored.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    final Audio86982 activity;

    SeekBarChangeListener(Audio86982 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingCurrentPlaylist()) {
                this.activity.audioService.a(progress);
            }
            // The time text follows the thumb even when no seek is sent.
            this.activity.setCurrentTimeText(Audio86982.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
