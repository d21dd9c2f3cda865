package com.Garvalix.Fares.Abbad;

import android.widget.SeekBar;

// Event listener for changes to playback SeekBar objects
final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    // Parent activity object
    final Audio86970 activity;

    // Initialize seek bar listener with passed parent activity reference
    SeekBarListener2(final Audio86970 activityObject) {
        activity = activityObject;
    }

    /**
     * Progress set from code, such as by ProgressUpdater2, comes with fromUser false and is
     * ignored, so it never triggers a seek. A user drag seeks only when the current playlist is
     * playing, but the time label follows the drag whenever the service is bound.
     */
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // If the user is interacting with the SeekBar
        if (fromUser) {
            // If an audio service object is available
            if (activity.audioService != null) {
                // If this track is currently playing
                if (activity.isPlayingCurrentPlaylist()) {
                    // Seek the playback to the correct point
                    activity.audioService.seekTo(progress);
                }

                // Update the current time display
                activity.setCurrentTime(TimeFormatter.format(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
        // No action required
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        // No action required
    }
}
