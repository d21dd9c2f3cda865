/*
 * Applies Audio86972_PlaylistManager results to an Audio86972 screen. A loaded or expanded
 * playlist is taken from the manager's static current playlist and given the modes stored in
 * preferences. It is then synced with the audio service and shown. A failed load starts an
 * expansion, and an expansion error hides the refresh spinner. The activity registers the receiver
 * in onStart and unregisters it in onStop.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86972$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio86972 audio;
	
	public Audio86972$PlaylistManagerReceiver(final Audio86972 audio) {
		super();
		this.audio = audio;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		boolean keepPlaying = true;
		final String action = intent.getAction();
		if ("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// keepPlaying becomes false when there is no service, or when the service holds a
			// different playlist; a service without a playlist keeps it true. Whenever it stays
			// true audioService is non-null, and the setPlaylist call below depends on that.
			if (this.audio.audioService == null || this.audio.audioService.getPlaylist() != null
					&& !this.audio.audioService.getPlaylist().isSamePlaylist(this.audio.playlist)) {
				keepPlaying = false;
			}
			// The modes are read before the playlist is replaced, so the stored user choice
			// overrides whatever modes the delivered playlist carries.
			final RepeatMode repeatMode = this.audio.getRepeatMode();
			final ShuffleMode shuffleMode = this.audio.getShuffleMode();
			final Playlist currentPlaylist = Audio86972_PlaylistManager.getCurrentPlaylist();
			// With no current playlist, nothing is applied or saved.
			if (currentPlaylist != null) {
				this.audio.playlist = currentPlaylist;
				this.audio.playlist.setRepeatMode(repeatMode);
				this.audio.playlist.setShuffleMode(shuffleMode);
				// audio.playlist already points at the new playlist here, so syncServicePlaylist's
				// equals test compares the service playlist with it.
				Audio86972.syncServicePlaylist(this.audio, this.audio.playlist);
				Audio86972.refreshPlaylistView(this.audio, this.audio.getListView());
				Audio86972.updateModeIcons(this.audio);
				// Only the load path saves here; expandPlaylist asks the manager to save through
				// SAVE_AFTER_EXPANDING instead.
				this.audio.savePlaylist();
				if (keepPlaying) {
					this.audio.audioService.setPlaylist(this.audio.playlist);
					this.audio.audioService.refresh();
				}
				Audio86972.playbackUpdateEnabled();
				this.audio.updateSeekBar();
				Audio86972.positionFallbackEnabled();
				// Restarts the progress ticker when the service is paused on this playlist, as the
				// Paused state broadcast does.
				if (this.audio.audioService != null && this.audio.isPlayingThisPlaylist()
						&& this.audio.audioService.getState() == PlayerState.Paused) {
					Audio86972.startProgressTicker(this.audio);
				}
				Audio86972.cacheUpdateEnabled();
			}
		}
		else if ("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A missing or unusable saved file leads to a fresh expansion from the resource
			// arrays.
			this.audio.expandPlaylist();
		}
		else if ("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (this.audio.audioService == null || this.audio.audioService.getPlaylist() != null
					&& !this.audio.audioService.getPlaylist().isSamePlaylist(this.audio.playlist)) {
				keepPlaying = false;
			}
			final RepeatMode repeatMode = this.audio.getRepeatMode();
			final ShuffleMode shuffleMode = this.audio.getShuffleMode();
			final Playlist currentPlaylist = Audio86972_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				this.audio.playlist = currentPlaylist;
				this.audio.playlist.setRepeatMode(repeatMode);
				this.audio.playlist.setShuffleMode(shuffleMode);
				Audio86972.syncServicePlaylist(this.audio, this.audio.playlist);
				Audio86972.refreshPlaylistView(this.audio, this.audio.getListView());
				Audio86972.updateModeIcons(this.audio);
				if (keepPlaying) {
					this.audio.audioService.setPlaylist(this.audio.playlist);
					this.audio.audioService.refresh();
				}
				Audio86972.cacheUpdateEnabled();
			}
			// The spinner is hidden even when no playlist came back.
			this.audio.hideRefreshProgress();
		}
		else if (!"com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only the ERROR action reaches this branch. valueOf throws for a STATUS that is not a
			// PlaylistStatus name, and ERROR_EXPANDING is the only status that has an effect.
			final String statusString = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					this.audio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
