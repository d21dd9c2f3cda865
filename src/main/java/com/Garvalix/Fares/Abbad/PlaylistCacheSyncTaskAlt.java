/*
 * Walks the Audio86974 screen's playlist on a background thread and reconciles each item's
 * AudioCacheService entry with storage and playback. A cached flag is cleared when storage is
 * unreadable or Audio86974.isCached reports false. With a player bound, queued entries may start
 * downloading, and PLAYING or STREAMING entries other than the current item become STOPPED. The
 * current item then takes STREAMING, PLAYING or PAUSED from the player. The Boolean result tells
 * onPostExecute whether to redraw the list.
 */
package com.Garvalix.Fares.Abbad;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that keeps cache state synchronized with playlist state.
 *
 * Checks if currently active tracks should transition states, and resets
 * cached items that are no longer in use.
 *
 */
final class PlaylistCacheSyncTaskAlt extends AsyncTask {
    /**
     * Has to be assigned before execute, since doInBackground dereferences it directly.
     */
    Audio86974 audioActivity;

    @Override
    protected final Object doInBackground(Object[] input) {
        boolean changed = false;

        // A missing playlist or cache service ends the pass at once with false.
        if (audioActivity.playlist == null || audioActivity.audioCacheService == null) {
            return new Boolean(changed);
        }

        // Storage state is read once, so every item in this pass is judged against the same flags.
        boolean readable = StorageState.isReadable();
        boolean writable = StorageState.isWritable();

        if (audioActivity.audioService != null) {
            // The current item is used only when the service plays this same playlist.
            boolean sameList = audioActivity.playlist.isSamePlaylist(audioActivity.audioService.getPlaylist());
            // With a different list the empty item is compared instead. Because each use of
            // isCurrent is paired with sameList, no entry becomes current.
            AudioItem current = sameList ? audioActivity.audioService.getCurrentItem() : AudioItem.empty();

            int count = audioActivity.playlist.size();
            for (int index = 0; index < count; index++) {
                if (isCancelled()) break;

                AudioItem item = audioActivity.playlist.getItem(index);
                // Null slots are skipped, but they still count toward the fixed size read before
                // the loop.
                if (item == null) continue;

                String key = item.getUri();
                boolean isCurrent = item.isSameItem(current);

                // Entries missing from the cache service skip the flag, download and stop checks,
                // though the current-item step below still runs.
                if (audioActivity.audioCacheService.containsItem(key)) {
                    CacheItem cache = audioActivity.audioCacheService.getCacheItem(key);

                    if (cache.isCached()) {
                        // If storage is unreadable, every cached flag is cleared; if readable,
                        // only those whose cache is not in use.
                        if (!readable || !Audio86974.isCached(audioActivity, key)) {
                            audioActivity.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }

                    // The state is read from the same CacheItem fetched before setCached, so it
                    // reflects the entry as it was at the start of this item.
                    CacheState state = cache.getState();
                    // A queued item starts downloading only while storage is writable and its
                    // download is not complete.
                    if (writable && state == CacheState.QUEUED) {
                        // Cacheable non-live items start downloading. Others stay QUEUED, and
                        // neither case sets changed.
                        if (item.isCacheable() && !item.getType().isLiveStream()) {
                            audioActivity.audioCacheService.startDownload(item.getUri(), false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!sameList || !isCurrent)) {
                        audioActivity.audioCacheService.setCacheState(key, CacheState.STOPPED);
                        changed = true;
                    }
                }

                // This runs after any stop above, so the current item ends with the player's
                // state. A player neither playing nor paused leaves the entry's state unchanged.
                if (sameList && isCurrent) {
                    if (audioActivity.audioService.isPlaying()) {
                        if (audioActivity.audioService.isStreaming()) {
                            audioActivity.audioCacheService.setCacheState(key, CacheState.STREAMING);
                        } else {
                            audioActivity.audioCacheService.setCacheState(key, CacheState.PLAYING);
                        }
                        // Either playing state counts as a change, even if the entry already held
                        // it.
                        changed = true;
                    } else if (audioActivity.audioService.isPaused()) {
                        audioActivity.audioCacheService.setCacheState(key, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // With no player bound, only the cached flags are reconciled. Queued entries are not
            // started and no playback states are set.
            int count = audioActivity.playlist.size();
            for (int index = 0; index < count; index++) {
                if (isCancelled()) break;

                AudioItem item = audioActivity.playlist.getItem(index);
                if (item == null) continue;

                String key = item.getUri();
                if (audioActivity.audioCacheService.containsItem(key)) {
                    CacheItem cache = audioActivity.audioCacheService.getCacheItem(key);
                    if (cache.isCached()) {
                        if (!readable || !Audio86974.isCached(audioActivity, key)) {
                            audioActivity.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        // Returns false when the pass was cancelled before any change, so a cancelled pass reports
        // only the changes made before it stopped.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The unboxed flag gates the redraw, so an unchanged pass leaves the adapter alone.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) audioActivity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
