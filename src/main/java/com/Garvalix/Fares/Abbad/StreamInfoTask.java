package com.Garvalix.Fares.Abbad;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * StreamInfoTask - Async task that fetches the Shoutcast v1 status page (/7.html) of the server
 * a live stream comes from, for example http://host:8000/7.html for http://host:8000/stream.
 */
public class StreamInfoTask extends AsyncTask<String, Void, StreamMetadata> implements TrackInfoTask {
    private static final Pattern BODY = Pattern.compile("<body>(.*)</body>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final int TIMEOUT_MS = 10000;

    private MetadataListener listener;

    public StreamInfoTask(final MetadataListener listener) {
        this.listener = listener;
    }

    /**
     * The body holds CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONG TITLE; the split stops at seven
     * fields because the title may hold commas. Any failure gives the empty result.
     */
    private static StreamMetadata fetch(final String streamUri) {
        try {
            final HttpURLConnection connection =
                    (HttpURLConnection) new URL(new URL(streamUri), "/7.html").openConnection();
            // Shoutcast v1 sends the stream itself, not the page, to a non-browser agent.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            final ByteArrayOutputStream page = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                final byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    page.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            final Matcher body = BODY.matcher(page.toString("UTF-8"));
            if (body.find()) {
                final String[] f = body.group(1).split(",", 7);
                if (f.length == 7) {
                    return new StreamMetadata(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()),
                            Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()),
                            Integer.parseInt(f[4].trim()), Integer.parseInt(f[5].trim()), f[6]);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return StreamMetadata.empty();
    }

    @Override
    protected final StreamMetadata doInBackground(final String... params) {
        return fetch(params[0]);
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(final StreamMetadata result) {
        if (!this.isCancelled() && this.listener != null) {
            this.listener.onMetadataReceived(result);
        }
    }
}
