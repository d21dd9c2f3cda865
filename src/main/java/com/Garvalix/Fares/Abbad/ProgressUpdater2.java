package com.Garvalix.Fares.Abbad;

// Updates the progress display on a recurring schedule
final class ProgressUpdater2 implements Runnable {
    // Parent activity object
    final Audio86970 activity;

    // Initialize progress updater object with passed parent activity reference
    ProgressUpdater2(final Audio86970 activityObject) {
        activity = activityObject;
    }

    @Override
    public final void run() {
        // If an audio service object is available
        if (activity.audioService != null) {
            // If the seekBar object is instantiated
            if (activity.seekBar != null) {
                // -1 means the service has no position.
                final int currentMillis = activity.audioService.getPosition();
                String currentFormatted = "";

                // If a position is available
                if (currentMillis != -1) {
                    activity.seekBar.setProgress(currentMillis);

                    currentFormatted = TimeFormatter.format(currentMillis);
                    activity.setCurrentTime(currentFormatted);
                } else {
                    // Without a position the bar gets -1 and the label reads "0:00".
                    activity.seekBar.setProgress(currentMillis);
                    currentFormatted = "0:00";
                    activity.setCurrentTime(currentFormatted);
                }

                // If track is still playing repost this to update the seek bar
                if (activity.audioService.isPlaying()) {
                    // Reposts once per second only while playing; once paused or stopped, updates
                    // end until posted again.
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
                }
            } else {
                // No seek bar to update
            }
        }
    }
}
