/*
 * Binds Audio86982 to the cache service: on connect it stores the service, marks it bound and
 * switches to the activity's own cache file; on disconnect only the bound flag is cleared.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
  final Audio86982 audio;
  
  CacheServiceConnection7(Audio86982 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
    this.audio.cacheServiceBound = true;
    this.audio.audioCacheService.switchCache("Audio86982_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.audio.cacheServiceBound = false;
  }
}
