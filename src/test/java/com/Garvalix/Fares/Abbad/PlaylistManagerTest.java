/*
 * Drives Audio86961_PlaylistManager as an IntentService with LOAD and EXPAND intents, and checks
 * the static status, the last broadcast and the static playlist it leaves. Before each test a
 * local HttpServer on a free port serves an M3U, and the JVM-wide ProxySelector is pointed at it,
 * so requests for the arrays' localhost:8000 URL reach it. The static playlist is reset to a known
 * one at the same time, because the manager keeps it across tests. The After step stops the server
 * and restores the saved selector. Tests run handleIntent or onHandleIntent synchronously on the
 * test thread, while the server answers on its own thread.
 */
package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

/** Audio86961_PlaylistManager driven through its own intents, as the host runs an IntentService. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix for actions and broadcasts; extra names use the different prefix below, without the
     * Audio86961 segment.
     */
    static final String PM = "com.Garvalix.Fares.Abbad.Audio86961.PlaylistManager.";
    static final String X = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.";
    Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    /**
     * Saved so that stop can restore the JVM-wide default.
     */
    ProxySelector proxies = ProxySelector.getDefault();
    Audio86961_PlaylistManager manager; // set while the M3U is served, to cancel mid-expansion

    @Before
    public void serveM3u() throws Exception {
        // The resource arrays name http://localhost:8000/station.m3u; a proxy setting points it at this
        // server, so that a stream server already on port 8000 stays untouched
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ProxySelector.setDefault(ProxySelector.of(server.getAddress()));
        server.createContext("/station.m3u", ex -> {
            // When a test has set manager, the request itself sends CANCEL, so the cancel arrives
            // while the M3U is being read.
            if (manager != null) manager.onStartCommand(new Intent(PM + "action.CANCEL"), 0, 2);
            byte[] b = "#EXTM3U\n#EXTINF:-1,Radio\nhttp://localhost:8000/stream\n#EXTINF:5,Song\nsong.mp3\n".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        // A known starting playlist; cancelEndsCancelled checks that it survives a cancelled
        // expansion.
        Audio86961_PlaylistManager.setPlaylist(new PlaylistExpander(app).setId("Audio86961/playlist_515310_530702_86961")
                .setSource(PlaylistSource.AUTOMATIC).setOwner("com.Garvalix.Fares.Abbad.Audio86961").build());
    }

    @After
    public void stop() {
        server.stop(0);
        ProxySelector.setDefault(proxies);
    }

    /**
     * Creates the service without handling the intent; callers run handleIntent. maxAge is in
     * milliseconds: 86400000 is one day.
     */
    IntentServiceController<Audio86961_PlaylistManager> run(String action, String file, long maxAge) {
        Intent i = new Intent(PM + "action." + action).putExtra(X + "FILENAME", file)
                .putExtra(X + "MAX_AGE_MILLISECS", maxAge)
                .putExtra(X + "FILES_RES_ID", R.array.Audio86961_track_files)
                .putExtra(X + "TITLES_RES_ID", R.array.Audio86961_track_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Audio86961_track_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.Audio86961_track_types)
                .putExtra(X + "SAVE_AFTER_EXPANDING", true);
        return Robolectric.buildIntentService(Audio86961_PlaylistManager.class, i).create();
    }

    PlaylistStatus status() {
        return Audio86961_PlaylistManager.getStatus(app);
    }

    Intent lastBroadcast() {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        // Assumes at least one broadcast; each test's action has sent one before this is called.
        return all.get(all.size() - 1);
    }

    @Test
    public void loadOfMissingFileIsNotFound() {
        run("LOAD", "missing.json", 86400000).handleIntent();
        assertEquals(PlaylistStatus.NOT_FOUND, status());
        assertEquals(PM + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(X + "STATUS"));
    }

    @Test
    public void loadOfAFileThatIsNoPlaylistIsAnError() throws Exception {
        Files.write(new File(app.getFilesDir(), "p.json").toPath(), "no playlist".getBytes());
        run("LOAD", "p.json", 86400000).handleIntent();
        // The file exists but is not a playlist, so this is ERROR_LOADING rather than NOT_FOUND.
        assertEquals(PlaylistStatus.ERROR_LOADING, status());
        assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(X + "STATUS"));
    }

    @Test
    public void expandSavesAndLoadReadsBackFreshThenStale() throws Exception {
        // The answer comes from the track types and files arrays: true for the Audio86961 arrays,
        // false for the Audio86968 arrays.
        assertTrue(Playlist.isExpandable(app, R.array.Audio86961_track_types, R.array.Audio86961_track_files));
        assertFalse(Playlist.isExpandable(app, R.array.Audio86968_track_types, R.array.Audio86968_track_files));
        run("EXPAND", "p.json", 0).handleIntent();
        assertEquals(PlaylistStatus.SAVED, status());
        assertEquals(PM + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
        Playlist expanded = Audio86961_PlaylistManager.getPlaylist();
        // asset, file and stream from the arrays, then the M3U's two entries in its place
        assertEquals(5, expanded.size());
        assertEquals(TrackType.ASSET, expanded.getItem(0).getType());
        assertEquals("Radio", expanded.getItem(3).getTitle());
        assertTrue(expanded.getItem(3).getType().isLiveStream());
        // The M3U's relative "song.mp3" resolved against the M3U's URL.
        assertEquals("http://localhost:8000/song.mp3", expanded.getItem(4).getUri());
        assertTrue(expanded.getItem(4).isCacheable());

        // Clearing the static playlist means the LOAD below must rebuild it from the saved file.
        Audio86961_PlaylistManager.setPlaylist(null);
        run("LOAD", "p.json", 86400000).handleIntent();
        assertEquals(PlaylistStatus.FRESH, status());
        assertEquals(PM + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
        Playlist loaded = Audio86961_PlaylistManager.getPlaylist();
        // Beyond isSamePlaylist, the loop checks that all five URIs and types survived the save.
        assertTrue(loaded.isSamePlaylist(expanded));
        assertEquals("com.Garvalix.Fares.Abbad.Audio86961", loaded.getOwner());
        for (int i = 0; i < 5; i++) {
            assertEquals(expanded.getItem(i).getUri(), loaded.getItem(i).getUri());
            assertEquals(expanded.getItem(i).getType(), loaded.getItem(i).getType());
        }

        // A file written 25 hours ago is too old for the one-day limit
        File f = new File(app.getFilesDir(), "p.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(f.toPath())));
        // 90000000 ms is 25 hours, above the 86400000 ms (24 h) limit; only the timestamp changes,
        // so the file still parses.
        Files.write(f.toPath(), json.put("timestamp", json.getLong("timestamp") - 90000000L).toString().getBytes());
        run("LOAD", "p.json", 86400000).handleIntent();
        assertEquals(PlaylistStatus.STALE, status());
        assertEquals("STALE", lastBroadcast().getStringExtra(X + "STATUS"));
    }

    @Test
    public void cancelEndsCancelled() {
        // A cancel that arrives while the M3U is read drops the expanded playlist
        Playlist before = Audio86961_PlaylistManager.getPlaylist();
        IntentServiceController<Audio86961_PlaylistManager> c = run("EXPAND", "p.json", 0);
        // Setting manager arms the server handler to send CANCEL during the read.
        manager = c.get();
        c.handleIntent();
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
        assertEquals(PM + "broadcast.ERROR", lastBroadcast().getAction());
        assertEquals(before, Audio86961_PlaylistManager.getPlaylist());
        // A cancelled expansion saves nothing, although SAVE_AFTER_EXPANDING was set.
        assertFalse(new File(app.getFilesDir(), "p.json").exists());

        // The cancelled flag stays set, so a later expansion is reported cancelled, once
        int sent = shadowOf(app).getBroadcastIntents().size();
        // Calls onHandleIntent directly on the same instance, whose cancelled flag is still set.
        manager.onHandleIntent(c.getIntent());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
        assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());

        // and so is a later load
        manager.onHandleIntent(new Intent(PM + "action.LOAD").putExtra(X + "FILENAME", "missing.json"));
        // CANCELLED_LOADING rather than NOT_FOUND, although missing.json does not exist.
        assertEquals(PlaylistStatus.CANCELLED_LOADING, status());
    }
}
