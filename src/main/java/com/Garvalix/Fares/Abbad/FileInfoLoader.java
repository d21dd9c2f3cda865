/*
 * Reads the tags of one URI off the UI thread and hands the resulting TrackInfo to the listener on
 * the UI thread. A cancelled task drops its listener and delivers nothing. Any failure to read
 * yields TrackInfo.empty() instead of an exception.
 */
package com.Garvalix.Fares.Abbad;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * FileInfoLoader - Async task that reads the tags of a local file or an http(s) URL, for items
 * that are neither assets nor live streams.
 */
public class FileInfoLoader extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask {
    /**
     * Set to null by onCancelled, so a cancelled task cannot call back.
     */
    private TrackInfoListener listener;

    public FileInfoLoader(final TrackInfoListener listener) {
        this.listener = listener;
    }

    /** The same keys and artist fallback as MetadataLoadTask; any failure gives the empty result. */
    private static TrackInfo extractMetadata(final String uri) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An http(s) address takes the overload with a header map, here empty; any other
            // string is opened as a local path.
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            return new MetadataBuilder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                            ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                            : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (final RuntimeException e) {
            // A source that cannot be read throws a RuntimeException here and falls through to the
            // empty result.
            e.printStackTrace();
        } finally {
            // release(), not close(): close() exists only from API 29 on.
            try {
                // Runs after the successful return as well, so the retriever is freed on both
                // paths.
                retriever.release();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final TrackInfo doInBackground(final String... params) {
        // Only the first parameter is read.
        return extractMetadata(params[0]);
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(final TrackInfo result) {
        // Delivers nothing if the task was cancelled after loading finished.
        if (!this.isCancelled() && this.listener != null) {
            this.listener.onTrackInfo(result);
        }
    }
}
