/*
 * Stores the cache service on Audio86979 when the binding connects, sets wasPlaying and switches
 * the service to a file named for this activity. On disconnect only the flag is cleared;
 * audioCacheService keeps its reference.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio86979 activity;

    CacheServiceConnection3(Audio86979 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.wasPlaying = true;
        activity.audioCacheService.switchCache("Audio86979_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.wasPlaying = false;
    }
}
