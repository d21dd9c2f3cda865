/*
 * Reconciles the cache record of each playlist item with storage and with the audio service on a
 * background thread, then redraws the list if anything changed. doInBackground walks the playlist
 * and clears the cached flag of items whose file no longer checks as cached. When an audio service
 * is attached, it also starts queued downloads, stops stale PLAYING or STREAMING states and marks
 * the service's current track as playing, streaming or paused. It returns a Boolean that
 * onPostExecute reads on the UI thread. The player field must be set before execute is called.
 */
package com.Garvalix.Fares.Abbad;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {

	/**
	 * Read off the main thread for its playlist and both services, and on the UI thread in
	 * onPostExecute for its list adapter.
	 */
	Audio86968 player;

	//-----------------------------------------------------------------------------
	// Protected Task Methods
	//-----------------------------------------------------------------------------
	@Override
	protected final Object doInBackground(Object[] o) {
		
		// Set whenever a cache flag or cache state is changed, so the adapter redraws; starting a
		// download alone leaves it false.
		boolean update = false;
		
		// Without a playlist or a cache service nothing is reconciled, and the task returns false.
		if (player.playlist != null && player.audioCacheService != null) {
			// Storage state is read once per run, so every item in this pass is judged against the
			// same readable and writable values.
			boolean readable = StorageState.isReadable();
			boolean writable = StorageState.isWritable();
			
			if (player.audioService != null) {
				
				boolean thisPlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
				// When the service plays another playlist, thisPlaylist is false, and the checks
				// below then treat no item here as the current track.
				AudioItem currentItem = thisPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
				
				int size = player.playlist.size();
				
				for (int i = 0; i < size; i++) {
					// Cancellation is checked before each item, so a cancelled run stops partway
					// and the adapter is not refreshed.
					if (this.isCancelled()) {
						break;
					}
					
					AudioItem item = player.playlist.getItem(i);
					
					if (item != null) {
						
						String file = item.getUri();
						boolean thisTrack = item.isSameItem(currentItem);
						
						if (player.audioCacheService.containsItem(file)) {
							CacheItem info = player.audioCacheService.getCacheItem(file);
							
							if (info.isCached()) {
								// When storage is unreadable, every cached item is unmarked.
								boolean isActive = readable && Audio86968.isCached(player, file);
								
								if (!isActive) {
									player.audioCacheService.setCached(file, false);
									update = true;
								}
								
							}
							
							CacheState state = info.getState();
							
							// Downloads start only while storage is writable for queued, cacheable,
							// unsaved items, and do not set update.
							if (writable && state == CacheState.QUEUED) {
								
								if (item.isCacheable() && !item.getType().isLiveStream()) {
									player.audioCacheService.startDownload(item.getUri(), false, false);
								}
								
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								
								// Example: the service plays item 3 of this playlist, and item 5
								// is still recorded as PLAYING; item 5 is set to STOPPED. With
								// another playlist playing, each PLAYING or STREAMING item here is
								// stopped.
								if (!thisPlaylist || !thisTrack) {
									player.audioCacheService.setCacheState(file, CacheState.STOPPED);
									update = true;
								}
								
							} 
						}
						
						// The current track takes its state from the service even without a cache
						// record; a track neither playing nor paused keeps its state.
						if (thisPlaylist && thisTrack) {
							
							if (player.audioService.isPlaying()) {
								
								if (player.audioService.isStreaming()) {
									player.audioCacheService.setCacheState(file, CacheState.STREAMING);
								} else {
									player.audioCacheService.setCacheState(file, CacheState.PLAYING);
								}
								
								update = true;
								
							} else if (player.audioService.isPaused()) {
								player.audioCacheService.setCacheState(file, CacheState.PAUSED);
								update = true;
							}
							
						}
						
					}

				}
				
				
			} else {
				
				// Without an audio service, only stale cached flags are cleared; download and
				// playback states are left alone.
				int size = player.playlist.size();
				
				for (int i = 0; i < size; i++) {
					if (this.isCancelled()) {
						break;
					}
					
					AudioItem item = player.playlist.getItem(i);
					
					if (item != null) {
						
						String file = item.getUri();
						
						if (player.audioCacheService.containsItem(file)) {
							CacheItem info = player.audioCacheService.getCacheItem(file);
							
							if (info.isCached()) {
								boolean isActive = readable && Audio86968.isCached(player, file);
								
								if (!isActive) {
									player.audioCacheService.setCached(file, false);
									update = true;
								}
								
							}
						}
					}

				}

			}
			
		}
		
		// Boxed for onPostExecute, which unboxes it.
		return new Boolean(update);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object o) {
		Boolean update = (Boolean) o;
		
		// The adapter is redrawn only when at least one record changed during this run.
		if (!isCancelled() && update) {
			BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();				
			}
		}
	}

}
