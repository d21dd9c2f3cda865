/*
 * Stores the bound cache service on the Audio86980 screen, sets a bound flag, and points the
 * service at this screen's cache file each time it connects.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements
            ServiceConnection {
        final Audio86980 audio;
        CacheServiceConnection11(final Audio86980 audio) {
            this.audio = audio;
        }
        @Override
        public final void onServiceConnected(final ComponentName className,
                                             final IBinder binder) {
            final ServiceBinder<AudioCacheService> serviceBinder = (ServiceBinder) binder;
            audio.audioCacheService = serviceBinder.getService();
            // The flag set here is audioServiceBound, which is a different field from
            // serviceBound, the one the audio-service connection sets.
            audio.audioServiceBound = true;
            audio.audioCacheService
                    .switchCache("Audio86980_cache.dat");
        }
        @Override
        public final void onServiceDisconnected(final ComponentName arg0) {
            // Only the flag drops; audioCacheService keeps its last reference.
            audio.audioServiceBound = false;
        }
    }
