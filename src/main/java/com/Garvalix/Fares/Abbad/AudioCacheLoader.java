package com.Garvalix.Fares.Abbad;

import android.app.IntentService;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * Reads the AudioCacheMap from the app's private file FILENAME and broadcasts LOADED with it in AUDIO_CACHE (a
 * missing file loads as an empty map), or ERROR when the file cannot be read; both carry FILENAME.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FILENAME");
		Intent broadcastIntent = new Intent("com.Garvalix.Fares.Abbad.AudioCacheLoader.broadcast.LOADED");
		try {
			AudioCacheMap cache = new AudioCacheMap();
			if (getFileStreamPath(filename).exists()) {
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				InputStream in = openFileInput(filename);
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) text.write(buffer, 0, n);
				} finally {
					in.close();
				}
				cache = AudioCacheMap.fromJson(text.toString("UTF-8"));
			}
			broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.AUDIO_CACHE", cache);
		} catch (IOException | JSONException e) {
			broadcastIntent.setAction("com.Garvalix.Fares.Abbad.AudioCacheLoader.broadcast.ERROR");
		}
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FILENAME", filename);
		sendBroadcast(broadcastIntent);
	}
}
