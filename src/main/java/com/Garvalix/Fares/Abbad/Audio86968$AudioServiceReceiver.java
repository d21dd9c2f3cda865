/*
 * Keeps the player screen in step with the audio service's broadcasts. State changes drive the
 * seek bar, the play/pause buttons and the paused-time blink; position broadcasts move the seek
 * bar and the current time; text and error broadcasts replace the track title. It works only
 * through the activity's package fields and static helpers. A broadcast is acted on only while the
 * activity's playlist is the one the service holds.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio86968$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio86968 activity;

	public Audio86968$AudioServiceReceiver(Audio86968 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// This check runs before the action is read, so every action, errors included, is dropped
		// while the service is unbound (isPlayingThisPlaylist is false when audioService is null)
		// or while it holds another playlist.
		if (activity.isPlayingThisPlaylist() == false)
			return;					// if some other playlist broadcast intent, ignore it
		
		if ("com.Garvalix.Fares.Abbad.broadcast.STATE_CHANGED".equals(action))
		{
			String stateName = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.STATE");
			intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.PLAYER_TYPE", 0);
			
			// The STATE extra must hold a PlayerState name. A null or unknown name makes valueOf
			// throw.
			PlayerState state = PlayerState.valueOf(stateName);
			
			switch (state)
			{
				case Stopped:
				{
					Audio86968.resetSeekBar(activity);
					
					Audio86968.updatePlayPause(activity, false);
					Audio86968.stopTimeBlink(activity);
					
					// A title that already shows the no_track text is kept; any other title is
					// blanked.
					if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false)
						activity.setTrackTitle("");		// if playlist ended, display goes blank instead of "stopped"
					
					break;
				}
				case Preparing:
				{
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					Audio86968.updatePlayPause(activity, true);
					Audio86968.stopTimeBlink(activity);

					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					Audio86968.showCurrentTime(activity, "0:00");
					
					break;
				}
				case Playing:
					activity.updateSeekBar();
					Audio86968.updatePlayPause(activity, true);
					Audio86968.stopTimeBlink(activity);
					break;
					
				case Paused:
					Audio86968.updatePlayPause(activity, false);
					Audio86968.startTimeBlink(activity);
					break;
				default:
					break;
			}
			// Update the play/pause indicator
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			// Notifying the adapter redraws every row after any state change, not only the row of
			// the current track.
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		
		else if ("com.Garvalix.Fares.Abbad.broadcast.POSITION_CHANGED".equals(action))
		{
			if (activity.seekBar != null)
			{
				// A missing extra gives 0, which resets the bar and shows "0:00". The value uses
				// the same scale as the bar's maximum, which updateSeekBar sets from the service
				// duration.
				int position = intent.getIntExtra("com.Garvalix.Fares.Abbad.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				Audio86968.showCurrentTime(activity, Audio86968.formatTime(position));
			}
		}
		else if ("com.Garvalix.Fares.Abbad.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			String text = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.NOW_PLAYING_TEXT");
			// A non-empty text is still replaced by "" when the service is stopped, by the same
			// no_track rule as the Stopped state above.
			if (text == null || text.length() == 0)
				text = activity.getString(R.string.no_track);
			else if (activity.audioService != null)
			{
				PlayerState state = activity.audioService.getState();
				if (state == PlayerState.Stopped)
				{
					// if playlist ended, display goes blank instead of "stopped"
					if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false)
						text = "";
				}
			}
			activity.setTrackTitle(text);		// set title text in player control
		}
		else if ("com.Garvalix.Fares.Abbad.broadcast.TRACK_CHANGED".equals(action))
		{
			// Not used
		}
		else if ("com.Garvalix.Fares.Abbad.broadcast.ERROR".equals(action))
		{
			String errorMessage = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE");
			if (errorMessage != null)
			{
				activity.setTrackTitle(errorMessage);
			}
		}
	}
	
}
