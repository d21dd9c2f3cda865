package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection handler for AudioCacheService lifecycle.
 * Initializes the audio cache when the service connects.
 */
final class CacheServiceConnectionAlt2 implements ServiceConnection {
    final AudioActivityAlt activity;

    CacheServiceConnectionAlt2(AudioActivityAlt activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName component, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // cachePending stays true while the cache service is bound; disconnect clears it.
        activity.cachePending = true;
        // The file name selects which stored cache this activity reads and writes; it differs from
        // the name in CacheServiceConnection8.
        activity.audioCacheService.switchCache("Audio86975_cache.dat");
        AudioActivityAlt.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName component) {
        activity.cachePending = false;
        // Cache state held by the activity is cleared once the service is gone.
        AudioActivityAlt.clearCacheState(activity);
        AudioActivityAlt.getPlaybackMode();
    }
}
