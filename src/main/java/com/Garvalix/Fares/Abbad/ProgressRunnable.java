/*
 * Reads the service position into Audio86982's seek bar and current-time text. While the service
 * reports playing, it reposts progressRunnable on the seek bar 1000 ms later, giving a one-second
 * refresh loop. Once playback stops, the loop ends until something posts it again. Without a
 * service or seek bar the run does nothing and does not reschedule.
 */
package com.Garvalix.Fares.Abbad;

final class ProgressRunnable implements Runnable {
    final Audio86982 activity;

    ProgressRunnable(Audio86982 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 is shown as "0:00" instead of being formatted.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText("0:00");
                }

                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
                }
            }
        }
    }
}
