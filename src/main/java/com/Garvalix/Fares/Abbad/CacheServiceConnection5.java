package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Handles AudioCacheService binding from the parent activity
final class CacheServiceConnection5 implements ServiceConnection {
	// Parent activity object
	final Audio86970 audioActivity;

	// Initialize CacheServiceConnection object with passed parent activity reference
	CacheServiceConnection5(final Audio86970 activity) {
		audioActivity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		// The binder must be a ServiceBinder, or this cast throws.
		audioActivity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// playerActive tracks this cache binding and is cleared on disconnect.
		audioActivity.playerActive = true;

		// Load the activity's cache file
		audioActivity.audioCacheService.switchCache("Audio86970_cache.dat");

	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// Mark the cache service as unbound
		audioActivity.playerActive = false;

	}
}
