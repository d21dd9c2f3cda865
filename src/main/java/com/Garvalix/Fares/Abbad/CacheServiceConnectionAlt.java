/*
 * Stores the bound cache service in the Audio86972 screen, sets serviceBound2, and switches the
 * service to this screen's own cache file. Disconnection only clears the flag.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
    final Audio86972 audio;

    CacheServiceConnectionAlt(Audio86972 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.audio.serviceBound2 = true;
        // This file name differs from the one Audio86971 uses, so the two screens keep separate
        // cache entries.
        this.audio.audioCacheService.switchCache("Audio86972_cache.dat");
        
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound2 = false;
    }
}
