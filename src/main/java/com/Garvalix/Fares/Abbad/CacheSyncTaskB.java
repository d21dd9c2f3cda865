/*
 * Same reconciling pass as CacheSyncTaskA, but for an Audio86977 owner. It reads the owner's
 * playlist, cache service and audio service at run time. owner is a plain field with no
 * constructor to set it, so it must be assigned before execute. The player-state steps run only
 * while an audio service is bound; otherwise the pass only checks the downloaded flags.
 */
package com.Garvalix.Fares.Abbad;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles the cache service's per-item flags with the storage state and
 * the player. doInBackground returns whether anything changed, and onPostExecute redraws the list
 * only then.
 */
final class CacheSyncTaskB extends AsyncTask {
    Audio86977 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        // A missing playlist or cache service ends the pass at once with false, and the list is
        // not redrawn.
        if (owner.playlist == null || owner.audioCacheService == null)
            return new Boolean(false);
        boolean changed = false;

        // Storage state is read once, so every item in this pass is judged against the same storage
        // state.
        boolean readable = StorageState.isReadable();
        boolean writable = StorageState.isWritable();

        if (owner.audioService != null) {
            boolean isCurrent =
                owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
            // If the player's playlist is a different one, current becomes the empty item. The
            // later steps also require isCurrent, so no item of this list is then treated as
            // playing.
            AudioItem current = isCurrent ?
                owner.audioService.getCurrentItem() : AudioItem.empty();
            int playlistSize = owner.playlist.size();

            for (int i = 0; i < playlistSize; i ++) {
                // The cancel check runs before each item. Writes already made stay in the cache
                // service, and a cancelled task skips onPostExecute.
                if (isCancelled()) break;

                AudioItem item = owner.playlist.getItem(i);
                // A null entry is skipped and the index moves on.
                if (item == null) continue;

                String id = item.getUri();
                boolean isCurrentlyPlaying = item.isSameItem(current);

                if (owner.audioCacheService.containsItem(id)) {
                    CacheItem cacheItem =
                        owner.audioCacheService.getCacheItem(id);

                    // A download flag survives only with readable storage for a pinned item; with
                    // unreadable storage every flag is cleared.
                    if (cacheItem.isCached() && !(
                        readable && owner.isCached(id))) {
                        owner.audioCacheService.setCached(id, false);
                        changed = true;
                    }

                    CacheState cacheState = cacheItem.getState();

                    // While storage is writable, queued cacheable items that are not live streams
                    // start downloading.
                    if (writable &&
                        cacheState == CacheState.QUEUED) {
                        // Starting a download leaves changed untouched, so queueing alone does not
                        // redraw the list.
                        if (
                            item.isCacheable() &&
                            !item.getType().isLiveStream()
                        )
                            owner.audioCacheService.startDownload(item.getUri(),
                                false, false);
                    } else {
                        // Reached when storage is not writable or the state is anything but
                        // QUEUED. A PLAYING or STREAMING mark on an item the player is not on
                        // becomes STOPPED. For example, after the player moves from item 2 to item
                        // 5, item 2 is stopped here and item 5 gets its state below.
                        if ((
                            cacheState == CacheState.PLAYING ||
                            cacheState == CacheState.STREAMING
                        ) && (
                            !isCurrent ||
                            !isCurrentlyPlaying
                        )) {
                            owner.audioCacheService.setCacheState(
                                id, CacheState.STOPPED
                            );
                            changed = true;
                        }
                    }
                }

                // Applies even to an item the cache service did not hold. Running after the stop
                // step lets the current item keep the player's state. When the player is neither
                // playing nor paused, the state is left as it was.
                if (isCurrent && isCurrentlyPlaying) {
                 // Sync audio cache service state with player state

                    if (
                        owner.audioService.isPlaying()
                    ) {
                        // A streaming player marks STREAMING rather than PLAYING. changed is set
                        // even if the state was already equal, so a playing or paused current item
                        // redraws the list after every pass.
                        if (owner.audioService.isStreaming()) {
                            owner.audioCacheService.setCacheState(id,
                                CacheState.STREAMING);
                            changed = true;
                        } else {
                            owner.audioCacheService.setCacheState(id,
                                CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (
                        owner.audioService.isPaused()
                    ) {
                        owner.audioCacheService.setCacheState(id,
                            CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // Without an audio service, play states are not touched and only the downloaded flags
            // are checked.
            int playlistSize = owner.playlist.size();

            for (int i = 0; i < playlistSize; i ++) {
                if (isCancelled()) break;

                AudioItem item = owner.playlist.getItem(i);
                if (item == null) continue;

                String id = item.getUri();

                if (owner.audioCacheService.containsItem(id)) {
                    CacheItem cacheItem =
                        owner.audioCacheService.getCacheItem(id);

                    if (cacheItem.isCached() && !(
                        readable && owner.isCached(id))) {
                        owner.audioCacheService.setCached(id, false);
                        changed = true;
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    /**
     * No cleanup is needed on cancel, and no redraw follows.
     */
    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result) {
        boolean changed = ((Boolean)result).booleanValue();
        if (!isCancelled()) {
            if (changed) {
                // The cast to BaseAdapter gives access to notifyDataSetChanged; when there is no
                // adapter the redraw is skipped.
                BaseAdapter adapter = 
                    (BaseAdapter)owner.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
