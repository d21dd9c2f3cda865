/*
 * On a background thread, walks the Audio86980 playlist and brings each item's cache record into
 * line with storage and with the player. It returns true when any record changed. With an audio
 * service it clears stale cached flags, starts queued downloads, stops records the player has
 * left, and marks the player's current item. Without one it only clears stale cached flags.
 * onPostExecute then refreshes the list adapter on the UI thread, but only for a run that changed
 * something and was not cancelled.
 */
package com.Garvalix.Fares.Abbad;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask {
        /**
         * The caller sets this before execute, because there is no constructor and doInBackground
         * dereferences it at once.
         */
        Audio86980 audio;
        @Override
        protected final Object doInBackground(final Object[] values) {
            final boolean changed;
            // With no playlist or no cache service, nothing is examined and the result is false.
            if (audio.playlist != null && audio.audioCacheService != null) {
                // Storage state is read once per run, so every item is judged against the same
                // state.
                final boolean readable = StorageState.isReadable();
                final boolean writable = StorageState
                        .isWritable();
                boolean didChange = false;
                if (audio.audioService != null) {
                    final Playlist current = audio.audioService.getPlaylist();
                    // contains is true only when the service is playing this screen's playlist;
                    // when it is false, playerItem is AudioItem.empty() and the marking step below
                    // is skipped, since that step also needs contains.
                    final boolean contains = audio.playlist.isSamePlaylist(current);
                    final AudioItem playerItem = (contains ? audio.audioService
                            .getCurrentItem() : AudioItem.empty());
                    final int size = audio.playlist.size();
                    // Cancellation is checked before each item, so a cancel stops the loop between
                    // items; records already changed stay changed.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        final AudioItem item = audio.playlist.getItem(i);
                        if (item != null) {
                            final String url = item.getUri();
                            // itemMatch is computed even for items without a cache record, because
                            // the marking step below uses it as well.
                            final boolean itemMatch = item
                                    .isSameItem(playerItem);
                            if (audio.audioCacheService.containsItem(url)) {
                                final CacheItem cacheItem = audio.audioCacheService
                                        .getCacheItem(url);

                                // The cached flag is cleared unless storage is readable and this
                                // url is playing, so unreadable storage clears every cached flag.
                                if (cacheItem.isCached()) {
                                    final boolean playing = (readable && Audio86980.isCached(
                                            audio, url));
                                    if (!playing) {
                                        audio.audioCacheService.setCached(url,
                                                false);
                                        didChange = true;
                                    }
                                }
                                final CacheState state = cacheItem.getState();
                                // A queued item stays queued while storage is not writable,
                                // because the else branch only handles PLAYING and STREAMING.
                                if (writable
                                        && state == CacheState.QUEUED) {
                                    // Only cacheable, non-live-stream items start downloading;
                                    // other queued items stay QUEUED. Starting a download does not
                                    // set didChange, so it alone does not refresh the adapter.
                                    if (item.isCacheable()
                                            && !item.getType()
                                                    .isLiveStream()) {
                                        audio.audioCacheService.startDownload(
                                                item.getUri(), false, false);
                                    }
                                } else if (state == CacheState.PLAYING
                                        || state == CacheState.STREAMING) {
                                    // Example: the player moved from item 2 to item 3 of this
                                    // playlist, so item 2's PLAYING record becomes STOPPED here
                                    // and item 3 is marked in the step below.
                                    if (!contains || !itemMatch) {
                                        audio.audioCacheService.setCacheState(
                                                url, CacheState.STOPPED);
                                        didChange = true;
                                    }
                                }
                            }
                            // mark the current track as streaming, playing or
                            // paused
                            if (contains && itemMatch) {
                                // This runs whether or not the cache service has a record for the
                                // url. didChange is set even if the state was already the same, so
                                // while a track plays every run reports a change.
                                if (audio.audioService.isPlaying()) {
                                    if (audio.audioService.isStreaming()) {
                                        audio.audioCacheService.setCacheState(
                                                url, CacheState.STREAMING);
                                        didChange = true;
                                    } else {
                                        audio.audioCacheService.setCacheState(
                                                url, CacheState.PLAYING);
                                        didChange = true;
                                    }
                                } else if (audio.audioService.isPaused()) {
                                    audio.audioCacheService.setCacheState(url,
                                            CacheState.PAUSED);
                                    didChange = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service, queued, playing and streaming states are left
                    // alone; only stale cached flags are cleared.
                    final int size2 = audio.playlist.size();
                    for (int j = 0; j < size2 && !isCancelled(); j++) {
                        final AudioItem item2 = audio.playlist.getItem(j);
                        if (item2 != null) {
                            final String url2 = item2.getUri();
                            if (audio.audioCacheService.containsItem(url2)
                                    && audio.audioCacheService.getCacheItem(
                                            url2).isCached()) {
                                final boolean playing2 = (readable && Audio86980.isCached(
                                        audio, url2));
                                if (!playing2) {
                                    audio.audioCacheService.setCached(url2,
                                            false);
                                    didChange = true;
                                }
                            }
                        }
                    }
                }
                changed = didChange;
            } else {
                if (audio.playlist != null) {
                    AudioCacheService audioCacheService = audio.audioCacheService;
                }
                changed = false;
            }
            // The result is boxed because the raw AsyncTask signature returns Object.
            return new Boolean(changed);
        }
        @Override
        protected final void onCancelled() {
        }
        @Override
        protected final void onPostExecute(final Object result) {
            // Both paths of doInBackground return a Boolean, so this cast holds.
            final Boolean changed = (Boolean) result;
            if (!isCancelled()) {
                if (changed) {
                    // notifyDataSetChanged makes the list redraw its rows with the updated cache
                    // states.
                    final BaseAdapter adapter = (BaseAdapter) audio
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
