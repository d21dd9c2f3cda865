package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
  final Audio86973 audio;
  
  CacheServiceConnection7(Audio86973 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    this.audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
    this.audio.cacheServiceBound = true;
    // The cache is loaded from a fixed file name as soon as the service binds.
    this.audio.cacheService.loadCache("Audio86973_cache.dat");
    Audio86973.access$4600();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    // Only the flag is reset here. cacheService still points at the old instance.
    this.audio.cacheServiceBound = false;
    Audio86973.access$7400(this.audio);
    Audio86973.access$4600();
  }
}
