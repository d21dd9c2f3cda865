package com.Garvalix.Fares.Abbad;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Synchronizes cache states according to the current storage state and playback state
final class CacheRefreshTask4 extends AsyncTask {
    // Parent activity object
    Audio86970 activity;

    // Reconcile the cache with the playlist
    @Override
    protected final Object doInBackground(final Object[] params) {
        int localIndex;
        int rowIndex;
        int rowCount;

        // True only when a cache flag or state was written; starting a download does not count.
        boolean requiresUpdate = false;

        // Without the playlist or the cache service nothing is reconciled and false is returned.
        if ((activity.playlist != null) && (activity.audioCacheService != null)) {
            // Check the current storage state
            final boolean readable = StorageState.isReadable();
            // Both storage flags are read once, so the whole pass uses one snapshot.
            final boolean writable = StorageState.isWritable();

            // With a bound audio service, playback states are fixed as well as cached flags.
            if (activity.audioService != null) {
                // Get the current playing item
                final boolean havePlayingItem = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // A different service playlist means the empty item is used, so no row is treated
                // as playing.
                final AudioItem playingItem = havePlayingItem ? activity.audioService.getCurrentItem() : AudioItem.empty();

                // Loop through the playlist
                rowCount = activity.playlist.size();
                // The row count is fixed at the start; cancellation is checked before each row.
                for (rowIndex = 0; (rowIndex < rowCount) && !isCancelled(); rowIndex++) {
                    final AudioItem playlistItem = activity.playlist.getItem(rowIndex);
                    // Null rows are skipped.
                    if (playlistItem != null) {
                        final String audioId = playlistItem.getUri();
                        final boolean isPlayingItem = playlistItem.isSameItem(playingItem);

                        // If the service object knows about the track
                        if (activity.audioCacheService.containsItem(audioId)) {
                            CacheState state;

                            // Get the cached item
                            final CacheItem cachedItem = activity.audioCacheService.getCacheItem(audioId);

                            // If the track is marked as cached and either shouldn't be or isn't available, mark it accordingly
                            if (cachedItem.isCached() && (!readable || !activity.isCached(audioId))) {
                                activity.audioCacheService.setCached(audioId, false);
                                requiresUpdate = true;
                            }

                            // Get the state of the track
                            state = cachedItem.getState();

                            // If storage is writable and the track is queued for download
                            if (writable && (state == CacheState.QUEUED)) {
                                // If the track can be downloaded and is not a live stream, start the download
                                if (playlistItem.isCacheable()) {
                                    // Live streams are never downloaded; QUEUED items with
                                    // unwritable storage stay queued.
                                    if (!playlistItem.getType().isLiveStream()) {
                                        activity.audioCacheService.startDownload(playlistItem.getUri(), false, false);
                                    }
                                }
                            } else {
                                // Otherwise
                                // Status is playing or streaming and (we're not in playback or the track is not the playing item)
                                if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (!havePlayingItem || !isPlayingItem)) {
                                    // Set the item to stopped
                                    activity.audioCacheService.setCacheState(audioId, CacheState.STOPPED);
                                    // Stale PLAYING or STREAMING states are reset before the live
                                    // state of the playing item is written below.
                                    requiresUpdate = true;
                                }
                            }
                        }

                        // Applies even to ids the cache does not know, and after the reset above,
                        // so the playing row ends with its live state; when neither playing nor
                        // paused, it keeps the state set above.
                        if (havePlayingItem && isPlayingItem) {
                            if (activity.audioService.isPlaying()) {
                                // If the item is streaming
                                if (activity.audioService.isStreaming()) {
                                    // isStreaming picks STREAMING over PLAYING.
                                    activity.audioCacheService.setCacheState(audioId, CacheState.STREAMING);
                                    requiresUpdate = true;
                                } else {
                                    activity.audioCacheService.setCacheState(audioId, CacheState.PLAYING);
                                    requiresUpdate = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setCacheState(audioId, CacheState.PAUSED);
                                requiresUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // Loop through the playlist
                rowCount = activity.playlist.size();
                // Without an audio service, only stale cached flags are cleared; playback states
                // stay unchanged.
                for (localIndex = 0; (localIndex < rowCount) && !isCancelled(); localIndex++) {
                    final AudioItem playlistItem = activity.playlist.getItem(localIndex);
                    if (playlistItem != null) {
                        // If the track is cached
                        final String audioId = playlistItem.getUri();
                        // Short-circuit keeps getCacheItem from being called for unknown ids.
                        if (activity.audioCacheService.containsItem(audioId) && activity.audioCacheService.getCacheItem(audioId).isCached()) {
                            // If storage is unreadable or the track is not available
                            if (!readable || !activity.isCached(audioId)) {
                                // Mark the track accordingly
                                activity.audioCacheService.setCached(audioId, false);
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

            // No playlist or cache service never leads to a refresh.
            requiresUpdate = false;
        }

        // Return sync status
        return requiresUpdate;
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
            // The cast above requires a BaseAdapter; a null adapter skips the refresh.
            if (adapter != null) {
                // Force the UI to update based on the changes that have occurred to the set displayed via the adapter
                adapter.notifyDataSetChanged();
            }
        }
    }
}
