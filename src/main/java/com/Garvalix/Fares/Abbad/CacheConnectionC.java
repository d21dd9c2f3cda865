/*
 * Binding callback for Audio86978. On connect it stores the cache service taken from the binder,
 * sets playerReady and switches the service to that activity's own cache file.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionC implements ServiceConnection {
    final Audio86978 owner;

    CacheConnectionC(final Audio86978 audio) {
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
        owner.playerReady = true;

        owner.audioCacheService.switchCache(
            "Audio86978_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName classname) {
        // Only the flag is cleared; owner.audioCacheService still refers to the old service.
        owner.playerReady = false;
    }
}
