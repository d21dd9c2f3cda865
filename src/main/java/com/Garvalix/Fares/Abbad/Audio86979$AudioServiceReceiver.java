/*
 * Turns the audio service's broadcasts into screen updates on the Audio86979 activity. The
 * activity creates and registers it in onStart and unregisters it in onStop. It reads the action
 * and extras from each intent and calls the activity's helpers for the title, seek bar, time text,
 * play/pause buttons and blinking. It touches the service only through the activity's audioService
 * field, and only to read the now-playing text and the state. Every branch runs only while the
 * service holds the activity's own playlist.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio86979$AudioServiceReceiver extends BroadcastReceiver {
	final Audio86979 activity;

	public Audio86979$AudioServiceReceiver(Audio86979 audio86979) {

		super();
		activity = audio86979;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		BaseAdapter adapter;
		String action;
		SeekBar seekBar;
		int seekPosition;
		String stateName;
		String text;
		PlayerState state;

		action = intent.getAction();

		// Any broadcast is dropped unless isPlayingPlaylist() is true, so events about a playlist
		// started from another screen never change this one.
		if (activity.isPlayingPlaylist()) {
			// Handle player state change
			if ("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED".equals(action)) {
				stateName = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.STATE");
				intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
				// PlayerState.valueOf throws IllegalArgumentException for a name that matches no
				// constant, and NullPointerException when the STATE extra is missing.
				state = PlayerState.valueOf(stateName);

				switch (state) {
					// A new track is starting. The title takes the service's now-playing text, the
					// seek bar and current time go back to 0 and "0:00", and any paused-state
					// blinking stops.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						activity.setCurrentTimeText("0:00");
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();

						// The title is cleared only when it is not already the no_track message,
						// so that message stays up after a stop.
						if (activity.statusText != null &&
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.refreshPlaybackUi();
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						break;
					// Paused leaves the play button showing and makes the current time blink until
					// a later Preparing, Playing or Stopped state calls stopBlinking.
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startBlinking();
						break;
					default:
						break;
				}

				// The list rows are redrawn after every state change so each row can show the new
				// player state.
				adapter = ((BaseAdapter) activity.getListAdapter());

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			// Handle position change
			else if ("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED".equals(action)) {
				seekBar = activity.seekBar;

				if (seekBar != null) {
					// The position goes straight into the seek bar, which refreshPlaybackUi scales
					// with setMax(duration). A missing extra gives 0.
					seekPosition = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			}

			// Handle change of now playing text
			else if ("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				text = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.NOW_PLAYING_TEXT");

				// A null or empty text shows the no_track string. A real text is blanked when the
				// service is stopped and the title is not no_track, which matches what the Stopped
				// branch does.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
							activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}

				activity.setTrackTitle(text);
			}

			// Handle error
			else if ("com.Garvalix.Fares.Abbad.broadcast.ERROR".equals(action)) {
				text = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE");

				if (text != null) {
					activity.setTrackTitle(text);
				}
			}
		}
	}
}
