/*
 * Attaches Audio86969 to the audio cache service once binding completes, marks it ready and points
 * the service at this activity's own cache file; on disconnect only the ready flag is cleared.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {

	final Audio86969 player;
	
	//-----------------------------------------------------------------------------
	// CacheServiceConnection4 Constructor
	//-----------------------------------------------------------------------------
	CacheServiceConnection4(Audio86969 p) {
		player = p;
	}

	//-----------------------------------------------------------------------------
	// Public Callbacks (Cache Service Connection)
	//-----------------------------------------------------------------------------
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		
		// The cast requires the bound service to return a ServiceBinder.
		player.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		player.playerReady = true;
		
		// Runs only after cacheService is assigned, with a file name fixed for Audio86969.
		player.cacheService.switchCache("Audio86969_cache.dat");
		
		
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// playerReady drops, while cacheService keeps its reference.
		player.playerReady = false;
		
		
	}
}
