package com.Garvalix.Fares.Abbad;

import android.os.AsyncTask;

import java.io.File;

/** Deletes the given files in the background, then runs onDone on the UI thread. */
final class DeleteTask extends AsyncTask<String, Void, Void> {
	private final Runnable onDone;

	DeleteTask(Runnable onDone) {
		this.onDone = onDone;
	}

	@Override
	protected Void doInBackground(String... files) {
		for (String file : files) new File(file).delete();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		onDone.run();
	}
}
