/*
 * Turns the player service's broadcasts into screen updates for Audio86978 by reading and writing
 * the activity's package-private fields and helpers directly. Every broadcast is ignored unless
 * isPlayingPlaylist reports that the service is playing the activity's own playlist. A state
 * change switches the play/pause buttons, seek bar, current-time label and progress ticker, then
 * redraws the list. A position change moves the seek bar, and now-playing text and error
 * broadcasts replace the track title. The activity registers it in onStart and unregisters it in
 * onStop, so it only runs while the activity is started.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio86978$AudioServiceReceiver extends BroadcastReceiver {

	final Audio86978 activity;

	public Audio86978$AudioServiceReceiver(Audio86978 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

        if (activity.isPlayingPlaylist()) {
			if ("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED".equals(action)) {
				String stateStr = intent
						.getStringExtra("com.Garvalix.Fares.Abbad.extra.STATE");
				intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE",
						0);
				// valueOf throws when the STATE extra is missing or is not a PlayerState name.
				PlayerState state = PlayerState.valueOf(stateStr);
				switch (state) {
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					// Preparing is shown like playing, so the pause button appears while the track
					// loads.
					activity.updatePlayPauseButtons(true);
					// The ticker started by the Paused state is stopped here, and the current time
					// view is set visible again.
					if (activity.progressUpdater != null
							&& activity.currentTimeView != null) {
						activity.progressUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					break;

				case Stopped:
					// seekBar may be null at this point, so it is looked up again before the
					// reset.
					if (activity.seekBar == null)
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressUpdater != null
							&& activity.currentTimeView != null) {
						activity.progressUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is cleared unless it already shows the no_track text.
					if (activity.statusText != null
							&& !activity.statusText
									.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;

				case Playing:
					// updateSeekBar rereads duration and position from the service and posts the
					// next progress update while playing.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressUpdater != null
							&& activity.currentTimeView != null) {
						activity.progressUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressUpdater != null)
						activity.progressUpdater.start();
					break;

				default:
					break;
				}
				// Every state change redraws the list so the rows reflect the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int pos = intent
							.getIntExtra("com.Garvalix.Fares.Abbad.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(TimeFormatter.format(pos));
				}
			} else {
				if ("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent
							.getStringExtra("com.Garvalix.Fares.Abbad.extra.NOW_PLAYING_TEXT");
					// An empty or missing text becomes no_track. A non-empty text is blanked when
					// the service is stopped and the title is not already no_track, so the title
					// stays empty after a stop.
					if (nowPlayingText == null || nowPlayingText.length() == 0)
						nowPlayingText = activity.getString(R.string.no_track);
					else if (activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText
							.equals(activity.getString(R.string.no_track)))
						nowPlayingText = "";
					activity.setTrackTitle(nowPlayingText);
				} else if (!"com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED"
						.equals(action) && "com.Garvalix.Fares.Abbad.broadcast.ERROR".equals(action)) {
					String errorMsg =
						intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE");
					if (errorMsg != null)
						activity.setTrackTitle(errorMsg);
				}
			}
		}
	}
}
