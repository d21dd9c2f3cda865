/*
 * Seeks playback when the user drags the seek bar; progress changes set by code are ignored
 * through the fromUser check.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    SeekBarListener(final Audio86978 pc) {
        this.activity = pc;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if(fromUser && activity.audioService != null) {
            // The time label follows the drag even when no playlist is playing and no seek
            // happens.
            if(activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {

    }

    final Audio86978 activity;
}
