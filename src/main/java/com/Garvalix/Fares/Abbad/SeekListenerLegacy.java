/*
 * Handles user drags on the seek bar of Audio86968. It seeks the audio service only when
 * isPlayingThisPlaylist is true and moves the time label in either case. Progress set from code,
 * such as by the progress timer, arrives with fromUser false and is ignored.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.SeekBar;

final class SeekListenerLegacy implements SeekBar.OnSeekBarChangeListener {

	final Audio86968 player;
	
	//-----------------------------------------------------------------------------
	// SeekListenerLegacy Constructor
	//-----------------------------------------------------------------------------
	SeekListenerLegacy(Audio86968 p) {
		player = p;
	}

	//-----------------------------------------------------------------------------
	// Public Callback (Seek Bar Touch Listener)
	//-----------------------------------------------------------------------------
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && player.audioService != null) {
			
			// When isPlayingThisPlaylist is false, the label still follows the drag but playback
			// position is unchanged.
			if (player.isPlayingThisPlaylist()) {
				player.audioService.seekTo(progress);
			}
			
			Audio86968.showCurrentTime(player, Audio86968.formatTime(progress));
			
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
