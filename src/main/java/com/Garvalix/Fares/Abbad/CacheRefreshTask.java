/*
 * Reconciles each playlist item's cache record with current storage access and with what the audio
 * service is playing, then refreshes the list on the UI thread if any record changed.
 * doInBackground walks the activity's playlist through the cache service, clearing cached flags,
 * starting queued downloads and setting PLAYING, STREAMING, PAUSED or STOPPED states, and it stops
 * early once the task is cancelled. Without an audio service only the cached flags are checked.
 * The Boolean it returns decides in onPostExecute whether the adapter is notified.
 */
package com.Garvalix.Fares.Abbad;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cached flag and play state of every playlist item in line with the storage state and
 * the player. The activity field must be set before execute.
 */
final class CacheRefreshTask extends AsyncTask {
    @Override
    protected final Object doInBackground(final Object... params) {
        // Set only when a cached flag or a state is written; starting a download alone leaves it
        // false.
        boolean changed = false;
        if(activity.playlist != null && activity.cacheService != null) {
            final boolean readable = StorageState.isReadable();
            final boolean writable = StorageState.isWritable();
            if(activity.audioService != null) {
                // controlling is true when the service's playlist is part of this screen's
                // playlist; otherwise current is the empty item, so no entry matches as current.
                final boolean controlling = activity.playlist.contains(activity.audioService.getPlaylist());
                final AudioItem current = controlling ? activity.audioService.getCurrentItem() : AudioItem.empty();
                for(int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.get(i);
                    if(item == null)
                        continue;
                    final String key = item.getKey();
                    final boolean isCurrent = item.isSameAs(current);
                    if(activity.cacheService.containsItem(key)) {
                        final CacheItem cacheItem = activity.cacheService.getCacheItem(key);
                        // A cached copy stays flagged only while storage is readable and while the
                        // item is active.
                        if(cacheItem.isCached() && (!readable || !PlaylistScreen.isItemActive(activity, key))) {
                            activity.cacheService.setCached(key, false);
                            changed = true;
                        }
                        final CacheState cacheState = cacheItem.getState();
                        // A queued item starts downloading only while storage is writable, it is
                        // downloadable and its download is not complete.
                        if(writable && cacheState == CacheState.QUEUED) {
                            if(item.isDownloadable() && !item.getDownload().isComplete())
                                activity.cacheService.startDownload(item.getKey(), false, false);
                        } else
                        if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                            if(!controlling || !isCurrent) {
                                // Example: an item left in PLAYING after the service moved on to
                                // another item is no longer current, so it is set to STOPPED here
                                // and the list is redrawn.
                                activity.cacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                    }
                    // This runs even when the cache service holds no record for the key. It sets
                    // changed on every pass while the current item plays or is paused, so the list
                    // is redrawn on each run in those cases; when the service neither plays nor
                    // pauses, the state is left as it is.
                    if(controlling && isCurrent)
                        if(activity.audioService.isPlaying()) {
                            if(activity.audioService.isStreaming()) {
                                activity.cacheService.setState(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.cacheService.setState(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if(activity.audioService.isPaused()) {
                            activity.cacheService.setState(key, CacheState.PAUSED);
                            changed = true;
                        }
                }

            } else {
                // Without an audio service no play state is touched; only stale cached flags are
                // cleared.
                for(int j = 0, n = activity.playlist.size(); j < n && !isCancelled(); j++) {
                    final AudioItem item = activity.playlist.get(j);
                    if(item == null)
                        continue;
                    final String key = item.getKey();
                    if(activity.cacheService.containsItem(key) && activity.cacheService.getCacheItem(key).isCached() && (!readable || !PlaylistScreen.isItemActive(activity, key))) {
                        activity.cacheService.setCached(key, false);
                        changed = true;
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // onPostExecute runs on the UI thread; a task cancelled after the background pass skips
        // the redraw even if records changed.
        final Boolean changed = (Boolean)result;
        if(!isCancelled() && changed) {
            final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    PlaylistScreen activity;
}
