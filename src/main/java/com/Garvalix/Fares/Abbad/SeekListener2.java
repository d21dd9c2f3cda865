package com.Garvalix.Fares.Abbad;

import android.widget.SeekBar;

/**
 * SeekBar listener that seeks when dragged.
 * Only sends seek commands when this is the active playlist.
 * 
 */
final class SeekListener2 implements SeekBar.OnSeekBarChangeListener {
	final Audio86974 activity;
	
	SeekListener2(Audio86974 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set by code, such as the progress updater, has fromUser false and never seeks.
		if (fromUser && activity.audioService != null) {
			// Off the active playlist a drag only updates the shown time; the service is not
			// moved.
			if (activity.isCurrentPlaylistActive()) {
				activity.audioService.seekTo(progress);
			}
			Audio86974.showCurrentTime(activity, Audio86974.formatTime(progress));
		}
	}
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
