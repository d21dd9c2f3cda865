package com.Garvalix.Fares.Abbad;

final class ProgressRunnable implements Runnable {
    final Audio86967 activity;

    ProgressRunnable(Audio86967 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 is still passed to the bar, but the label shows 0:00.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    Audio86967.updateCurrentTime(activity, Audio86967.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    Audio86967.updateCurrentTime(activity, "0:00");
                }

                // Reschedules itself every second only while playing. Once playback stops, the
                // loop ends until reposted.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
                }
            } else {
                Audio86967.refreshPlaybackDisplay();
            }
        }
    }
}
