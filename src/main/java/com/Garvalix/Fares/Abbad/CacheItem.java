package com.Garvalix.Fares.Abbad;

import java.util.HashMap;

import org.json.JSONObject;

/** One entry of the download cache: its state, whether its file is downloaded, the file and the saved position. */
public class CacheItem {
	private static final CacheItem EMPTY = new CacheItem();
	CacheState state = CacheState.NONE;
	boolean cached;
	String filePath = "";
	int progress;

	/** The shared item for unknown keys; never changed. */
	public static CacheItem empty() {
		return EMPTY;
	}

	public boolean isCached() {
		return cached;
	}

	public CacheState getState() {
		return state;
	}

	JSONObject toJson() {
		HashMap<String, Object> fields = new HashMap<String, Object>();
		fields.put("state", state.name());
		fields.put("cached", cached);
		fields.put("file", filePath);
		fields.put("progress", progress);
		return new JSONObject(fields);
	}

	static CacheItem fromJson(JSONObject json) {
		CacheItem item = new CacheItem();
		item.state = CacheState.valueOf(json.optString("state", "NONE"));
		item.cached = json.optBoolean("cached");
		item.filePath = json.optString("file");
		item.progress = json.optInt("progress");
		return item;
	}
}
