/*
 * Binding callback for Audio86977. On connect it stores the cache service taken from the binder,
 * marks it started and points it at that activity's own cache file.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionB implements ServiceConnection {
    final Audio86977 owner;

    CacheConnectionB(final Audio86977 audio) {
        owner = audio;
    }

    @Override
    public final void onServiceConnected(
        ComponentName className, IBinder service
    ) {
        // The binder must be a ServiceBinder that wraps an AudioCacheService, or the cast throws
        // ClassCastException.
        owner.audioCacheService = 
            (AudioCacheService)((ServiceBinder)service).getService();
        owner.serviceStarted = true;

        owner.audioCacheService.switchCache(
            "Audio86977_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName classname) {
        // Only the flag is cleared; owner.audioCacheService still refers to the old service.
        owner.serviceStarted = false;
    }
}
