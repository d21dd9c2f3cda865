/*
 * Binds the cache service to an Audio86981 player. On connect it stores the service, marks it
 * bound and switches it to this player's cache file; on disconnect it only clears the bound flag.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio86962CacheConnection implements ServiceConnection {
    final Audio86981 player;

    Audio86962CacheConnection(final Audio86981 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        this.player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.player.cacheServiceBound = true;
        // The switch comes after the reference and flag are set, so the player can use the service
        // once this returns.
        this.player.audioCacheService.switchCache("Audio86981_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // audioCacheService is not nulled here; only cacheServiceBound shows that the connection
        // was lost.
        this.player.cacheServiceBound = false;
    }
}
