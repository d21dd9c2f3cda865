/*
 * Performs the same reconciliation for Audio86967. doInBackground on a worker thread walks the
 * activity's playlist and aligns the cache service's flags and states. It keys items by getId and
 * decides whether cached copies stay valid with Audio86967.isItemActive. It returns a boxed
 * Boolean that onPostExecute reads on the UI thread to decide on a redraw. Both loops test
 * isCancelled before each item, so a cancel mid-pass keeps earlier updates and skips the remaining
 * items.
 */
package com.Garvalix.Fares.Abbad;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache service's per-item flags and states in line with
 * the storage state and current playback. The list redraws only if something changed.
 */
final class CacheRefreshTask22 extends AsyncTask {
    /**
     * The caller must set this before execute(); it is read with no null check on the worker
     * thread.
     */
    Audio86967 activity;

    @Override
    protected final Object doInBackground(Object... args) {
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean cacheChanged = false;
            // Storage state is read once, so every item in the pass sees the same values.
            final boolean readable = StorageState.isReadable();
            final boolean writable = StorageState.isWritable();
            if (activity.audioService != null) {
                // When the service plays a different list, currentItem becomes AudioItem.empty(),
                // so no item here counts as current and no PLAYING/STREAMING marker survives.
                final boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem;
                if (isCurrentPlaylist) {
                    currentItem = activity.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }

                final int count = activity.playlist.getCount();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        // getId is the cache key for every containsItem, getCacheItem, setCached
                        // and setState call on this item.
                        final String itemId = item.getId();
                        final boolean isCurrentItem = item.isSameItem(currentItem);

                        if (activity.audioCacheService.containsItem(itemId)) {
                            final CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemId);
                            if (cacheItem.isCached()) {
                                // The cached flag is dropped when storage is unreadable, or when
                                // isItemActive is false for the item.
                                if (!readable || !Audio86967.isItemActive(activity, itemId)) {
                                    activity.audioCacheService.setCached(itemId, false);
                                    cacheChanged = true;
                                }
                            }

                            // The state is read from the same cacheItem fetched above, so a
                            // setCached call just made does not change which branch runs.
                            final CacheState state = cacheItem.getState();
                            // Queued downloads start only while storage is writable, and only for
                            // cacheable items whose source is not local.
                            if (writable && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    activity.audioCacheService.startDownload(item.getId(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                if (!isCurrentPlaylist || !isCurrentItem) {
                                    activity.audioCacheService.setState(itemId, CacheState.STOPPED);
                                    cacheChanged = true;
                                }
                            }
                        }

                        // This applies even to items the cache service does not yet contain. The
                        // state comes from the service: STREAMING or PLAYING while playing, PAUSED
                        // while paused, and no change otherwise. Each write marks cacheChanged, so
                        // a playing or paused current item redraws the list on every run.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(itemId, CacheState.STREAMING);
                                    cacheChanged = true;
                                } else {
                                    activity.audioCacheService.setState(itemId, CacheState.PLAYING);
                                    cacheChanged = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(itemId, CacheState.PAUSED);
                                cacheChanged = true;
                            }
                        }

                    }
                }
            } else {
                // Without a bound audio service, only invalid cached flags are cleared. No
                // download starts and no state changes.
                final int count = activity.playlist.getCount();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String itemId = item.getId();
                        if (activity.audioCacheService.containsItem(itemId)) {
                            final CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemId);
                            if (cacheItem.isCached()) {
                                if (!readable || !Audio86967.isItemActive(activity, itemId)) {
                                    activity.audioCacheService.setCached(itemId, false);
                                    cacheChanged = true;
                                }
                            }
                        }
                    }
                }
            }

            // Boxed because the raw AsyncTask carries Object results; onPostExecute casts it back
            // to Boolean.
            return new Boolean(cacheChanged);
        }

        return new Boolean(false);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!isCancelled()) {
            final Boolean stateChanged = (Boolean) result;
            if (stateChanged.booleanValue()) {
                // Only a non-null adapter is notified, so a list with no adapter yet is skipped.
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
