/*
 * Copies the audio service's playback position of Audio86969 into the seek bar and the
 * current-time label. While the service is playing, it posts player.positionUpdater again after
 * 1000 ms, so the updates repeat during playback and stop once playback stops or pauses.
 */
package com.Garvalix.Fares.Abbad;

final class ProgressUpdateRunnableAlt implements Runnable {

	final Audio86969 player;

	//-----------------------------------------------------------------------------
	// ProgressUpdateRunnableAlt Constructor
	//-----------------------------------------------------------------------------
	ProgressUpdateRunnableAlt(Audio86969 p) {
		player = p;
	}

	//-----------------------------------------------------------------------------
	// Public Callback - Progress Timer
	//-----------------------------------------------------------------------------
	@Override
	public final void run() {
		
		// With no service or no seek bar, nothing is updated or posted again, which ends the
		// cycle.
		if (player.audioService != null) {
			
			if (player.seekBar != null) {
				
				int currentPosition = player.audioService.getPosition();
				
				// A position of -1 still goes to setProgress, while the label shows 0:00 instead
				// of a formatted -1.
				if (currentPosition != -1) {
					player.seekBar.setProgress(currentPosition);
					player.setCurrentTime(TimeFormatter.format(currentPosition));
				} else {
					player.seekBar.setProgress(currentPosition);
					player.setCurrentTime("0:00");
				}
				
				if (player.audioService.isPlaying()) {
					// The delay is in milliseconds, giving one update per second.
					player.seekBar.postDelayed(player.positionUpdater, 1000);
				}
				
			} else {
			}

		}
		
	}
}
