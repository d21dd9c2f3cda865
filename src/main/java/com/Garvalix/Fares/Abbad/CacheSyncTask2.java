package com.Garvalix.Fares.Abbad;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Reconciles the cache states with the playlist and the playback state
final class CacheSyncTask2 extends AsyncTask {
    // Parent activity object
    Audio86969 activity;

    // Reconcile the cache with the playlist
    @Override
    protected final Object doInBackground(final Object[] params) {
        int i;
        int j;
        int loopCount;

        // Set only when a cache flag or state is written, so onPostExecute refreshes the list only
        // after a real change; starting a download does not set it.
        boolean requiresUpdate = false;

        // Both the playlist and the cache service are needed; without either, nothing is touched
        // and the task reports no change.
        if ((activity.playlist != null) && (activity.cacheService != null)) {
            // Check the current storage state
            final boolean readable = StorageState.isReadable();
            // Storage state is read once per run, so every item in this pass is judged against the
            // same snapshot.
            final boolean writable = StorageState.isWritable();

            // With an audio service bound, playback states are reconciled too; without one, only
            // cached flags are cleared.
            if (activity.audioService != null) {
                // Get the current playing item
                final boolean havePlayingItem = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // When the service holds a different playlist, the empty item is compared against,
                // so no row matches as playing.
                final AudioItem playingItem = havePlayingItem ? activity.audioService.getCurrentItem() : AudioItem.empty();

                // Loop through the playlist
                loopCount = activity.playlist.size();
                // The size is read once and cancellation is checked before each item, so a
                // cancelled task stops between items.
                for (i = 0; (i < loopCount) && !isCancelled(); i++) {
                    final AudioItem playlistItem = activity.playlist.getItem(i);
                    // Null entries are skipped without touching the cache.
                    if (playlistItem != null) {
                        final String audioId = playlistItem.getUri();
                        final boolean isPlayingItem = playlistItem.isSameItem(playingItem);

                        // If the service object knows about the track
                        if (activity.cacheService.containsItem(audioId)) {
                            CacheState state;

                            // Get the cached item
                            final CacheItem cachedItem = activity.cacheService.getCacheItem(audioId);

                            // If the track is marked as cached and either shouldn't be or isn't available, mark it accordingly
                            if (cachedItem.isCached() && (!readable || !Audio86969.isCached(activity, audioId))) {
                                activity.cacheService.setCached(audioId, false);
                                requiresUpdate = true;
                            }

                            // Get the state of the track
                            state = cachedItem.getState();

                            // If storage is writable and the track is queued for download
                            if (writable && (state == CacheState.QUEUED)) {
                                // If the track can be downloaded and its download is not complete, start the download
                                if (playlistItem.isCacheable()) {
                                    // A live stream is never downloaded.
                                    if (!playlistItem.getType().isLiveStream()) {
                                        activity.cacheService.startDownload(playlistItem.getUri(), false, false);
                                    }
                                }
                            } else {
                                // Otherwise
                                // Status is playing or streaming and (the track is not playing or the track is not the playing item)
                                if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (!havePlayingItem || !isPlayingItem)) {
                                    // Set the item to stopped
                                    activity.cacheService.setCacheState(audioId, CacheState.STOPPED);
                                    // Leftover PLAYING or STREAMING states are reset before the
                                    // playing item's live state is written below.
                                    requiresUpdate = true;
                                }
                            }
                        }

                        // Runs even when the cache does not know the id, and after the reset
                        // above, so the playing item ends with its live state; a stopped player
                        // leaves it as set above.
                        if (havePlayingItem && isPlayingItem) {
                            if (activity.audioService.isPlaying()) {
                                // If the item is streaming
                                if (activity.audioService.isStreaming()) {
                                    // isStreaming decides between STREAMING and PLAYING for the
                                    // same playing item.
                                    activity.cacheService.setCacheState(audioId, CacheState.STREAMING);
                                    requiresUpdate = true;
                                } else {
                                    activity.cacheService.setCacheState(audioId, CacheState.PLAYING);
                                    requiresUpdate = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setCacheState(audioId, CacheState.PAUSED);
                                requiresUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // Loop through the playlist
                loopCount = activity.playlist.size();
                // No audio service: playback states are left unchanged and only stale cached flags
                // are cleared.
                for (j = 0; (j < loopCount) && !isCancelled(); j++) {
                    final AudioItem playlistItem = activity.playlist.getItem(j);
                    if (playlistItem != null) {
                        final String audioId = playlistItem.getUri();

                        // If the track is cached
                        if (activity.cacheService.containsItem(audioId) && activity.cacheService.getCacheItem(audioId).isCached()) {
                            // If storage is unreadable or the track is not available
                            if (!readable || !Audio86969.isCached(activity, audioId)) {
                                // Mark the track accordingly
                                activity.cacheService.setCached(audioId, false);
                                requiresUpdate = true;
                            }
                        }
                    }
                }
            }
        } else {
            // One of the playlist or audio cache service is not available

            if (activity.playlist != null) {
                // The audio cache service is not available
            } else {
                // The playlist is not available
            }

            // A missing playlist or cache service never triggers a list refresh.
            requiresUpdate = false;
        }

        // Tell onPostExecute() whether the list needs a refresh
        return new Boolean(requiresUpdate);
    }

    // Clean up after cancellation
    @Override
    protected final void onCancelled() {
        // No cleanup required
    }

    // Pick up the task results from doInBackground()
    @Override
    protected final void onPostExecute(final Object result) {
        // Get the return value of the task
        final boolean update = (Boolean) result;

        // If this task was cancelled or we don't need to update the UI, ignore the results
        if (!isCancelled() && update) {
            // Get the activity adapter for the playlist
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            // The cast above requires a BaseAdapter; a null adapter simply skips the refresh.
            if (adapter != null) {
                // Force the UI to update based on the changes that have occurred to the set displayed via the adapter
                adapter.notifyDataSetChanged();
            }
        }
    }
}
