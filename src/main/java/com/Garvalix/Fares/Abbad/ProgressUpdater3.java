package com.Garvalix.Fares.Abbad;

/**
 * Runnable that updates the seekbar progress as playback proceeds.
 * Reschedules itself every second while playing.
 *
 * Handles time display update and UI refresh if the seekbar isn't available.
 *
 */
final class ProgressUpdater3 implements Runnable {
	final Audio86974 activity;
	
	ProgressUpdater3(Audio86974 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int position = activity.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the time shows "0:00" instead
				// of a formatted -1.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					Audio86974.showCurrentTime(activity, Audio86974.formatTime(position));
				} else {
					activity.seekBar.setProgress(position);
					Audio86974.showCurrentTime(activity, "0:00");
				}
				// Reschedules only while playing; once paused or stopped the loop ends until
				// progressRunnable is posted again.
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
					return;
				}
			}
		}
	}
}
