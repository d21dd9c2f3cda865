package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Handles AudioService binding from the parent activity
final class AudioServiceConnection3 implements ServiceConnection {
	// Parent activity object
	final Audio86970 audioActivity;

	// Initialize AudioServiceConnection object with passed parent activity reference
	AudioServiceConnection3(final Audio86970 activity) {
		audioActivity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		// The binder must be a ServiceBinder, or this cast throws.
		audioActivity.audioService = (AudioService) ((ServiceBinder) service).getService();
		audioActivity.serviceBound = true;

		// Update the playback controls
		audioActivity.updatePlaybackUi();

		// Reset the seek bar display

		// If playback is paused
		if (audioActivity.audioService.getState() == PlayerState.Paused) {
			// A player found paused makes the current time blink.
			audioActivity.progressAnimator.start();
		}

		if ((audioActivity.playlist != null) && (audioActivity.audioService != null)) {
			final Playlist servicePlaylist = audioActivity.audioService.getPlaylist();

			// An empty service playlist takes the activity's playlist and player type.
			if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
				audioActivity.audioService.setPlaylist(audioActivity.playlist);
				audioActivity.audioService.refresh();
				audioActivity.audioService.setPlayerType(audioActivity.playerType);
			} else if (audioActivity.playlist.isSamePlaylist(servicePlaylist)) {
				// Otherwise the activity adopts the service's playlist, and the adapter below is
				// switched so rows match the service.
				audioActivity.playlist = servicePlaylist;

				audioActivity.audioService.refresh();
				audioActivity.audioService.setPlayerType(audioActivity.playerType);

				final PlaylistAdapter adapter = (PlaylistAdapter) audioActivity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			// The scroll request is consumed once: restore the position, then clear it.
			if (audioActivity.scrollToCurrentTrack) {
				audioActivity.playTrack(0);
				audioActivity.scrollToCurrentTrack = false;
			}
		}

		// Runs last, after the playlist has been reconciled.
		audioActivity.updateShuffleIndicator(audioActivity.getShuffleMode()); audioActivity.updateRepeatIndicator(audioActivity.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// Mark the service as unbound
		audioActivity.serviceBound = false;
	}
}
