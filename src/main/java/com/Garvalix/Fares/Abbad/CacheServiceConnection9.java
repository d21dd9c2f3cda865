/*
 * Receives the cache service binding for Audio86976, stores the service on the player, raises
 * serviceBound and points the service at this player's own cache file.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
    final Audio86976 player;
    CacheServiceConnection9(Audio86976 p) { this.player = p; }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        ServiceBinder sbinder = (ServiceBinder)binder;
        this.player.audioCacheService = (AudioCacheService)sbinder.getService();
        this.player.serviceBound = true;
        // This runs after audioCacheService is assigned, so later cache calls from the player use
        // this file.
        this.player.audioCacheService.switchCache("Audio86976_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioCacheService keeps its last reference.
        this.player.serviceBound = false;
    }
}
