/*
 * Reads tag metadata from an asset file descriptor on a background thread using
 * MediaMetadataRetriever. It hands the resulting TrackInfo to a listener on the main thread unless
 * the task was cancelled, and falls back to an empty TrackInfo when the descriptor is null or
 * extraction fails.
 */
package com.Garvalix.Fares.Abbad;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * MetadataLoadTask - Async task to load metadata from a file.
 */
public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Integer, TrackInfo>
        implements TrackInfoTask {
    private TrackInfoListener listener;

    public MetadataLoadTask(final TrackInfoListener callback) {
        this.listener = callback;
    }

    private static TrackInfo extractMetadata(final AssetFileDescriptor... descriptors) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Only the first descriptor is read, through its file descriptor, start offset and length.
        // A null first descriptor skips extraction and ends at TrackInfo.empty().
        if (descriptors[0] != null) {
            try {
                retriever.setDataSource(descriptors[0].getFileDescriptor(),
                        descriptors[0].getStartOffset(), descriptors[0].getLength());
                // The artist is read from a second key when the first returns null. Any tag
                // missing from the file reaches the builder as null.
                return new MetadataBuilder()
                        .setTitle(retriever.extractMetadata(7))
                        .setArtist(retriever.extractMetadata(2) != null
                                ? retriever.extractMetadata(2)
                                : retriever.extractMetadata(13))
                        .setAlbum(retriever.extractMetadata(1))
                        .setYear(retriever.extractMetadata(8))
                        .setDuration(retriever.extractMetadata(9))
                        .setGenre(retriever.extractMetadata(6))
                        .build();
            } catch (final IllegalArgumentException e) {
                // IllegalArgumentException is a RuntimeException, so this catch must stay before
                // the broader one below or the code would not compile. Both catches print the
                // trace and fall through to the empty result.
                e.printStackTrace();
            } catch (final RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on every caught exception, after the built result is ready
                // to return. Since API 29 release() declares IOException.
                try {
                    retriever.release();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This is reached when the descriptor is null or any extraction step threw.
        return TrackInfo.empty();
    }

    @Override
    protected final TrackInfo doInBackground(final AssetFileDescriptor... params) {
        return extractMetadata(params);
    }

    @Override
    protected final void onCancelled() {
        // onPostExecute also checks isCancelled; dropping the reference here lets the listener be
        // released once the task is cancelled.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(final TrackInfo result) {
        // The result is delivered only when the task was not cancelled and a listener is still
        // set.
        if (!this.isCancelled() && this.listener != null) {
            this.listener.onTrackInfo(result);
        }
    }
}
