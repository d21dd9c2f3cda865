package com.Garvalix.Fares.Abbad;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. Activities chain it synchronously from the resource arrays; the
 * PlaylistManagers run it as a cancellable task that also expands each remote M3U entry into the
 * tracks it lists (HTTP GET).
 */
class PlaylistExpander {
    private volatile TaskState state = TaskState.PENDING;
    private String id;
    private String title;
    private String description;
    private String owner;
    private PlaylistSource source;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();

    PlaylistExpander(Context ctx) {
    }

    PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /** The playlist id, which is also its assets folder ("Audio869NN/playlist_..."). */
    PlaylistExpander setId(String id) {
        this.id = id;
        return this;
    }

    PlaylistExpander setDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistExpander setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    PlaylistExpander setShuffleMode(ShuffleMode mode) {
        shuffleMode = mode;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    /** Class name of the activity that shows the playlist. */
    PlaylistExpander setOwner(String activityClassName) {
        owner = activityClassName;
        return this;
    }

    /** Appends one track per entry of the four parallel arrays, as they are (no network). */
    PlaylistExpander setTracks(Context ctx, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        Resources res = ctx.getResources();
        String[] files = res.getStringArray(filesResId);
        String[] titles = res.getStringArray(titlesResId);
        String[] descrs = res.getStringArray(descriptionsResId);
        String[] types = res.getStringArray(typesResId);
        for (int i = 0; i < files.length; i++) {
            tracks.add(new AudioItem(files[i], titles[i], descrs[i], TrackType.parse(types[i])));
        }
        return this;
    }

    /** Appends copies of existing tracks. */
    PlaylistExpander setTracks(List<AudioItem> items) {
        tracks.addAll(items);
        return this;
    }

    /**
     * Appends one track per entry of the four parallel arrays, replacing each "m3u" entry by the
     * tracks of the playlist read from its URL. Stops early when cancelled; a read error fails
     * the task.
     */
    PlaylistExpander addTracks(String[] files, String[] titles, String[] descrs, String[] types) {
        synchronized (this) {
            if (state == TaskState.PENDING) state = TaskState.RUNNING;
        }
        try {
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                TrackType type = TrackType.parse(types[i]);
                if (type == TrackType.M3U) {
                    readM3u(files[i], descrs[i]);
                } else {
                    tracks.add(new AudioItem(files[i], titles[i], descrs[i], type));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            finish(TaskState.FAILED);
        }
        return this;
    }

    /**
     * Each non-comment line is an entry, relative to the list's URL. "#EXTINF:length,title" gives the
     * next entry's title; a negative length marks a live stream, any other a downloadable file.
     */
    private void readM3u(String url, String description) throws IOException {
        URL base = new URL(url);
        HttpURLConnection c = (HttpURLConnection) base.openConnection();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
            String title = null;
            TrackType type = TrackType.FILE;
            for (String line; (line = in.readLine()) != null && !isCancelled(); ) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    String length = line.substring(8, comma < 0 ? line.length() : comma).trim();
                    type = length.startsWith("-") ? TrackType.LIVE_STREAM : TrackType.FILE;
                    title = comma < 0 ? null : line.substring(comma + 1).trim();
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    tracks.add(new AudioItem(new URL(base, line).toString(), title, description, type));
                    title = null;
                    type = TrackType.FILE;
                }
            }
        } finally {
            c.disconnect();
        }
    }

    /** The playlist, or null when the task was cancelled or failed. */
    Playlist build() {
        finish(TaskState.FINISHED);
        if (state != TaskState.FINISHED) return null;
        Playlist p = new Playlist(id, title, description, new ArrayList<AudioItem>(tracks));
        p.owner = owner;
        p.source = source;
        p.setShuffleMode(shuffleMode);
        p.setRepeatMode(repeatMode);
        if (shuffleMode == ShuffleMode.SHUFFLE) p.shuffle();
        return p;
    }

    // Neither a cancel nor a failure is overwritten
    private synchronized void finish(TaskState end) {
        if (state == TaskState.PENDING || state == TaskState.RUNNING) state = end;
    }

    /** May be called from another thread while the task runs. */
    synchronized void cancel() {
        state = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
