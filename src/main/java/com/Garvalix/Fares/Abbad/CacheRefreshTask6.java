/*
 * Reconciles the cache records of the playlist items with storage and with the player service on a
 * background thread, then redraws the list if anything changed. The activity field must be
 * assigned before execute, because the constructor leaves it null and both doInBackground and
 * onPostExecute read through it. When audioService is null, only the cached flags are checked.
 * When it is set, play states are also reset or updated for the current item. The Boolean result
 * decides in onPostExecute whether the adapter is notified.
 */
package com.Garvalix.Fares.Abbad;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6 extends AsyncTask {

    /**
     * Shared with the activity that runs this task; every field the task reads, such as playlist,
     * audioService and audioCacheService, is read through it.
     */
    Audio86982 activity;

    CacheRefreshTask6() {
    }

    // Brings the cache states of the playlist items in line with the player; returns whether the list must be redrawn.
    final protected Object doInBackground(Object[] params) {
        // Set by any cache record change made below and returned as the task's result; starting a
        // download does not set it.
        boolean refreshNeeded = false;
        // With no playlist or no cache service the scan is skipped and the result stays false.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }
        } else {
            // Storage state is read once per run, so every item is judged against the same state.
            boolean readable = StorageState.isReadable();
            boolean writable = StorageState.isWritable();
            boolean hasStateChange;
            int numItems;
            if (this.activity.audioService != null) {
                // hasStateChange picks the item treated as current below: audioService.z() when
                // true, AudioItem.a() when false. It also gates the STREAMING, PLAYING and PAUSED
                // updates.
                hasStateChange = this.activity.playlist.b(this.activity.audioService.t());
                AudioItem currentTrack = hasStateChange ? this.activity.audioService.z() : AudioItem.a();
                numItems = this.activity.playlist.c();
                for (int i = 0; i < numItems; i++) {
                    // Checked before each item, so a cancel stops the scan between items.
                    // AsyncTask then calls the empty onCancelled instead of onPostExecute, so no
                    // redraw happens.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem track = this.activity.playlist.b(i);
                    // Null entries are skipped.
                    if (track != null) {
                        String url = track.b();
                        boolean isPlayingTrack = track.a(currentTrack);
                        if (this.activity.audioCacheService.containsItem(url)) {
                            CacheItem cached = this.activity.audioCacheService.getCacheItem(url);
                            // The cached flag is cleared when storage is unreadable or when this
                            // url's cache file is missing.
                            if (cached.c() && (!readable || !this.activity.isTrackCached(url))) {
                                this.activity.audioCacheService.setCached(url, false);
                                refreshNeeded = true;
                            }
                            CacheState state = cached.b();
                            // A QUEUED item starts downloading only while storage is writable.
                            // Otherwise it stays QUEUED.
                            if (writable && state == CacheState.QUEUED) {
                                // Both track checks must pass before a download starts; otherwise
                                // the record stays QUEUED.
                                if (track.l() && !track.e().b()) {
                                    this.activity.audioCacheService.startDownload(track.b(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!hasStateChange || !isPlayingTrack)) {
                                // A record left in PLAYING or STREAMING becomes STOPPED unless
                                // hasStateChange holds and this is the current item. For example,
                                // the item that was current before another track is selected drops
                                // to STOPPED.
                                this.activity.audioCacheService.setCacheState(url, CacheState.STOPPED);
                                refreshNeeded = true;
                            }
                        }
                        // Runs even when the url has no cache record, and after the reset above.
                        // The current item ends as STREAMING or PLAYING when B() is true, as
                        // PAUSED when only C() is true, and otherwise keeps its state.
                        if (hasStateChange && isPlayingTrack) {
                            if (this.activity.audioService.B()) {
                                if (this.activity.audioService.F()) {
                                    this.activity.audioCacheService.setCacheState(url, CacheState.STREAMING);
                                } else {
                                    this.activity.audioCacheService.setCacheState(url, CacheState.PLAYING);
                                }
                                refreshNeeded = true;
                            } else if (this.activity.audioService.C()) {
                                this.activity.audioCacheService.setCacheState(url, CacheState.PAUSED);
                                refreshNeeded = true;
                            }
                        }
                    }
                }
            } else {
                // Same flag check as above, but play states are left untouched because there is no
                // player service to compare with.
                numItems = this.activity.playlist.c();
                for (int i = 0; i < numItems; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem track = this.activity.playlist.b(i);
                    if (track != null) {
                        String url = track.b();
                        if (this.activity.audioCacheService.containsItem(url)) {
                            CacheItem cached = this.activity.audioCacheService.getCacheItem(url);
                            if (cached.c() && (!readable || !this.activity.isTrackCached(url))) {
                                this.activity.audioCacheService.setCached(url, false);
                                refreshNeeded = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed because the raw AsyncTask passes the result as Object; onPostExecute casts it
        // back.
        return new Boolean(refreshNeeded);
    }

    final protected void onCancelled() {
    }

    final protected void onPostExecute(Object result) {
        // Redraws only after a run that finished without cancel and changed at least one record.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter currentAdapter = (BaseAdapter) this.activity.getListAdapter();
            // With no adapter attached there is nothing to redraw.
            if (currentAdapter != null) {
                currentAdapter.notifyDataSetChanged();
            }
        }
    }
}
