package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio86962CacheConnection implements ServiceConnection {
    final Audio86962 player;

    Audio86962CacheConnection(final Audio86962 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // Casts the binder as the audio connection does. Any other binder type throws.
        this.player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.player.cacheBound = true;
        // Points the cache service at this screen's own cache file right after binding.
        this.player.cacheService.switchCache("Audio86962_cache.dat");
        Audio86962.getPendingRequest();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        this.player.cacheBound = false;
        // The bound flag is cleared before clearCacheBinding runs.
        this.player.clearCacheBinding();
        Audio86962.getPendingRequest();
    }
}
