/*
 * Updates an Audio86972 screen from the audio service's broadcasts, but only while the service
 * plays that screen's own playlist. STATE_CHANGED sets the buttons, ticker, seek bar and title and
 * then redraws the list. POSITION_CHANGED moves the seek bar and time label,
 * NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows the message. The activity creates and
 * registers the receiver in onStart and unregisters it in onStop.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio86972$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio86972 audio;
	
	public Audio86972$AudioServiceReceiver(final Audio86972 audio) {
		super();
		this.audio = audio;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		// Testing this first keeps broadcasts about another playlist from touching this screen.
		if (this.audio.isPlayingThisPlaylist()) {
			if ("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.STATE");
				intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
				// valueOf throws when the STATE extra is missing or is not a PlayerState name.
				switch (PlayerState.valueOf(state)) {
				case Preparing:
					if (this.audio.audioService != null) {
						this.audio.setTrackTitle(this.audio.audioService.getNowPlayingText());
					}
					// Preparing counts as playing, so the pause button shows while the track
					// loads, and the time label resets to 0:00.
					Audio86972.setPlaying(this.audio, true);
					Audio86972.stopProgressTicker(this.audio);
					if (this.audio.seekBar != null) {
						this.audio.seekBar.setProgress(0);
					}
					Audio86972.showCurrentTime(this.audio, "0:00");
					break;
				case Stopped:
					Audio86972.resetProgress(this.audio);
					Audio86972.setPlaying(this.audio, false);
					Audio86972.stopProgressTicker(this.audio);
					// After a stop the title is cleared unless it already shows the no-track text;
					// setTrackTitle also updates statusText.
					if (this.audio.statusText != null
							&& !this.audio.statusText.equals(this.audio.getString(R.string.no_track))) {
						this.audio.setTrackTitle("");
					}
					break;
				case Playing:
					Audio86972.playbackUpdateEnabled();
					this.audio.updateSeekBar();
					Audio86972.setPlaying(this.audio, true);
					Audio86972.stopProgressTicker(this.audio);
					break;
				case Paused:
					Audio86972.setPlaying(this.audio, false);
					Audio86972.startProgressTicker(this.audio);
					break;
				default:
					break;
				}
				// The rows are redrawn after every state broadcast, including unknown states.
				final BaseAdapter list = (BaseAdapter)this.audio.getListAdapter();
				if (list != null) {
					list.notifyDataSetChanged();
				}
			}
			else if ("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is null until updateSeekBar finds it and again after onStop, so
				// positions arriving then are not shown.
				if (this.audio.seekBar != null) {
					final int pos = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.SEEK_POSITION", 0);
					this.audio.seekBar.setProgress(pos);
					Audio86972.showCurrentTime(this.audio, Audio86972.formatTime(pos));
				}
				else {
					Audio86972.positionFallbackEnabled();
				}
			}
			else if ("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio86972.nowPlayingUpdateEnabled();
				String text = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track string. Other text is blanked when the service
				// is stopped and the title is not that placeholder, which matches the Stopped
				// case.
				if (text == null || text.length() == 0) {
					text = this.audio.getString(R.string.no_track);
				}
				else if (this.audio.audioService != null
						&& this.audio.audioService.getState() == PlayerState.Stopped
						&& this.audio.statusText != null
						&& !this.audio.statusText.equals(this.audio.getString(R.string.no_track))) {
					text = "";
				}
				this.audio.setTrackTitle(text);
			}
			else if (!"com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED".equals(action)
					&& "com.Garvalix.Fares.Abbad.broadcast.ERROR".equals(action)) {
				// Only the ERROR action reaches this branch. A null message leaves the title
				// unchanged.
				final String error = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE");
				if (error != null) {
					this.audio.setTrackTitle(error);
				}
			}
		}
	}
}
