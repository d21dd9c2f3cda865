package com.Garvalix.Fares.Abbad;

import android.os.Environment;

/** Whether the external storage that holds the download cache can be read or written. */
public final class StorageState {
	private StorageState() {
	}

	public static boolean isReadable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
