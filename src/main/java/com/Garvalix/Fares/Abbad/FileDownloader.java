/*
 * Each non-cancel start puts a Download thread into a map keyed by FROM_URI and starts it. The
 * thread copies the HTTP body into the file and sends the outcome broadcast. It then posts back to
 * the main thread to drop its map entry and to stop the service once no download is left. CANCEL
 * looks up the same key and asks that thread to stop.
 */
package com.Garvalix.Fares.Abbad;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Downloads FROM_URI to TO_PATH by HTTP GET with the ACCEPT_HEADER as Accept, each download on a thread of its
 * own. An answer whose MIME type is in UNACCEPTABLE_MIME_TYPES (an HTML page is not audio) is refused. The action
 * CANCEL with FROM_URI stops that download at once. Broadcasts DOWNLOADING (FROM_URI, TO_PATH), then DOWNLOADED
 * (FROM_URI, TO_PATH, AUTOPLAY), CANCELLED (FROM_URI) or ERROR (FROM_URI, ERROR_MESSAGE); a file that is not
 * DOWNLOADED is deleted.
 */
public class FileDownloader extends Service {
	/**
	 * Map cleanup is posted here so the unsynchronized downloads map is touched only on the main
	 * thread, like in onStartCommand.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<String, Download> downloads = new HashMap<String, Download>();
	/**
	 * stopSelf(lastStartId) stops the service only if no newer start arrived in between.
	 */
	private int lastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		String from = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI");
		if ("com.Garvalix.Fares.Abbad.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			Download download = downloads.get(from);
			// A CANCEL for an unknown URI with nothing running still stops the service, so it does
			// not linger.
			if (download != null) download.cancel();
			else if (downloads.isEmpty()) stopSelf(startId);
		} else {
			Download download = new Download(intent);
			// A second start for the same URI replaces the entry; the older thread keeps running.
			downloads.put(from, download);
			download.start();
		}
		return START_NOT_STICKY;
	}

	private Intent broadcast(String name, String from) {
		Intent broadcastIntent = new Intent("com.Garvalix.Fares.Abbad.FileDownloader.broadcast." + name);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		return broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", from);
	}

	private final class Download extends Thread {
		private final Intent intent;
		private volatile boolean cancelled;
		private volatile HttpURLConnection connection;

		Download(Intent intent) {
			this.intent = intent;
		}

		void cancel() {
			cancelled = true;
			// Disconnecting breaks a blocked read, which the copy loop's flag check alone could
			// not end.
			HttpURLConnection c = connection;
			if (c != null) c.disconnect();
		}

		@Override
		public void run() {
			final String from = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI");
			String to = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.TO_PATH");
			sendBroadcast(broadcast("DOWNLOADING", from).putExtra("com.Garvalix.Fares.Abbad.extra.TO_PATH", to));
			boolean done = false;
			String error = null;
			try {
				connection = (HttpURLConnection) new URL(from).openConnection();
				connection.setRequestProperty("Accept", intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ACCEPT_HEADER"));
				// Integer division keeps only the status class, so 404 gives 4 and throws "HTTP
				// 404".
				if (connection.getResponseCode() / 100 != 2) throw new IOException("HTTP " + connection.getResponseCode());
				String type = connection.getContentType();
				ArrayList<String> refused = intent.getStringArrayListExtra("com.Garvalix.Fares.Abbad.extra.UNACCEPTABLE_MIME_TYPES");
				// "text/html; charset=UTF-8" is cut at the semicolon and lower-cased to
				// "text/html" before the lookup.
				if (type != null && refused != null && refused.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
					throw new IOException("Unacceptable MIME type " + type);
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(to);
				try {
					byte[] buffer = new byte[8192];
					// A read cut by cancel() throws IOException, but cancelled is already true, so
					// the result is still CANCELLED.
					for (int n; !cancelled && (n = in.read(buffer)) != -1;) out.write(buffer, 0, n);
				} finally {
					out.close();
					in.close();
				}
				done = !cancelled;
			} catch (IOException e) {
				error = e.getMessage();
			} finally {
				if (connection != null) connection.disconnect();
			}
			Intent result;
			if (done) {
				result = broadcast("DOWNLOADED", from).putExtra("com.Garvalix.Fares.Abbad.extra.TO_PATH", to)
						.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", intent.getBooleanExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false));
			} else {
				// Any partial file is removed on cancel or error.
				new File(to).delete();
				result = cancelled ? broadcast("CANCELLED", from)
						: broadcast("ERROR", from).putExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE", error);
			}
			sendBroadcast(result);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Removes the entry only if a newer download for this URI has not replaced it.
					if (downloads.get(from) == Download.this) downloads.remove(from);
					if (downloads.isEmpty()) stopSelf(lastStartId);
				}
			});
		}
	}
}
