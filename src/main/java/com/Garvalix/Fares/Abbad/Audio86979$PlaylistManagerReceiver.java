/*
 * Reacts to the playlist manager service's broadcasts for the Audio86979 activity. It puts a
 * loaded or expanded playlist into the activity, reapplies the stored repeat and shuffle modes,
 * and hands the playlist to the audio service. It then refreshes the list and the indicators. A
 * failed load starts an expansion, and an expansion error hides the refresh spinner. The new
 * playlist comes from the manager's static current playlist, not from the intent.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86979$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio86979 activity;

	public Audio86979$PlaylistManagerReceiver(Audio86979 audio86979) {
		super();
		activity = audio86979;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Playlist currentPlaylist;
		boolean masterShouldBeReset;
		RepeatMode repeatMode;
		ShuffleMode shuffleMode;
		String action;
		PlaylistStatus playlistStatus;
		String value;

		action = intent.getAction();

		if ("com.Garvalix.Fares.Abbad.Audio86979.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced, so it compares the service's
			// playlist with the old local one. It is true when the service has no playlist yet or
			// already plays this one, and only then is the service switched to the new object.
			masterShouldBeReset = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
															activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// The modes are read from preferences and then put on the incoming playlist, so it
			// follows the user's saved choice rather than whatever modes it carried.
			repeatMode = activity.getRepeatMode();
			shuffleMode = activity.getShuffleMode();
			currentPlaylist = Audio86979_PlaylistManager.getCurrentPlaylist();

			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.attachPlaylistToService(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateSelectionIndicators();
				// Only the LOADED path saves here. The EXPANDED path relies on the
				// SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
				activity.savePlaylist();

				// masterShouldBeReset can only be true when audioService was non-null, so this
				// dereference follows that check.
				if (masterShouldBeReset) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.refreshPlaybackUi();

				// The service's paused state is reapplied to the time view, because
				// refreshPlaybackUi stops blinking only through its state-specific callers.
				if (activity.audioService != null && activity.isPlayingPlaylist() &&
						activity.audioService.getState() == PlayerState.Paused) {
					activity.startBlinking();
				}
			}
		} else if ("com.Garvalix.Fares.Abbad.Audio86979.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When there is no usable stored playlist, the playlist is rebuilt from the track
			// resources by expanding it.
			activity.expandPlaylist();
		} else if ("com.Garvalix.Fares.Abbad.Audio86979.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			masterShouldBeReset = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
															activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			repeatMode = activity.getRepeatMode();
			shuffleMode = activity.getShuffleMode();
			currentPlaylist = Audio86979_PlaylistManager.getCurrentPlaylist();

			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.attachPlaylistToService(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateSelectionIndicators();

				if (masterShouldBeReset) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// The spinner is hidden even when getCurrentPlaylist returned null, so a failed
			// expansion does not leave it spinning.
			activity.hideRefreshProgress();
		} else if ("com.Garvalix.Fares.Abbad.Audio86979.PlaylistManager.broadcast.ERROR".equals(action)) {
			value = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS");

			if (value != null) {
				// PlaylistStatus.valueOf throws for an unknown name. Only ERROR_EXPANDING changes
				// the screen, by hiding the refresh spinner.
				playlistStatus = PlaylistStatus.valueOf(value);

				switch (playlistStatus) {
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
