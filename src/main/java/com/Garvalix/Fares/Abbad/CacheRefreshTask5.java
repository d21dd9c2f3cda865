/*
 * Checks the cache-service record of each non-null entry in Audio86972's playlist against storage
 * and the playback service on a background thread, stopping early if cancelled. Stale cached flags
 * are cleared, QUEUED entries are downloaded, and PLAYING or STREAMING records of items other than
 * the service's current one are set to STOPPED. The current item then takes the service's play
 * state. onPostExecute reads the Boolean result and refreshes the list adapter only when something
 * changed.
 */
package com.Garvalix.Fares.Abbad;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask {
  /**
   * The activity whose playlist, services and list adapter this task reads. No constructor sets
   * it, so it must be assigned before the task runs, because doInBackground dereferences it at
   * once.
   */
  Audio86972 audio;
  
  @Override
  protected final void onCancelled() {}
  
  @Override
  protected final Object doInBackground(Object[] params) {
    // Becomes true on every cache-service write that alters a flag or state; starting a download
    // does not set it.
    boolean changed = false;
    if (this.audio.playlist != null && this.audio.audioCacheService != null) {
      boolean readable = StorageState.isReadable();
      boolean writable = StorageState.isWritable();
      // Without a bound player service, only stale cached flags are cleared (else branch), since
      // play-state tracking needs the service.
      if (this.audio.audioService != null) {
        boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
        // The current item is taken from the service only when it holds this same playlist;
        // otherwise AudioItem.empty() is used, and the current-item update below requires
        // samePlaylist anyway.
        AudioItem audioItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.audio.playlist.size();
        // isCancelled is checked before each entry, so a cancelled run stops between items and
        // still returns the changes made so far.
        for (int index = 0; index < count && !isCancelled(); index++) {
          AudioItem entry = this.audio.playlist.getItem(index);
          if (entry == null)
            continue; 
          String key = entry.getUri();
          boolean isCurrent = entry.isSameItem(audioItem);
          if (this.audio.audioCacheService.containsItem(key)) {
            CacheItem cacheItem = this.audio.audioCacheService.getCacheItem(key);
            // A record marked cached is reset when storage is unreadable or Audio86972.isCached
            // finds nothing for the URI; for example, unreadable storage clears every cached flag
            // met.
            if (cacheItem.isCached() && !(readable && Audio86972.isCached(this.audio, key))) {
              this.audio.audioCacheService.setCached(key, false);
              changed = true;
            } 
            CacheState cacheState = cacheItem.getState();
            // Queued entries start downloading only with writable storage, a cacheable item and no
            // live stream; otherwise the queued record is left unchanged.
            if (writable && cacheState == CacheState.QUEUED) {
              if (entry.isCacheable() && !entry.getType().isLiveStream())
                this.audio.audioCacheService.startDownload(entry.getUri(), false, false); 
            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
              // Any record still PLAYING or STREAMING that is not the service's current item is
              // stopped, so at most one entry keeps an active state.
              this.audio.audioCacheService.setCacheState(key, CacheState.STOPPED);
              changed = true;
            } 
          } 
          // The current item mirrors the service: STREAMING or PLAYING while playing, PAUSED when
          // paused; any other service state leaves the record as set above.
          if (samePlaylist && isCurrent)
            if (this.audio.audioService.isPlaying()) {
              if (this.audio.audioService.isStreaming()) {
                this.audio.audioCacheService.setCacheState(key, CacheState.STREAMING);
                changed = true;
              } else {
                this.audio.audioCacheService.setCacheState(key, CacheState.PLAYING);
                changed = true;
              } 
            } else if (this.audio.audioService.isPaused()) {
              this.audio.audioCacheService.setCacheState(key, CacheState.PAUSED);
              changed = true;
            }  
        } 
      } else {
        int count = this.audio.playlist.size();
        for (int index = 0; index < count && !isCancelled(); index++) {
          AudioItem audioItem = this.audio.playlist.getItem(index);
          if (audioItem == null)
            continue; 
          String key = audioItem.getUri();
          if (this.audio.audioCacheService.containsItem(key)) {
            CacheItem cacheItem = this.audio.audioCacheService.getCacheItem(key);
            if (cacheItem.isCached() && !(readable && Audio86972.isCached(this.audio, key))) {
              this.audio.audioCacheService.setCached(key, false);
              changed = true;
            } 
          } 
        } 
      } 
    } else if (this.audio.playlist != null) {
      AudioCacheService cacheService = this.audio.audioCacheService;
    } 
    return new Boolean(changed);
  }
  
  @Override
  protected final void onPostExecute(Object result) {
    // The cast relies on doInBackground always returning a Boolean.
    Boolean changed = (Boolean)result;
    if (!isCancelled() && changed.booleanValue()) {
      // The adapter may be absent, so null is checked before notifying.
      BaseAdapter baseAdapter = (BaseAdapter)this.audio.getListAdapter();
      if (baseAdapter != null)
        baseAdapter.notifyDataSetChanged(); 
    } 
  }
}
