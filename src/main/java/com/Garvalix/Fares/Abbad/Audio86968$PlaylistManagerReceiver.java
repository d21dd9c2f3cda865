package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity.
 */
public class Audio86968$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio86968 activity;
	
	public Audio86968$PlaylistManagerReceiver(Audio86968 activity)
	{
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if ("com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before activity.playlist is replaced. True when the service has no playlist
			// or holds the same playlist as the old one.
			boolean playlistSyncPending = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode prefMode = activity.getShuffleMode();

			Playlist restoredPlaylist = Audio86968_PlaylistManager.getCurrentPlaylist();
			
			if (restoredPlaylist != null)
			{
				activity.playlist = restoredPlaylist;
				// The stored preferences override the modes saved with the playlist.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(prefMode);

				// Sync playlists
				Audio86968.syncServicePlaylist(activity, activity.playlist);

				Audio86968.refreshList(activity, activity.getListView());
				
				// Update the UI to reflect the current playlist preference
				Audio86968.updateModeIcons(activity);
				
				// The loaded playlist is saved again straight away.
				activity.savePlaylist();
				
				// Hand the new playlist to the audio service if it was playing this one
				if (playlistSyncPending)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar();
				
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused)
					Audio86968.startTimeBlink(activity);
			}
		}
		
		else if ("com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// There was no saved playlist, so expand current one
    			activity.expandPlaylist();
		}

		else if ("com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean playlistSyncPending = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode prefMode = activity.getShuffleMode();

			Playlist restoredPlaylist = Audio86968_PlaylistManager.getCurrentPlaylist();
			
			if (restoredPlaylist != null)
			{
				activity.playlist = restoredPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(prefMode);

				// Sync playlists
				Audio86968.syncServicePlaylist(activity, activity.playlist);

				Audio86968.refreshList(activity, activity.getListView());
				
				// Update the UI to reflect the current playlist preference
				Audio86968.updateModeIcons(activity);
				
				// Hand the new playlist to the audio service if it was playing this one
				if (playlistSyncPending)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		}
		else if ("com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// nothing to do here - just an informational broadcast
		}
		else if ("com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// If there is an error, turn off the refresh progress indicator
			String statusString = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS");
			if (statusString != null)
			{
				// An unknown status name makes valueOf throw. Only ERROR_EXPANDING hides the
				// spinner; other errors leave it running.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}

}
