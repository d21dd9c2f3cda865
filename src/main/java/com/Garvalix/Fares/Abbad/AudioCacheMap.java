/*
 * Holds the download cache items in a HashMap keyed by track URI. Setters create a missing item
 * before writing, while getters never add one. Only changes of state or the cached flag reach the
 * listener. The cache file and a Parcel both carry the map as one JSON object whose values are
 * each item's JSON, and fromJson rebuilds it.
 */
package com.Garvalix.Fares.Abbad;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The download cache's items keyed by the track URI. The setters create an item on demand. It travels in intents
 * as a Parcelable and is stored in the cache file, both as JSON.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
	public static final AudioCacheMap EMPTY = new AudioCacheMap();
	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	/**
	 * Not part of the JSON, so a map read from a file or a Parcel starts with no listener.
	 */
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * A setter on an unknown key inserts a new CacheItem here, so containsItem is true for that
	 * key afterwards.
	 */
	private CacheItem item(String key) {
		CacheItem item = items.get(key);
		if (item == null) items.put(key, item = new CacheItem());
		return item;
	}

	/**
	 * Callers must have called item(key) first, because items.get(key) is read without a null
	 * check.
	 */
	private void changed(String key) {
		if (listener != null) listener.onCacheStateChanged(key, items.get(key).state);
	}

	@Override
	public CacheItem getCacheItem(String key) {
		// An unknown key gets CacheItem.empty() and is not inserted, so reads never grow the map.
		CacheItem item = items.get(key);
		return (item != null ? item : CacheItem.empty());
	}
	@Override
	public String getCacheDirectory() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.Garvalix.Fares.Abbad/cache").getPath();
	}
	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}
	@Override
	public void setProgress(String key, int progress) {
		// Progress and file path changes are stored silently; the listener is not told.
		item(key).progress = progress;
	}
	@Override
	public void setProgressState(String key, int progress, CacheState state) {
		item(key).progress = progress;
		// Progress is written before the state change, so the listener already sees the new
		// progress.
		setCacheState(key, state);
	}
	@Override
	public void setCacheState(String key, CacheState state) {
		item(key).state = state;
		changed(key);
	}
	@Override
	public void setFilePath(String key, String file) {
		item(key).filePath = file;
	}
	@Override
	public void setCached(String key, boolean cached) {
		item(key).cached = cached;
		changed(key);
	}
	@Override
	public boolean containsItem(String key) {
		return items.containsKey(key);
	}
	@Override
	public boolean isDownloaded(String key) {
		return getCacheItem(key).cached;
	}
	@Override
	public CacheState getStatus(String key) {
		return getCacheItem(key).state;
	}
	@Override
	public String getFilePath(String key) {
		return getCacheItem(key).filePath;
	}
	@Override
	public String getItemValue(String key) {
		// An unknown key gives "" rather than the JSON of an empty item.
		return (containsItem(key) ? items.get(key).toJson().toString() : "");
	}
	/** A unique name in the cache directory, keeping the URI's file extension so players know the format. */
	@Override
	public String createTempPath(String from) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(from);
		// A URI ending in track.mp3 gives a random UUID plus ".mp3"; when no extension is found,
		// the name is the UUID alone.
		String name = UUID.randomUUID() + (extension.length() > 0 ? "." + extension : "");
		return new File(getCacheDirectory(), name).getPath();
	}

	String toJson() {
		HashMap<String, JSONObject> json = new HashMap<String, JSONObject>();
		// Entries come from a HashMap, so the key order in the saved text is not fixed.
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) json.put(entry.getKey(), entry.getValue().toJson());
		return new JSONObject(json).toString();
	}

	static AudioCacheMap fromJson(String text) throws JSONException {
		AudioCacheMap map = new AudioCacheMap();
		JSONObject json = new JSONObject(text);
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			// Items are put straight into the map, so the listener is not called, and a value that
			// is not a JSON object throws JSONException.
			map.items.put(key, CacheItem.fromJson(json.getJSONObject(key)));
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toJson());
	}
	public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			try {
				return fromJson(in.readString());
			} catch (JSONException e) {
				// createFromParcel cannot throw a checked exception, so malformed JSON in a Parcel
				// becomes an IllegalArgumentException.
				throw new IllegalArgumentException(e);
			}
		}
		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
