/*
 * Brings a PlaylistActivity's cache records in line with storage and playback. In the background
 * it checks each playlist item's record against whether storage is readable or writable and
 * against the audio service's current item, updating cached flags, download starts and play
 * states. On the UI thread it then redraws the list if anything changed. Cancelling stops the loop
 * between items and suppresses the redraw.
 */
package com.Garvalix.Fares.Abbad;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
    @Override
    protected final Object doInBackground(final Object... params) {
        // Becomes true only when a cached flag or a state is written; starting a download does not
        // set it, so a download start alone triggers no redraw.
        boolean changed = false;
        if (activity.playlist != null && activity.cacheService != null) {
            final boolean readable = StorageState.isReadable();
            final boolean writable = StorageState.isWritable();
            if (activity.audioService != null) {
                // When the service plays some other list, current is the empty item and no entry
                // is treated as current.
                final boolean controlling = activity.playlist.contains(activity.audioService.getPlaylist());
                final AudioItem current = controlling ? activity.audioService.getCurrentItem() : AudioItem.empty();
                for(int i= 0, n= activity.playlist.size(); i<n && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.get(i);
                    if(item==null)
                        continue;
                    final String key = item.getKey();
                    final boolean isCurrent = item.isSameAs(current);
                    if(activity.cacheService.containsItem(key)) {
                        // clear the cached flag when the cached copy can no longer be used
                        final CacheItem cacheItem = activity.cacheService.getCacheItem(key);
                        // Example: with storage readable but the item no longer active, readable
                        // && active is false, so a cached item loses its flag.
                        if(cacheItem.isCached() && !(readable && PlaylistActivity.isItemActive(activity, key))) {
                            activity.cacheService.setCached(key, false);
                            changed = true;
                        }

                        // start download if needed and download is allowed
                        final CacheState cacheState = cacheItem.getState();
                        // A queued item starts downloading only while storage is writable, the
                        // item is downloadable and its download is not complete.
                        if(writable && cacheState==CacheState.QUEUED) {
                            if(item.isDownloadable() && !item.getDownload().isComplete())
                                activity.cacheService.startDownload(item.getKey(), false, false);
                        }
                        else if(cacheState==CacheState.PLAYING || cacheState==CacheState.STREAMING) {
                            // A PLAYING or STREAMING record is set to STOPPED unless it is the
                            // item the service is on; a QUEUED record is left as it is when
                            // storage is not writable.
                            if(!controlling || !isCurrent) {
                                activity.cacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // Applies the service's live state to the current item even if the cache has
                    // no record for its key. changed is set each time the service is playing or
                    // paused, whether or not the state differed; if it is neither, the state
                    // stays.
                    if(controlling && isCurrent) {
                        if(activity.audioService.isPlaying()) {
                            if(activity.audioService.isStreaming()) {
                                activity.cacheService.setState(key, CacheState.STREAMING);
                                changed = true;
                            }
                            else {
                                activity.cacheService.setState(key, CacheState.PLAYING);
                                changed = true;
                            }
                        }
                        else if(activity.audioService.isPaused()) {
                            activity.cacheService.setState(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
            else {
                // Without an audio service only stale cached flags are cleared; play states are
                // not touched.
                for(int i= 0, n= activity.playlist.size(); i<n && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.get(i);
                    if(item==null)
                        continue;
                    final String key = item.getKey();
                    if(activity.cacheService.containsItem(key)) {
                        // clear the cached flag when the cached copy can no longer be used
                        if(activity.cacheService.getCacheItem(key).isCached() && !(readable && PlaylistActivity.isItemActive(activity, key))) {
                            activity.cacheService.setCached(key, false);
                            changed = true;
                        }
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
        final Boolean changed = (Boolean)result;
        // Runs on the UI thread, where notifying the adapter is allowed; a cancel that lands after
        // the background pass still skips the redraw.
        if(!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter!=null)
                adapter.notifyDataSetChanged();
        }
    }

    PlaylistActivity activity;
}
