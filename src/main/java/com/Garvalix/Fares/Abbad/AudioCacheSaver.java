package com.Garvalix.Fares.Abbad;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the AudioCacheMap of the AUDIO_CACHE extra to the app's private file FILENAME and broadcasts SAVED, or
 * ERROR when it cannot be written; both carry FILENAME.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.Garvalix.Fares.Abbad.extra.AUDIO_CACHE");
		String result = "SAVED";
		try {
			OutputStream out = openFileOutput(filename, MODE_PRIVATE);
			try {
				out.write(cache.toJson().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			result = "ERROR";
		}
		Intent broadcastIntent = new Intent("com.Garvalix.Fares.Abbad.AudioCacheSaver.broadcast." + result);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FILENAME", filename);
		sendBroadcast(broadcastIntent);
	}
}
