/*
 * Stores the bound AudioCacheService on the Audio86974 screen, keeps cachePending true while it is
 * bound, and points the service at this screen's cache file. Disconnect only clears the flag.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection handler for AudioCacheService lifecycle.
 * Initializes the audio cache when the service connects.
 */
final class CacheServiceConnection8 implements ServiceConnection {
	final Audio86974 activity;
	
	CacheServiceConnection8(Audio86974 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.cachePending = true;
		// The switch is repeated on every connect, so a rebind points the service back at this
		// file.
		activity.audioCacheService.switchCache("Audio86974_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.cachePending = false;
	}
}
