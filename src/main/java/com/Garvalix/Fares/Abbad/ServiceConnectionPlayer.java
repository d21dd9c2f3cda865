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
		
		// The binder must be a ServiceBinder wrapping an AudioService, or the cast throws.
		player.audioService = (AudioService) ((ServiceBinder) binder).getService();
		player.serviceBound = true;
		
		player.updateSeekBar();
		Audio86969.syncPlayerState();
		
		if (player.audioService.getState() == PlayerState.Paused) {
			Audio86969.resumeFromPause(player);
		}
		
		if (player.playlist != null && player.audioService != null) {
			
			Playlist currentList = player.audioService.getPlaylist();
			
			if (currentList != null && currentList.size() != 0) {
				
				// A non-empty service playlist that differs wins: the activity adopts it and
				// updates the adapter.
				if (player.playlist.isDifferentFrom(currentList)) {
					player.playlist = currentList;
					player.audioService.reload();
					player.audioService.setState(Audio86969.getServiceState());
					
					Audio86969.getServiceState();
					
                    @SuppressWarnings("rawtypes")
					PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
					
					if (adapter != null) {
						adapter.updatePlaylist(currentList);
					}
				}
				
			} else {
				
				// A missing or empty service playlist is replaced with the activity's own.
				player.audioService.setPlaylist(player.playlist);
				player.audioService.reload();
				player.audioService.setState(Audio86969.getServiceState());
				
			}
			
			Audio86969.getServiceState();
			
			if (player.needsListSync) {
				Audio86969.restoreListState(player);
				Audio86969.restorePlaybackState(player);
			}
			
		}
		
		// This runs even when no playlist is set.
		Audio86969.refreshPlayerUi(player);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared, and audioService keeps its last value.
		player.serviceBound = false;
	}
}
