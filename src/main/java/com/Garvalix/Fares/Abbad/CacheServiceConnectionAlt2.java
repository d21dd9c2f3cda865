package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection handler for AudioCacheService lifecycle.
 * Initializes the audio cache when the service connects.
 */
final class CacheServiceConnectionAlt2 implements ServiceConnection {
    final Audio86983 activity;

    CacheServiceConnectionAlt2(Audio86983 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName component, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // ready stays true while the cache service is bound; disconnect clears it.
        activity.ready = true;
        // The file name selects which stored cache this activity reads and writes; it differs from
        // the name in CacheServiceConnection8.
        activity.cacheService.switchCache("Audio86983_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName component) {
        activity.ready = false;
    }
}
