/*
 * Seek bar listener for Audio86983. A user drag seeks the player with audioService.a(progress)
 * only while isPlaylistPlaying() holds. Changes made by code, and touch start and stop, are
 * ignored.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.SeekBar;

final class ServiceSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio86983 activity;

    ServiceSeekBarListener(Audio86983 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlaylistPlaying()) {
                this.activity.audioService.a(progress);
            }
            // The time text follows the thumb even when no seek is sent.
            this.activity.setCurrentTimeText(Audio86983.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
