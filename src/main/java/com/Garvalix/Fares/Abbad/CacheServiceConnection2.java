/*
 * Binds a PlaylistScreen to the audio cache service. On connect it stores the service, marks it
 * bound and switches it to a fixed cache file; on disconnect it clears the bound flag and the
 * screen's cache state.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    CacheServiceConnection2(final PlaylistScreen pc) {
        this.activity = pc;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.cacheBound = true;
        activity.cacheService.switchCache("Audio86963_cache.dat");
        PlaylistScreen.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        activity.cacheBound = false;
        PlaylistScreen.clearCacheState(activity);
        PlaylistScreen.getPlaylistMode();
    }

    final PlaylistScreen activity;
}
