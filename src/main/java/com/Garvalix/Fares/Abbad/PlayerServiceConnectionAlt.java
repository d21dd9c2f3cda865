/*
 * Connects a PlaylistScreenAlt to the audio service and brings both to one playlist. A non-empty
 * service list that needsUpdate approves replaces the screen's list and adapter; an empty or null
 * one is replaced by the screen's list. Each adopted or pushed list is reloaded and given the
 * screen's playlist mode, and then a pending track is resumed and cleared.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {
	PlayerServiceConnectionAlt(final PlaylistScreenAlt pc) {
		this.activity = pc;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.serviceBound = true;
		activity.initPlayerUi();

		PlaylistScreenAlt.updateControls();
		// Controls are updated before the paused display is shown, and updateAfterConnect runs
		// last on every connect.
		if(activity.audioService.getState() == PlayerState.Paused)
			PlaylistScreenAlt.showPausedState(activity);
		if(activity.playlist!=null && activity.audioService!=null) {
			final Playlist pl = activity.audioService.getPlaylist();
			if(pl!=null && pl.size()!=0) {
				// When needsUpdate is false, the screen keeps its own list and the service keeps
				// its list.
				if(activity.playlist.needsUpdate(pl)) {
					activity.playlist = pl;
					activity.audioService.loadPlaylist();
					activity.audioService.setPlaylistMode(PlaylistScreenAlt.getPlaylistMode());
					PlaylistScreenAlt.getPlaylistMode();
					PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					if(adapter!=null)
						adapter.setPlaylist(pl);
				}
			}
			else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.loadPlaylist();
				activity.audioService.setPlaylistMode(PlaylistScreenAlt.getPlaylistMode());
			}
			PlaylistScreenAlt.getPlaylistMode();
			if(activity.restorePending) {
				PlaylistScreenAlt.resumePendingTrack(activity);
				PlaylistScreenAlt.clearPendingTrack(activity);
			}
		}
		PlaylistScreenAlt.updateAfterConnect(activity);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		activity.serviceBound = false;
	}

	final PlaylistScreenAlt activity;
}
