/*
 * Checks that MetadataLoadTask (asset descriptors) and FileInfoLoader (paths and URLs) pass on
 * what MediaMetadataRetriever reports. Robolectric's ShadowMediaMetadataRetriever is stocked with
 * tags or an exception under the exact DataSource each task will open. run waits for the
 * background work, idles the main looper and returns the first delivered TrackInfo. The tag tests
 * expect artist, album and year, and the exception tests expect the shared empty TrackInfo. The
 * URL test stores the artist under the album-artist key only, so it passes only when the loader
 * falls back to that key.
 */
package com.Garvalix.Fares.Abbad;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** MetadataLoadTask (assets) and FileInfoLoader (files and URLs) deliver what MediaMetadataRetriever reports. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoLoadTest {
    /**
     * Every TrackInfo the tasks hand to their callbacks.
     */
    private final List<TrackInfo> got = new ArrayList<>();

    private TrackInfo run(final AsyncTask<?, ?, ?> task) throws Exception {
        // get() waits for the background work; delivery happens on the main looper afterwards.
        task.get(20, SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return got.get(0);
    }

    private AssetFileDescriptor asset() throws Exception {
        // An empty temp file supplies a real descriptor; the 0 and 10 offset and length must match
        // the DataSource keys the tests build.
        File f = File.createTempFile("track", ".mp3");
        return new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 0, 10);
    }

    private static void tags(final DataSource ds, final int artistKey) {
        // The artist goes under the key the caller picks, so one helper serves both the artist and
        // the album-artist case.
        ShadowMediaMetadataRetriever.addMetadata(ds, artistKey, "Band");
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_YEAR, "1999");
    }

    private static void assertTags(final TrackInfo info) {
        assertEquals("Band", info.getArtist());
        assertEquals("Album", info.getAlbum());
        assertEquals("1999", info.getYear());
    }

    @Test
    public void metadataLoadTaskDeliversTheAssetsTags() throws Exception {
        AssetFileDescriptor afd = asset();
        // The key is built from the same descriptor, offset and length that the retriever's
        // setDataSource call receives, or the shadow would report nothing.
        tags(DataSource.toDataSource(afd.getFileDescriptor(), 0, 10), METADATA_KEY_ARTIST);
        assertTags(run(new MetadataLoadTask(got::add).execute(afd)));
    }

    @Test
    public void metadataLoadTaskGivesEmptyWhenTheRetrieverThrows() throws Exception {
        AssetFileDescriptor afd = asset();
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(afd.getFileDescriptor(), 0, 10),
                new IllegalArgumentException());
        assertSame(TrackInfo.empty(), run(new MetadataLoadTask(got::add).execute(afd)));
    }

    @Test
    public void fileInfoLoaderReadsAUrlWithTheAlbumArtistAsFallback() throws Exception {
        String url = "http://localhost:8000/track.mp3";
        // No server runs at this URL; the shadow answers from its table by DataSource key without
        // fetching.
        tags(DataSource.toDataSource(url), METADATA_KEY_ALBUMARTIST);
        assertTags(run(new FileInfoLoader(got::add).execute(url)));
    }

    @Test
    public void fileInfoLoaderGivesEmptyWhenTheRetrieverThrows() throws Exception {
        // The key's path must equal the string passed to execute for the exception to be thrown.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/missing.mp3"),
                new IllegalArgumentException());
        assertSame(TrackInfo.empty(), run(new FileInfoLoader(got::add).execute("/sdcard/missing.mp3")));
    }
}
