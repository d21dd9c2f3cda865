/*
 * Applies the playlist manager's broadcasts to the Audio86983 screen. A loaded or expanded
 * playlist replaces the screen's playlist, takes the shuffle and repeat modes saved by the UI, is
 * synced into the audio service and redrawn. It is then handed to the service as well when the
 * service had no playlist or was on the same one. A failed load falls back to expandPlaylist, and
 * an expansion's end or failure hides the refresh spinner.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86983$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio86983 activity;

	@SuppressWarnings("synthetic-access")
	public Audio86983$PlaylistManagerReceiver(final Audio86983 activity1) {
		super();
		this.activity = activity1;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.Garvalix.Fares.Abbad.Audio86983.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Hand the new playlist to the service only if it isn't on another playlist
			boolean shouldPlay = activity.audioService != null && 
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			// shouldPlay above is computed against the old activity.playlist, so it must stay
			// ahead of the assignment below.
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode mode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio86983_PlaylistManager.getPlaylist();				
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				// Override any loaded playlist settings with UI settings 
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(mode);

				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshListAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				// Only the load branch saves; expandPlaylist already asks the manager to save
				// after expanding.
				activity.savePlaylist();
					
				if (shouldPlay) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.refreshSeekBar();
				// When the service is paused on this playlist, the seek ticker restarts as it does
				// for a Paused broadcast.
				if (activity.audioService != null && activity.isPlaylistPlaying()) {
					PlayerState playerState = activity.audioService.getState();
					switch (playerState) {
					case Paused:
					    if (activity.seekUpdater != null) {
							activity.seekUpdater.start();
						}
						break;
					default:
						break;
					}
				}
			}
		} else if ("com.Garvalix.Fares.Abbad.Audio86983.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved playlist, the screen builds one by expanding the resource arrays.
			activity.expandPlaylist();			
		} else if ("com.Garvalix.Fares.Abbad.Audio86983.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Hand the new playlist to the service only if it isn't on another playlist
			boolean shouldPlay = activity.audioService != null && 
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode mode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio86983_PlaylistManager.getPlaylist();				
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;					
				// Override any loaded playlist settings with UI settings 
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(mode);

				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshListAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
					
				if (shouldPlay) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if ("com.Garvalix.Fares.Abbad.Audio86983.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do
		} else if ("com.Garvalix.Fares.Abbad.Audio86983.PlaylistManager.broadcast.ERROR".equals(action)) {
			String value = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS");
			if (value != null) {
	   			// valueOf throws IllegalArgumentException for a status name that isn't a
	   			// PlaylistStatus.
	   			PlaylistStatus status = PlaylistStatus.valueOf(value);
	   			switch (status) {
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
