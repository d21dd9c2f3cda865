/*
 * The caller must set the audio field before calling execute, because no constructor assigns it.
 * doInBackground walks the playlist in index order and checks for cancellation before each item.
 * When a player is bound, it also clears stale PLAYING/STREAMING marks, starts queued downloads
 * and copies the player's state onto the current item; without a player, it only clears stale
 * cached marks. onPostExecute runs on the UI thread and tells the adapter to redraw.
 */
package com.Garvalix.Fares.Abbad;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * In the background, reconciles each playlist item's cache entry with the player and the storage state.
 * It returns whether anything changed, so the list redraws only then.
 */
final class CacheSyncTask3 extends AsyncTask {
    /**
     * Package-visible and assigned after construction; doInBackground dereferences it on its first
     * line.
     */
    Audio86971 audio;

    @Override
    protected final Object doInBackground(Object[] objArr) {
        int size;
        boolean hasChanges = false;

        // With no playlist or no cache service, the pass does nothing and reports no change, so no
        // redraw follows.
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            hasChanges = false;
        } else {
            // Storage state is read once per pass, so every item in this pass is judged against
            // the same readable and writable values.
            boolean readable = StorageState.isReadable();
            boolean writable = StorageState.isWritable();

            if (this.audio.audioService != null) {
                boolean isCurrentPlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                // If the screen's playlist is not the one the player holds, an empty item stands
                // in, so isCurrentItem is false for every entry.
                AudioItem currentItem = isCurrentPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                size = this.audio.playlist.size();
                
                // The size is read once, and isCancelled is tested before each item, so
                // cancel(true) ends the pass between items.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrentItem = item.isSameItem(currentItem);
                        
                        if (this.audio.audioCacheService.containsItem(url)) {
                            CacheItem cacheData = this.audio.audioCacheService.getCacheItem(url);
                            
                            // The cached mark is dropped when storage is unreadable or the
                            // item's cache file is missing.
                            if (cacheData.isCached() && (!readable || !this.audio.isCached(url))) {
                                this.audio.audioCacheService.setCached(url, false);
                                hasChanges = true;
                            }
                            
                            CacheState state = cacheData.getState();
                            
                            // With writable storage, a queued cacheable entry that is not a live stream
                            // starts downloading. This does not count as a change.
                            if (writable && state == CacheState.QUEUED) {
                                if (item.isCacheable()) {
                                    if (!item.getType().isLiveStream()) {
                                        this.audio.audioCacheService.startDownload(item.getUri(), false, false);
                                    }
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                this.audio.audioCacheService.setCacheState(url, CacheState.STOPPED);
                                hasChanges = true;
                            }
                        }
                        
                        // The item being played gets its cache state from the player
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setCacheState(url, CacheState.STREAMING);
                                    hasChanges = true;
                                } else {
                                    this.audio.audioCacheService.setCacheState(url, CacheState.PLAYING);
                                    hasChanges = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setCacheState(url, CacheState.PAUSED);
                                hasChanges = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound player, only the cached-mark check runs. Download and play
                // states are left alone until a player is available.
                size = this.audio.playlist.size();
                
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        
                        if (this.audio.audioCacheService.containsItem(url)) {
                            CacheItem cacheData = this.audio.audioCacheService.getCacheItem(url);
                            
                            if (cacheData.isCached() && (!readable || !this.audio.isCached(url))) {
                                this.audio.audioCacheService.setCached(url, false);
                                hasChanges = true;
                            }
                        }
                    }
                }
            }
        }

        // The result is boxed because this raw AsyncTask passes an Object to onPostExecute, which
        // unboxes it.
        return new Boolean(hasChanges);
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean hasChanges = ((Boolean) result).booleanValue();
        
        // A cancelled task skips the redraw, but any changes already written to the cache service
        // stay.
        if (!isCancelled() && hasChanges) {
            // This cast requires the list adapter to be a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
