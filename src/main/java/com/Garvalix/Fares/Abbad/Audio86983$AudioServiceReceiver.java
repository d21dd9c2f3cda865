/*
 * Turns the audio service's broadcasts into updates of the Audio86983 screen, but only while the
 * service is on the screen's own playlist. A STATE_CHANGED broadcast names a PlayerState, and its
 * case resets or resumes the seek bar, the time text, the play/pause buttons and the seek ticker,
 * then the list is redrawn. Position, now-playing text and error broadcasts update the seek bar
 * and the title. The receiver reads and writes the activity's package-visible fields directly, so
 * each may be null when the views or the service aren't ready.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio86983$AudioServiceReceiver extends BroadcastReceiver {
	final Audio86983 activity;
	
	@SuppressWarnings("synthetic-access")
	public Audio86983$AudioServiceReceiver(final Audio86983 activity1) {
		super();
		activity = activity1;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are dropped while the service is on another playlist, so this screen never
		// shows progress for a track it isn't listing.
		if (activity.isPlaylistPlaying()) {
			if ("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.STATE");
				int type = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that isn't a PlayerState, and
				// NullPointerException when the STATE extra is missing.
				switch (PlayerState.valueOf(state)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.seekUpdater != null && activity.currentTimeView != null) {
						activity.seekUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Playing:
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.seekUpdater != null && activity.currentTimeView != null) {
						activity.seekUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.seekUpdater != null) {
						activity.seekUpdater.start();
					}
					break;
				case Stopped:
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.seekUpdater != null && activity.currentTimeView != null) {
						activity.seekUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// On stop the title is blanked unless it already shows the no_track text.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				
				// The list is redrawn after every state change so its rows are rebound against the
				// new state.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position uses the same units as the seek bar's max, which refreshSeekBar
					// sets from the service's duration.
					int position = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String value = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.NOW_PLAYING_TEXT");
				// Empty text falls back to no_track. Non-empty text is blanked when the service is
				// stopped and the title isn't already no_track, which matches the Stopped case
				// above.
				if (value == null || value.length() == 0) {
					value = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && 
						activity.audioService.getState() == PlayerState.Stopped &&
						activity.statusText != null && 
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
					value = "";
				}
				activity.setTrackTitle(value);
			} else if ("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			} else if ("com.Garvalix.Fares.Abbad.broadcast.ERROR".equals(action)) {				
				String value = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE");
				if (value != null) {
		   			activity.setTrackTitle(value);
				}
			}
		}
	}
}
