/*
 * Links the cache service to Audio86983. On connect it stores the service, sets ready and switches
 * the service to the activity's cache file. On disconnect it clears ready and calls
 * clearCacheState.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection {

    final Audio86983 activity;

    CacheServiceConnection13(Audio86983 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).a();
        this.activity.ready = true;
        // Called only after cacheService is assigned, so the switch goes to the bound instance.
        this.activity.cacheService.switchCache("Audio86983_cache.dat");
        Audio86983.getPendingTrack();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.ready = false;
        this.activity.clearCacheState();
        Audio86983.getPendingTrack();
    }
}
