/*
 * Handles user drags on the seek bar of Audio86969. It seeks the audio service only when
 * isPlayingCurrent is true and moves the time label in either case. Progress set from code, such
 * as by the progress timer, arrives with fromUser false and is ignored.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {

	final Audio86969 player;
	
	//-----------------------------------------------------------------------------
	// SeekListener Constructor
	//-----------------------------------------------------------------------------
	SeekListener(Audio86969 p) {
		player = p;
	}

	//-----------------------------------------------------------------------------
	// Public Callback (Seek Bar Touch Listener)
	//-----------------------------------------------------------------------------
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && player.audioService != null) {
			
			// When isPlayingCurrent is false, the label still follows the drag but playback
			// position is unchanged.
			if (player.isPlayingCurrent()) {
				player.audioService.seekTo(progress);
			}
			
			player.setCurrentTime(TimeFormatter.format(progress));
			
		}
	}

	/**
	 * Seeking happens on each progress change during the drag, so touch start and stop need no
	 * handling.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
