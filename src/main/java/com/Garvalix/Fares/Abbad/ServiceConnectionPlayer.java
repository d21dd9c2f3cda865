/*
 * Finishes binding Audio86969 to the audio service. It stores the service, refreshes the seek bar
 * and reconciles which playlist the activity and the service share. If the service holds a
 * non-empty playlist that is the same as the activity's, the activity adopts the service's
 * instance. If the service's playlist is null or empty, the service is given the activity's
 * playlist. A pending needsListSync request then starts track 0, and the shuffle and repeat icons
 * are redrawn.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnectionPlayer implements ServiceConnection {

	final Audio86969 player;

	//-----------------------------------------------------------------------------
	// ServiceConnectionPlayer Constructor
	//-----------------------------------------------------------------------------
	ServiceConnectionPlayer(Audio86969 p) {
		player = p;
	}

	//-----------------------------------------------------------------------------
	// Public Callbacks (Service Connection)
	//-----------------------------------------------------------------------------
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		
		player.audioService = (AudioService) ((ServiceBinder) binder).getService();
		player.serviceBound = true;
		
		player.updateSeekBar();
		
		// Only a paused state starts timeUpdater here.
		if (player.audioService.getState() == PlayerState.Paused) {
			player.timeUpdater.start();
		}
		
		if (player.playlist != null && player.audioService != null) {
			
			Playlist currentList = player.audioService.getPlaylist();
			
			// A non-empty service playlist that differs from the activity's is left alone: neither
			// side is replaced, refreshed or given the player type.
			if (currentList != null && currentList.size() != 0) {
				
				// A non-empty service playlist of this same playlist wins: the activity adopts it and
				// updates the adapter.
				if (player.playlist.isSamePlaylist(currentList)) {
					// The activity drops its own instance so that both sides work on one object,
					// and the adapter is pointed at the same list.
					player.playlist = currentList;
					player.audioService.refresh();
					player.audioService.setPlayerType(player.playerType);
					
					
                    @SuppressWarnings("rawtypes")
					PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
					
					if (adapter != null) {
						adapter.setPlaylist(currentList);
					}
				}
				
			} else {
				
				// The service takes the activity's playlist, then refresh and setPlayerType are
				// applied to it.
				player.audioService.setPlaylist(player.playlist);
				player.audioService.refresh();
				player.audioService.setPlayerType(player.playerType);
				
			}
			
			
			// The flag is cleared after playTrack(0), so a later reconnect does not start track 0
			// again.
			if (player.needsListSync) {
				player.playTrack(0);
				player.needsListSync = false;
			}
			
		}
		
		// Icons are redrawn even when the activity has no playlist.
		player.updateShuffleIcon(player.getPlaylistMode()); player.updateRepeatIcon(player.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// audioService keeps its reference; only serviceBound records that the connection was
		// lost.
		player.serviceBound = false;
	}
}
