/*
 * Binds the audio activity to the cache service. On connect it stores the service taken from the
 * binder, marks the cache as bound and switches the cache to the activity's own file. On
 * disconnect it only clears the bound flag.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * CacheServiceConnection - Connection to AudioCacheService for offline caching.
 */
final class CacheServiceConnection implements ServiceConnection {
    CacheServiceConnection(final Audio86961 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        audioActivity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audioActivity.cacheBound = true;
        // This runs after cacheService is assigned, so the call reaches the service just obtained.
        audioActivity.cacheService.switchCache("Audio86961_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        audioActivity.cacheBound = false;
    }

    private final Audio86961 audioActivity;
}
