/*
 * Reconciles the cache service's per-item flags and states with the playlist and the playback
 * service. The work runs on a background thread and returns a Boolean saying whether any entry
 * changed. The main thread then refreshes the list adapter only for a true result. Without a
 * playback service, only stale cached flags are cleared; with one, queued downloads may start, and
 * the current item's state is rewritten.
 */
package com.Garvalix.Fares.Abbad;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask extends AsyncTask<Object,Object,Object> {
    /**
     * No constructor sets this field, so it must be assigned before execute; doInBackground
     * dereferences it on its first line.
     */
    Audio86978 player;

    // Brings each playlist item's cache entry in line with the current playback state.
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean cacheChanged = false;
        // With no playlist or no cache service there is nothing to compare, and false means
        // onPostExecute skips the refresh.
        if (this.player.playlist == null || this.player.audioCacheService == null) {
            return new Boolean(cacheChanged);
        }

        boolean readable = StorageState.isReadable();
        boolean writable = StorageState.isWritable();

        if (this.player.audioService == null) {
            int size = this.player.playlist.size();
            // isCancelled is checked before each item, so a cancelled task stops partway and keeps
            // only the changes already made.
            for (int i = 0; i < size && !this.isCancelled(); ++i) {
                AudioItem item = this.player.playlist.getItem(i);
                if (item == null) continue;
                String id = item.getUri();
                if (this.player.audioCacheService.containsItem(id)) {
                    CacheItem ci = this.player.audioCacheService.getCacheItem(id);
                    if (ci.isCached()) {
                        // A cached flag stays only while storage is readable and while that item's
                        // file is still loading; otherwise it is cleared.
                        if (!(readable && this.player.isCached(id))) {
                            this.player.audioCacheService.setCached(id, false);
                            cacheChanged = true;
                        }
                    }
                }
            }
        } else {
            // currentItem is taken from the service only when both refer to the same playlist;
            // otherwise AudioItem.empty() is used for the comparison.
            Playlist activePlaylist = this.player.audioService.getPlaylist();
            boolean samePlaylist = this.player.playlist.isSamePlaylist(activePlaylist);
            AudioItem currentItem = samePlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
            int size = this.player.playlist.size();
            for (int i = 0; i < size && !this.isCancelled(); ++i) {
                CacheState cacheState;
                AudioItem item = this.player.playlist.getItem(i);
                if (item == null) continue;
                String id = item.getUri();
                boolean isSameItem = item.isSameItem(currentItem);
                if (this.player.audioCacheService.containsItem(id)) {
                    CacheItem ci = this.player.audioCacheService.getCacheItem(id);
                    if (ci.isCached()) {
                        if (!(readable && this.player.isCached(id))) {
                            this.player.audioCacheService.setCached(id, false);
                            cacheChanged = true;
                        }
                    }
                    // A queued entry starts downloading only when storage is writable and the
                    // item is cacheable and not yet complete.
                    if ((cacheState = ci.getState()) == CacheState.QUEUED && writable) {
                        if (item.isCacheable()) {
                            if (!item.getType().isLiveStream()) {
                                this.player.audioCacheService.startDownload(item.getUri(), false, false);
                            }
                        }
                    } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isSameItem)) {
                        this.player.audioCacheService.setCacheState(id, CacheState.STOPPED);
                        cacheChanged = true;
                    }
                }
                // Only the current item goes on. Its state is written below even when the cache
                // service holds no entry for its id.
                if (!samePlaylist || !isSameItem) continue;
                // Streaming is tested inside playing, so a playing stream gets STREAMING, other
                // playback PLAYING, a paused player PAUSED, and any other state leaves the entry
                // as it is.
                if (this.player.audioService.isPlaying()) {
                    if (this.player.audioService.isStreaming()) {
                        this.player.audioCacheService.setCacheState(id, CacheState.STREAMING);
                        cacheChanged = true;
                        continue;
                    }
                    this.player.audioCacheService.setCacheState(id, CacheState.PLAYING);
                    cacheChanged = true;
                    continue;
                }
                if (!this.player.audioService.isPaused()) continue;
                this.player.audioCacheService.setCacheState(id, CacheState.PAUSED);
                cacheChanged = true;
            }
        }
        return new Boolean(cacheChanged);
    }

    @Override
    protected void onCancelled() { }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // A false result or cancellation leaves the list untouched, which avoids redrawing when
        // nothing changed.
        if (this.isCancelled() || !changed.booleanValue()) return;
        BaseAdapter adapter = (BaseAdapter)this.player.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
