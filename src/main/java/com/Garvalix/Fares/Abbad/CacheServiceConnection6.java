/*
 * Stores the bound cache service in the Audio86971 screen, sets serviceBound2, and at once
 * switches the service to this screen's own cache file. Disconnection only clears the flag.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio86971 audio;

    CacheServiceConnection6(Audio86971 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.audio.serviceBound2 = true;
        // The file name carries the screen's class name, so this screen's entries are kept apart
        // from the Audio86972 file.
        this.audio.audioCacheService.switchCache("Audio86971_cache.dat");
        
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound2 = false;
    }
}
