/*
 * Walks the Audio86982 screen's playlist off the UI thread and brings each item's
 * AudioCacheService entry into line with storage and the player. Cached flags are dropped when
 * storage is unreadable or the screen reports the track as not cached. With a player bound, queued
 * entries start downloading when storage is writable, and stale PLAYING or STREAMING entries are
 * set to STOPPED. The current item is marked STREAMING, PLAYING or PAUSED. A Boolean reports
 * whether any entry changed, and onPostExecute redraws the list only then.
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
final class PlaylistCacheSyncTask extends AsyncTask {
	/**
	 * Must be set before execute. doInBackground reads it without a null check.
	 */
	Audio86982 audioActivity;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		// Without a playlist or a cache service there is nothing to reconcile, so no change is
		// reported.
		if (audioActivity.playlist == null || audioActivity.audioCacheService == null) {
			return new Boolean(false);
		}
		boolean hasChanges = false;
		// Storage state is read once, so every item in this pass is judged against the same
		// readable and writable flags.
		boolean readable = StorageState.isReadable();
		boolean writable = StorageState.isWritable();
		
		if (audioActivity.audioService != null) {
			boolean isSamePlaylist = audioActivity.playlist.isSamePlaylist(audioActivity.audioService.getPlaylist());
			// When the service holds another list, every later use of isCurrent is paired with
			// isSamePlaylist, so the empty item never makes an entry current.
			AudioItem currentItem = isSamePlaylist ? audioActivity.audioService.getCurrentItem() : AudioItem.empty();
			int playlistSize = audioActivity.playlist.size();
			for (int i = 0; i < playlistSize; i++) {
				if (isCancelled()) {
					break;
				}
				AudioItem item = audioActivity.playlist.getItem(i);
				if (item != null) {
					String key = item.getUri();
					boolean isCurrent = item.isSameItem(currentItem);
					if (audioActivity.audioCacheService.containsItem(key)) {
						CacheItem cacheItem = audioActivity.audioCacheService.getCacheItem(key);
						if (cacheItem.isCached()) {
							// If storage is unreadable, every cached flag is cleared; if readable,
							// only those whose cache is not in use.
							if (!readable || !audioActivity.isTrackCached(key)) {
								audioActivity.audioCacheService.setCached(key, false);
								hasChanges = true;
							}
						}
						CacheState state = cacheItem.getState();
						// A queued item that is not cacheable or is a live stream stays QUEUED.
						// Starting a download is not counted as a change.
						if (writable && state == CacheState.QUEUED) {
							if (item.isCacheable() && !item.getType().isLiveStream()) {
								audioActivity.audioCacheService.startDownload(item.getUri(), false, false);
							}
						} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isSamePlaylist || !isCurrent)) {
							audioActivity.audioCacheService.setCacheState(key, CacheState.STOPPED);
							hasChanges = true;
						}
					}
					// This sits outside the containsItem check, so the current item's state is set
					// even without an entry. A player that is neither playing nor paused leaves
					// the state unchanged.
					if (isSamePlaylist && isCurrent) {
						if (audioActivity.audioService.isPlaying()) {
							if (audioActivity.audioService.isStreaming()) {
								audioActivity.audioCacheService.setCacheState(key, CacheState.STREAMING);
								hasChanges = true;
							} else {
								audioActivity.audioCacheService.setCacheState(key, CacheState.PLAYING);
								hasChanges = true;
							}
						} else if (audioActivity.audioService.isPaused()) {
							audioActivity.audioCacheService.setCacheState(key, CacheState.PAUSED);
							hasChanges = true;
						}
					}
				}
			}
		} else {
			// With no player bound, only cached flags are checked. No downloads start and no
			// playback states change.
			int playlistSize = audioActivity.playlist.size();
			for (int i = 0; i < playlistSize; i++) {
				if (isCancelled()) {
					break;
				}
				AudioItem item = audioActivity.playlist.getItem(i);
				if (item != null) {
					String key = item.getUri();
					if (audioActivity.audioCacheService.containsItem(key)) {
						CacheItem cacheItem = audioActivity.audioCacheService.getCacheItem(key);
						if (cacheItem.isCached() && (!readable || !audioActivity.isTrackCached(key))) {
							audioActivity.audioCacheService.setCached(key, false);
							hasChanges = true;
						}
					}
				}
			}
		}
		return new Boolean(hasChanges);
	}
	@Override
	protected final void onCancelled() {
		
	}
	@Override
	protected final void onPostExecute(Object result) {
		Boolean hasChanges = (Boolean)result;
		// The adapter is redrawn only when some entry changed, so passes that found nothing cost
		// no refresh.
		if (!isCancelled() && hasChanges.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter)audioActivity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
