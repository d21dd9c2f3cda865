/*
 * Handles the playlist manager's broadcasts for the activity. On a load or expansion it adopts the
 * manager's current playlist, reapplies the stored repeat and shuffle modes, and syncs it with the
 * playback service. It then refreshes the list and mode indicators, and passes the playlist to the
 * service if the service was playing the old one. A load also saves the result and restarts the
 * paused blink. An expansion, or an expansion error, hides the progress spinner. A failed load
 * asks the activity to expand the playlist from its resources.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Updates UI items when the playlist manager has loaded, expanded or saved the playlist. */
public class Audio86971$PlaylistManagerReceiver
		extends BroadcastReceiver {
	final Audio86971 activity;
	
	public Audio86971$PlaylistManagerReceiver(Audio86971 activity) {
        super();
        this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.Garvalix.Fares.Abbad.Audio86971.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// true if the track player is using the view's current playlist
        	boolean playingPlaylist = (activity.audioService != null)
            		&& ((activity.audioService.getPlaylist() == null)
            			|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Modes come from the stored preferences, so whatever modes the loaded data carries
			// are overwritten by the user's last choice.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final ShuffleMode shuffleMode = activity.getPlaylistMode();
			final Playlist dataPlaylist = Audio86971_PlaylistManager.getCurrentPlaylist();
			if (dataPlaylist != null) {
				activity.playlist = dataPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateIndicators();
				// The freshly loaded playlist is written back at once through the manager's save
				// action.
				activity.savePlaylist();
				if (playingPlaylist) {
					// tell the audio track player service to use the new playlist
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
		    	activity.refreshSeekBar();
				// A paused track of this playlist makes the current time blink again after the
				// reload.
				if ((activity.audioService != null) 
						&& activity.isPlayingPlaylist()
						&& (activity.audioService.getState() == PlayerState.Paused)) {
					activity.startBlinking();
				}
			}
		} else if ("com.Garvalix.Fares.Abbad.Audio86971.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved copy could be used, the playlist is rebuilt from the resource arrays,
			// which later arrives here as an expanded broadcast.
			activity.expandPlaylist();
		} else if ("com.Garvalix.Fares.Abbad.Audio86971.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	// true if the track player is using the view's current playlist
        	boolean playingPlaylist = (activity.audioService != null)
            		&& ((activity.audioService.getPlaylist() == null)
            			|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final ShuffleMode shuffleMode = activity.getPlaylistMode();
			final Playlist dataPlaylist = Audio86971_PlaylistManager.getCurrentPlaylist();
			if (dataPlaylist != null) {
				activity.playlist = dataPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateIndicators();
				if (playingPlaylist) {
					// tell the audio track player service to use the new playlist
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
    		// The spinner is hidden even when the manager had no current playlist to hand over.
    		activity.hideProgressAction();
		} else if ("com.Garvalix.Fares.Abbad.Audio86971.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.Garvalix.Fares.Abbad.Audio86971.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusStr = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// valueOf throws if the STATUS extra is not an exact PlaylistStatus name; only
				// ERROR_EXPANDING changes the screen.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgressAction();
						break;
					default:
						break;
				}
			}
		}
	}
}
