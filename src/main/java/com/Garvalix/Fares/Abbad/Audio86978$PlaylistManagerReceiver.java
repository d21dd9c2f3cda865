/*
 * Applies the playlist manager's results to Audio86978. A loaded or expanded playlist replaces the
 * activity's playlist, takes the stored shuffle and repeat modes, is synced to the audio service
 * and is shown in the list. A failed load falls back to expandPlaylist, and an expansion error
 * only hides the refresh progress. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86978$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio86978 activity;

	public Audio86978$PlaylistManagerReceiver(Audio86978 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist field is replaced, so it compares the service's
			// playlist with the old local one. It is true when the service has no playlist or
			// plays the same one.
			boolean isCurrentPlaylistComplete = false;
            if (activity.audioService != null
				&& (activity.audioService.getPlaylist() == null
				|| activity.audioService.getPlaylist().isSamePlaylist(
					activity.playlist)))
                isCurrentPlaylistComplete = true;
            // The modes are read from preferences before the swap and applied to the new playlist,
            // so the stored choice wins over whatever the loaded playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio86978_PlaylistManager
                .getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // A loaded playlist is saved back through the manager; the expanded branch below
                // does not save.
                activity.savePlaylist();
				if (isCurrentPlaylistComplete) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
                activity.updateSeekBar();
                // When the service is paused on this playlist, the progress ticker restarts.
                PlayerState state = null;
                if (activity.audioService != null
				    && activity.isPlayingPlaylist())
                    state = activity.audioService.getState();
                if (state == PlayerState.Paused) {
					if (activity.progressUpdater != null)
						activity.progressUpdater.start();
                }
            }
        } else if ("com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
            // A failed load falls back to expanding the playlist from the track resource arrays.
            activity.expandPlaylist();
        } else if ("com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
			boolean isCurrentPlaylistComplete = false;
            if (activity.audioService != null
				&& (activity.audioService.getPlaylist() == null
				|| activity.audioService.getPlaylist().isSamePlaylist(
					activity.playlist)))
                isCurrentPlaylistComplete = true;
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Audio86978_PlaylistManager
                .getCurrentPlaylist();
			if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

				if (isCurrentPlaylistComplete) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
            }
            // The progress is hidden even when the manager had no current playlist to hand over.
            activity.hideRefreshProgress();
		} else if (!"com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			if ("com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusStr = intent
						.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS");
				if (statusStr != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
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
}
