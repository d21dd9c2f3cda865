package com.Garvalix.Fares.Abbad;

/**
 * State of a cache item. Its name() travels in the STATUS extra. A download goes QUEUED, DOWNLOADING, then
 * DOWNLOADED, CANCELLED or ERROR; READY is a file that is there and idle. PLAYING, STREAMING, PAUSED and STOPPED
 * mirror the player on the item.
 */
public enum CacheState {
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
