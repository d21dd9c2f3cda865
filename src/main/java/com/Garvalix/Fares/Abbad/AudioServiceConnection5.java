/*
 * Connects an Audio86974 screen to AudioService. On connect it stores the service, marks the
 * screen connected, refreshes the seek bar, starts blinking if the player is paused, and
 * reconciles the two playlists. It refreshes the indicators last. Disconnect only clears
 * serviceConnected.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection handler for AudioService lifecycle.
 * Synchronizes UI state with service state on connect/disconnect.
 */
final class AudioServiceConnection5 implements ServiceConnection {
	final Audio86974 activity;
	
	AudioServiceConnection5(Audio86974 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.serviceConnected = true;
		
		activity.refreshSeekBar();
		
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio86974.startBlinking(activity);
		}
		
		if (activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A non-empty service copy of the activity's playlist replaces it, so the
			// list shown follows what the service holds.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (activity.playlist.isSamePlaylist(servicePlaylist)) {
					activity.playlist = servicePlaylist;
					activity.audioService.refresh();
					activity.audioService.setPlayerType(this.activity.playerType);
					
					PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// Reached when the service has no playlist or an empty one, so the screen's list
				// is handed to it. A non-empty service list that fails isSamePlaylist leaves both
				// sides unchanged.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setPlayerType(this.activity.playerType);
			}
			// This is checked only inside the playlist branch and after reconciliation, so a
			// screen without a playlist never triggers the first-track call.
			if (activity.listNeedsReload) {
				Audio86974.playFirstTrack(activity);
				Audio86974.clearListNeedsReload(activity);
			}
		}
		
		Audio86974.updateIndicators(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.serviceConnected = false;
	}
}
