package com.Garvalix.Fares.Abbad;

/**
 * The download cache, keyed by the track URI (the FROM_URI of the download intents). AudioCacheMap holds the
 * items; AudioCacheService delegates to its current map.
 */
public interface AudioCache {
	/** The item, or CacheItem.empty() when the key is unknown. */
	CacheItem getCacheItem(String key);
	String getCacheDirectory();
	/** Told of every change of an item's state or cached flag; null for none. */
	void setListener(CacheListener listener);
	/** Saves the playback position of the item, in ms. */
	void setProgress(String key, int progress);
	void setProgressState(String key, int progress, CacheState state);
	void setCacheState(String key, CacheState state);
	void setFilePath(String key, String file);
	void setCached(String key, boolean cached);
	boolean containsItem(String key);
	/** True when the item's file has been downloaded. */
	boolean isDownloaded(String key);
	/** The item's state, NONE when the key is unknown. */
	CacheState getStatus(String key);
	/** The item's file, "" when the key is unknown. */
	String getFilePath(String key);
	/** The item as stored in the cache file (JSON), "" when the key is unknown. */
	String getItemValue(String key);
	/** A new unique file path in the cache directory for a download of the URI. */
	String createTempPath(String from);
}
