/*
 * Sends user drags on Audio86966's seek bar to the audio service as seeks, and updates the time
 * label from the dragged progress. Calls with fromUser false, such as programmatic setProgress
 * updates, are ignored, so refreshing the bar does not cause seeks.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.SeekBar;

final class TrackSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio86966 activity;

    TrackSeekListener(Audio86966 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // Seeking happens only when this activity's playlist is the one playing. The label
            // still follows the drag either way.
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            Audio86966.updateCurrentTime(activity, Audio86966.formatTime(progress));
        }
    }

    /**
     * Seeks happen on each progress change, so touch start and stop need no handling.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
