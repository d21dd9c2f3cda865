/*
 * Exercises AudioService under Robolectric by sending it start intents and checking its
 * broadcasts, its state getters and the Playlist it was given. setUp creates an AudioCacheService
 * and registers its binder, so that AudioService's bind to that component reaches this instance.
 * It then creates AudioService and hands it a three-track playlist. Intents go through send, which
 * runs onStartCommand and then idles the main looper, so prepare, completion and broadcast
 * callbacks have run before anything is asserted. The test and the service share one playlist
 * object, so the player state and shuffle order the test reads are the ones the service uses.
 */
package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix joined to suffixes such as "extra.TRACK_INDEX" to build action and extra names.
     */
    private static final String P = "com.Garvalix.Fares.Abbad.";
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioCacheService cache;
    private ServiceController<AudioService> controller;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // Lets ShadowMediaPlayer accept any data source with default media info; the completion
        // test relies on these tracks ending within the time it idles.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Without this, the service's bindService would get no binder; with it, setFilePath and
        // setCached on cache are seen by the service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        controller = Robolectric.buildService(AudioService.class).create();
        service = controller.get();
        playlist = build();
        service.setPlaylist(playlist);
        // Runs anything that creation or setPlaylist posted to the main looper before a test
        // begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Playlist build() {
        return new PlaylistExpander("p", "P").addTracks(new String[] {"http://127.0.0.1/a.mp3", "http://127.0.0.1/b.mp3", "http://127.0.0.1/c.mp3"},
                new String[] {"A", "B", "C"}, new String[] {"", "", ""}, new String[] {"file", "file", "file"}).build();
    }

    private void send(Intent intent) {
        // Every command uses flags 0 and the same start id, 1.
        controller.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void command(String action) {
        send(new Intent(action));
    }

    private void play(int index) {
        // The index is sent as an int extra, so play(1) selects the second track, "B".
        send(new Intent(service.getPlayAction()).putExtra(P + "extra.TRACK_INDEX", index));
    }

    /** STATE names and now-playing texts broadcast so far, in order. */
    private List<String> broadcasts() {
        List<String> log = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // When one intent carries both extras, its state is logged ahead of its text.
            if (i.hasExtra(P + "extra.STATE")) log.add(i.getStringExtra(P + "extra.STATE"));
            if (i.hasExtra(P + "extra.NOW_PLAYING_TEXT")) log.add("text " + i.getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
        }
        return log;
    }

    @Test
    public void playBroadcastsPreparingPlayingAndText() {
        play(1);
        assertEquals(Arrays.asList("Preparing", "text B", "Playing"), broadcasts());
        assertTrue(service.isPlaying());
        // b.mp3 is an http URL with no cache entry, so it streams; compare
        // downloadedTrackPlaysFromCachedFile.
        assertTrue(service.isStreaming());
        assertEquals("B", service.getNowPlayingText());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());
    }

    @Test
    public void pauseAndResume() {
        play(1);
        command(service.getPauseAction());
        assertTrue(service.isPaused());
        // After an ad, only the paused track resumes.
        send(new Intent(P + "audio.action.PLAY_IF_PAUSED").putExtra(P + "extra.AUDIO_ITEM", playlist.getItem(0)));
        // Item 0 is not the paused track, so the service stays paused.
        assertTrue(service.isPaused());
        send(new Intent(P + "audio.action.PLAY_IF_PAUSED").putExtra(P + "extra.AUDIO_ITEM", playlist.getItem(1)));
        assertTrue(service.isPlaying());
        command(service.getPauseAction());
        play(1);
        // Playing the paused track resumes it: no second "Preparing" or text follows the last
        // "Paused".
        assertEquals(Arrays.asList("Preparing", "text B", "Playing", "Paused", "Playing", "Paused", "Playing"), broadcasts());
    }

    /**
     * Sends the action and returns the title of the track it led to.
     */
    private String next(String action) {
        command(action);
        return service.getNowPlayingText();
    }

    @Test
    public void nextAndPreviousFollowRepeatAndShuffle() {
        play(2);
        // Before any repeat mode is set, Next on the last track keeps C.
        assertEquals("C", next(service.getNextAction()));
        assertEquals("B", next(service.getPreviousAction()));
        // ONE_TRACK does not hold a manual Next: from B it moves on to C.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        assertEquals("C", next(service.getNextAction()));
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps Next from C to A, and then Previous from A back to C.
        assertEquals("A", next(service.getNextAction()));
        assertEquals("C", next(service.getPreviousAction()));
        playlist.setShuffleMode(ShuffleMode.SHUFFLE);
        playlist.shuffle();
        // A copy that takes over the shuffled order predicts the tracks.
        Playlist copy = build();
        copy.setShuffleMode(ShuffleMode.SHUFFLE);
        copy.setRepeatMode(RepeatMode.ALL_TRACKS);
        copy.hasSameOrder(playlist);
        // The service is on C (index 2) at this point, so both step from the same track.
        copy.setCurrentIndex(2);
        for (int i = 0; i < 3; i++) {
            copy.moveToNext(TrackAdvance.MANUAL);
            assertEquals(copy.getCurrentItem().getTitle(), next(service.getNextAction()));
        }
    }

    @Test
    public void completionAdvancesByRepeatMode() {
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        play(2);
        // Under ONE_TRACK the finished track starts again, so C is still current after 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("C", service.getNowPlayingText());
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // Switching to ALL_TRACKS before the next completion makes that completion wrap from C to
        // A.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("A", service.getNowPlayingText());
        service.setRepeatMode(RepeatMode.OFF);
        play(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // With repeat OFF the end of the last track ends playback, and the now-playing text is
        // cleared.
        assertTrue(service.isStopped());
        assertEquals("", service.getNowPlayingText());
        List<String> log = broadcasts();
        assertEquals(Arrays.asList("Stopped", "text "), log.subList(log.size() - 2, log.size()));
    }

    @Test
    public void seekToMovesPosition() {
        play(0);
        command(service.getPauseAction());
        // seekTo is a direct call, not an intent, so the looper is idled by hand to deliver the
        // seek and its broadcast.
        service.seekTo(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(600, service.getPosition());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The default of -1 separates a missing extra from a position of 0.
        assertEquals(600, sent.get(sent.size() - 1).getIntExtra(P + "extra.SEEK_POSITION", -1));
    }

    @Test
    public void downloadedTrackPlaysFromCachedFile() throws Exception {
        File file = File.createTempFile("track", ".mp3");
        // Marks b.mp3 as cached at a real temporary file, so the service plays it from disk.
        cache.setFilePath("http://127.0.0.1/b.mp3", file.getPath());
        cache.setCached("http://127.0.0.1/b.mp3", true);
        play(1);
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());
    }

    @Test
    public void assetTrackPlaysInForegroundOpeningOwner() {
        // The owner set here is what the notification's content intent targets below.
        service.setPlaylist(new PlaylistExpander("Audio86961/playlist_515310_530702_86961", "T").setOwner("Owner")
                .addTracks(new String[] {"tone.mp3"}, new String[] {"Tone"}, new String[] {""}, new String[] {"asset"}).build());
        play(0);
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Owner", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        command(service.getStopAction());
        // The stop action takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
