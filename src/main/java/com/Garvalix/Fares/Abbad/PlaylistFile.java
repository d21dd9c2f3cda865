package com.Garvalix.Fares.Abbad;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a playlist as JSON in the app's private files, with the time it was written.
 * The manager marks it CANCELLED from the main thread while it runs on the worker thread.
 */
class PlaylistFile {
    volatile TaskState state = TaskState.PENDING;
    // When the file was written, in ms since the epoch
    long timestamp;

    private Playlist playlist;
    private JSONObject json;

    /** For load. */
    PlaylistFile() {
    }

    /** For save. */
    PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file and its timestamp. Throws FileNotFoundException when there is no such file
     * and IOException when it cannot be read; content that is not a playlist leaves the task FAILED.
     */
    void load(Context ctx, String filename) throws IOException {
        if (state != TaskState.CANCELLED) state = TaskState.RUNNING;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (FileInputStream in = ctx.openFileInput(filename)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0 && !isCancelled(); ) bytes.write(buf, 0, n);
        }
        try {
            json = new JSONObject(bytes.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
            finish(TaskState.FINISHED);
        } catch (JSONException e) {
            finish(TaskState.FAILED);
        }
    }

    /** The playlist read by load; null when nothing was read. */
    Playlist readPlaylist(Context ctx) throws IOException {
        if (json == null) return null;
        try {
            JSONArray a = json.getJSONArray("tracks");
            List<AudioItem> tracks = new ArrayList<AudioItem>();
            for (int i = 0; i < a.length(); i++) {
                JSONObject t = a.getJSONObject(i);
                tracks.add(new AudioItem(t.optString("uri", null), t.optString("title", null),
                        t.optString("description", null), TrackType.valueOf(t.getString("type")),
                        t.optString("artist", null), t.optString("album", null), t.optString("year", null)));
            }
            Playlist p = new Playlist(json.optString("id", null), json.optString("title", null),
                    json.optString("description", null), tracks);
            p.owner = json.optString("owner", null);
            if (json.has("source")) p.source = PlaylistSource.valueOf(json.getString("source"));
            p.setShuffleMode(ShuffleMode.valueOf(json.getString("shuffleMode")));
            p.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            p.setCurrentIndex(json.getInt("currentIndex"));
            if (p.getShuffleMode() == ShuffleMode.SHUFFLE) p.shuffle();
            return p;
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    /** Writes the playlist with timestamp = now. */
    void save(Context ctx, String filename) throws IOException {
        state = TaskState.RUNNING;
        timestamp = System.currentTimeMillis();
        try (FileOutputStream out = ctx.openFileOutput(filename, Context.MODE_PRIVATE)) {
            JSONArray tracks = new JSONArray();
            for (AudioItem t : playlist.getTracks()) {
                tracks.put(new JSONObject().put("uri", t.getUri()).put("title", t.getTitle())
                        .put("description", t.getDescription()).put("type", t.getType().name())
                        .put("artist", t.getArtist()).put("album", t.getAlbum()).put("year", t.getYear()));
            }
            JSONObject o = new JSONObject().put("timestamp", timestamp).put("id", playlist.getId())
                    .put("title", playlist.getTitle()).put("description", playlist.getDescription())
                    .put("owner", playlist.owner).put("source", playlist.source == null ? null : playlist.source.name())
                    .put("shuffleMode", playlist.getShuffleMode().name())
                    .put("repeatMode", playlist.getRepeatMode().name())
                    .put("currentIndex", playlist.getCurrentIndex()).put("tracks", tracks);
            out.write(o.toString().getBytes("UTF-8"));
            finish(TaskState.FINISHED);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // A cancel from the main thread wins over the end state
    private void finish(TaskState end) {
        if (state != TaskState.CANCELLED) state = end;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /** Failed without an exception: the content was not a playlist. */
    boolean isFailed() {
        return state == TaskState.FAILED;
    }
}
