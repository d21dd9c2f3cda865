/*
 * Runs off the UI thread to bring each playlist entry's cache record in line with storage and,
 * when a playback service is bound, with what that service is playing. doInBackground walks
 * player.playlist, reading and writing through player.cacheService and player.audioService, and
 * returns a Boolean. onPostExecute reads that Boolean on the UI thread and redraws the list only
 * if some record changed. No constructor sets player, so it must be assigned before execute is
 * called.
 */
package com.Garvalix.Fares.Abbad;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio86961CacheStatusTask extends AsyncTask {
    /**
     * Owning player whose playlist, cache service and playback service this task reads and
     * updates.
     */
    Audio86961 player;

    // Brings the cache entries of the playlist in line with storage and the playback state.
    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean changed = false;
        // Without both a playlist and a cache service there is nothing to compare, so the task
        // returns false and onPostExecute does nothing.
        if (this.player.playlist != null && this.player.cacheService != null) {
            // Storage state is sampled once per run, so every entry in one pass is judged against
            // the same readable/writable snapshot.
            final boolean readable = StorageState.isReadable();
            final boolean writable = StorageState.isWritable();
            // With no bound playback service only the cached flag can be checked; queueing and
            // playing-state updates need the service.
            if (this.player.audioService == null) {
                int i = 0;
                for (int playlistSize = this.player.playlist.size(); i < playlistSize; i++) {
                    // Checking isCancelled per entry lets cancel(true) cut the work short; the
                    // loop keeps counting but does nothing more.
                    if (!this.isCancelled()) {
                        final AudioItem track = this.player.playlist.getItem(i);
                        if (track != null) {
                            final String trackHash = track.getUri();
                            // Tracks with no cache record are skipped here; this pass never
                            // creates records.
                            if (this.player.cacheService.containsItem(trackHash)) {
                                final CacheItem item1 = this.player.cacheService.getCacheItem(trackHash);
                                // The cached flag is cleared for every track unless storage is
                                // readable and the track's cache file exists.
                                if (item1.isCached() && !(readable && this.player.isTrackCached(trackHash))) {
                                    this.player.cacheService.setCached(trackHash, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // When the shown playlist is not the one the service plays, AudioItem.empty() is
                // compared against instead of the service's current item.
                final boolean playingPlaylist = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
                AudioItem currentTrack;
                if (playingPlaylist) {
                    currentTrack = this.player.audioService.getCurrentItem();
                } else {
                    currentTrack = AudioItem.empty();
                }

                int index = 0;
                for (int playlistSize = this.player.playlist.size(); index < playlistSize; ++index) {
                    if (!this.isCancelled()) {
                        final AudioItem track = this.player.playlist.getItem(index);
                        if (track != null) {
                            final String trackHash = track.getUri();
                            // sameTrack is worked out before the cache lookup because the
                            // playing-state block below also uses it for tracks with no cache
                            // record.
                            final boolean sameTrack = track.isSameItem(currentTrack);
                            if (this.player.cacheService.containsItem(trackHash)) {
                                final CacheItem item = this.player.cacheService.getCacheItem(trackHash);
                                if (item.isCached() && !(readable && this.player.isTrackCached(trackHash))) {
                                    this.player.cacheService.setCached(trackHash, false);
                                    changed = true;
                                }
                                final CacheState state = item.getState();
                                // With writable storage, a queued track that is cacheable and
                                // not a live stream starts downloading. Every other case goes to the
                                // stale-playback check.
                                if (writable && state == CacheState.QUEUED) {
                                    // A queued track that is a live stream or not cacheable stays
                                    // queued, and no change is flagged.
                                    if (track.isCacheable() && !track.getType().isLiveStream()) {
                                        // Starting a download does not set changed, so this alone
                                        // does not redraw the list.
                                        this.player.cacheService.startDownload(track.getUri(), false, false);
                                    }
                                } else {
                                    // Example: a track still marked STREAMING after playback moved
                                    // to another track is set to STOPPED. A queued track on
                                    // read-only storage also reaches here but is left alone, since
                                    // its state is neither PLAYING nor STREAMING.
                                    if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                        if (!playingPlaylist || !sameTrack) {
                                            this.player.cacheService.setCacheState(trackHash, CacheState.STOPPED);
                                            changed = true;
                                        }
                                    }
                                }
                            }
                            // This runs whether or not the cache service has a record for the
                            // track. A track that is neither playing nor paused gets no state
                            // written.
                            if (playingPlaylist && sameTrack) {
                                if (this.player.audioService.isPlaying()) {
                                    // A playing track the service reports as streaming is marked
                                    // STREAMING; otherwise it is marked PLAYING.
                                    if (this.player.audioService.isStreaming()) {
                                        this.player.cacheService.setCacheState(trackHash, CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        this.player.cacheService.setCacheState(trackHash, CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else {
                                    if (this.player.audioService.isPaused()) {
                                        this.player.cacheService.setCacheState(trackHash, CacheState.PAUSED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Nothing is done in this branch, so changed stays false.
            if (this.player.playlist != null) {
                AudioCacheService cacheService = this.player.cacheService;
            }
        }

        // The raw AsyncTask passes results as Object, so the flag is boxed here and cast back in
        // onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean changed = (Boolean) result;
        // A task cancelled after doInBackground returned still skips the redraw.
        if (!this.isCancelled() && changed) {
            // The cast to BaseAdapter gives access to notifyDataSetChanged, which makes the list
            // redraw its rows from the updated cache states.
            final BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
