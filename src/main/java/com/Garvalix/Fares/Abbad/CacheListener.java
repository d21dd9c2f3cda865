package com.Garvalix.Fares.Abbad;

/** Told by the cache of each change of an item's state or cached flag. */
public interface CacheListener {
	void onCacheStateChanged(String key, CacheState state);
}
