/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread,
 * choosing each by the action of the incoming Intent. onHandleIntent reads the extras and hands
 * them to a handler. Each handler records every stage in a private SharedPreferences file, so the
 * static getStatus, isLoading, isExpanding and isSaving queries can read it from any context, and
 * reports its result through broadcasts that carry status, filename or playlist id extras. The
 * loaded or expanded playlist lives in a static field shared by all instances. A CANCEL request is
 * caught in onStartCommand before it is queued, so it can mark the current worker objects
 * cancelled while another request is still being handled.
 */
package com.Garvalix.Fares.Abbad;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests
 * in a service on a separate handler thread.
 */
public class Audio86963_PlaylistManager extends IntentService {
    // Copy of current playlist
    private static Playlist currentPlaylist;

    // Current playlist status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Worker objects
    private volatile PlaylistStorage playlistTask;
    private volatile PlaylistBuilder expandTask;

    // Whether current task was cancelled
    private volatile boolean cancelled;

    /**
     * Names the preferences file used by both setStatus and getStatus, which keep the status name
     * under the key "STATUS".
     */
    private static String playlistStatusPrefsKey = "com.Garvalix.Fares.Abbad.Audio86963.PlaylistManager";

    public Audio86963_PlaylistManager() {
        super("Audio86963_PlaylistManager");
    }

    /**
     * Returns null until a load, an expand or setCurrentPlaylist has stored a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null when the playlist is stale, missing, unreadable, cancelled or failed. A cancel
     * leaves the status as the caller set it; a failure without an exception sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // p stays null on every path except a file that is read fully and is not too old.
        Playlist p = null;

        // The storage object goes in the shared field so that onStartCommand or onDestroy can mark
        // it cancelled while load runs on the worker thread.
        playlistTask = new PlaylistStorage();
        if (playlistTask != null) {
            try {
                // Age is measured from the request time. With the default maxAge of 86,400,000 ms,
                // a file stamped 90,000,000 ms before start is STALE. A timestamp later than start
                // gives a negative age, which is also STALE. A maxAge of zero or less turns the
                // check off.
                long start = System.currentTimeMillis();
                playlistTask.load(this, filename);

                // Nothing is returned when reading was cancelled or failed
                if (!playlistTask.isCancelled() && !playlistTask.isFailed()) {
                    // Check if playlist is too old
                    long age = start - playlistTask.timestamp;
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is set only after readPlaylist returns; an IOException from it
                        // falls to the handler below and sets ERROR_LOADING.
                        p = playlistTask.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistTask.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to get its own status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return p;
    }

    /**
     * Returns UNKNOWN when no status was ever stored. valueOf throws IllegalArgumentException if
     * the stored string is not a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus ps = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = ctx.getSharedPreferences(playlistStatusPrefsKey, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            ps = PlaylistStatus.valueOf(
                    prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return ps;
    }

    /**
     * Replaces the playlist that later expand and save requests start from.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING. Success
     * broadcasts PLAYLIST_SAVED with the filename, and failure broadcasts ERROR with status
     * ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            playlistTask = new PlaylistStorage(playlist);
            if (playlistTask != null) {
                try {
                    playlistTask.save(this, filename);
                    // saved becomes true only after save returns, so an IOException leaves it
                    // false and reaches the failure exit below.
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);

                    // Notify any components/listeners that playlist was saved
                    Intent notifyIntent = new Intent();
                    notifyIntent.setAction("com.Garvalix.Fares.Abbad.Audio86963.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    String extra = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME";
                    notifyIntent.putExtra(extra, filename);

                    sendBroadcast(notifyIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // This single failure exit covers both invalid arguments and a failed write.
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the in-memory field and the persisted copy. commit writes synchronously, so the new
     * status is stored before any broadcast that follows, and receivers that call getStatus see
     * it.
     */
    private void setStatus(PlaylistStatus ps) {
        status = ps;

        SharedPreferences prefs = getSharedPreferences(playlistStatusPrefsKey, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("STATUS", ps.name());
                ed.commit();
            }
        }
    }

    // Notify listeners that a playlist operation failed
    private void broadcastError(String fn, String pid) {
        // The STATUS extra takes the status field as it is at call time, so every caller sets the
        // failure status before calling.
        Intent ei = new Intent();
        ei.setAction("com.Garvalix.Fares.Abbad.Audio86963.PlaylistManager.broadcast.ERROR");
        ei.addCategory(Intent.CATEGORY_DEFAULT);

        String extra = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS";
        ei.putExtra(extra, status.name());

        if (fn != null) {
            extra = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME";
            ei.putExtra(extra, fn);
        }

        if (pid != null) {
            extra = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID";
            ei.putExtra(extra, pid);
        }

        sendBroadcast(ei);
    }

    /**
     * True only for EXPANDING.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        boolean expanding = false;

        PlaylistStatus ps = getStatus(ctx);
        if (ps == PlaylistStatus.EXPANDING) expanding = true;

        return expanding;
    }

    /**
     * EXPANDING counts as loading here, and isSaving counts it as saving too.
     */
    static boolean isLoading(ContextWrapper ctx) {
        boolean loading = false;

        PlaylistStatus ps = getStatus(ctx);
        if (ps == PlaylistStatus.LOADING ||
                ps == PlaylistStatus.EXPANDING) loading = true;

        return loading;
    }

    static boolean isSaving(ContextWrapper ctx) {
        boolean saving = false;

        PlaylistStatus ps = getStatus(ctx);
        if (ps == PlaylistStatus.SAVING ||
                ps == PlaylistStatus.EXPANDING) saving = true;

        return saving;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A storage task is left alone while status is SAVING, so a save in progress is not marked
        // cancelled. A pending or running load is flagged, and a pending or running expand is
        // always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistTask != null &&
                    (playlistTask.isPending() || playlistTask.isRunning())) {
                playlistTask.state = TaskState.CANCELLED;
            }
        }

        if (expandTask != null &&
                (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.Garvalix.Fares.Abbad.Audio86963.PlaylistManager.action.LOAD".equals(action)) {
                final String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                // When the extra is absent, the maximum age is 24 * 60 * 60 * 1000 = 86,400,000
                // ms.
                final long maxAge = intent.getLongExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                handleActionLoad(filename, maxAge);
            } else if ("com.Garvalix.Fares.Abbad.Audio86963.PlaylistManager.action.EXPAND".equals(action)) {
                // Each resource id defaults to 0 when its extra is missing.
                int filesResId = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descrsResId = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int typesResId = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                // A null filename passes this check because "".equals(null) is false, so save can
                // be true; savePlaylist then rejects the null name with ERROR_SAVING.
                boolean save = ((!"".equals(filename)) &&
                        intent.getBooleanExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                handleActionExpand(filesResId, titlesResId, descrsResId, typesResId, filename, save);
            } else if ("com.Garvalix.Fares.Abbad.Audio86963.PlaylistManager.action.SAVE".equals(action)) {
                String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                handleActionSave(filename);
            } else if ("com.Garvalix.Fares.Abbad.Audio86963.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Sets LOADING first, then turns the outcome into a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or
     * ERROR broadcast.
     */
    private void handleActionLoad(String filename, long maxAge) {
        setStatus(PlaylistStatus.LOADING);

        if (filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
        } else {
            Playlist p = loadPlaylist(filename, maxAge);
            // A cancel from the flag or from either worker overrides the result, so even a
            // playlist that was read fully is then discarded.
            if (cancelled ||
                    (playlistTask != null && playlistTask.isCancelled()) ||
                    (expandTask != null && expandTask.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else {
                if (p != null) {
                    if (p != null) {
                        // Notify any components/listeners that playlist was loaded
                        Intent notifyIntent = new Intent();
                        notifyIntent.setAction("com.Garvalix.Fares.Abbad.Audio86963.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The playlist is stored before the broadcast, so receivers that call
                        // getCurrentPlaylist get the new one.
                        currentPlaylist = p;
                        notifyIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);

                        sendBroadcast(notifyIntent);
                    }
                } else {
                    // The status sent here is NOT_FOUND, STALE or ERROR_LOADING.
                    Intent ei = new Intent();
                    ei.setAction("com.Garvalix.Fares.Abbad.Audio86963.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    ei.addCategory(Intent.CATEGORY_DEFAULT);

                    String extra = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS";
                    ei.putExtra(extra, status.name());

                    extra = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME";
                    ei.putExtra(extra, filename);

                    sendBroadcast(ei);
                }
            }
        }
    }

    /**
     * Builds a new playlist that keeps the current playlist's id, title, description, metadata,
     * settings and tracks, and adds tracks from four string-array resources. With no current
     * playlist, it reports ERROR_EXPANDING without an id.
     */
    private void handleActionExpand(int filesResId, int titlesResId, int descrsResId, int typesResId,
                                    String filename, boolean save) {
        setStatus(PlaylistStatus.EXPANDING);

        String pid = null;
        Playlist p = null;
        // A local copy keeps the same playlist for the whole build even if setCurrentPlaylist
        // replaces the static field meanwhile.
        Playlist current = currentPlaylist;
        if (current != null) {
            pid = current.getId();

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, current.getId());
                return;
            } else {
                if (current != null) {
                    Resources res = getResources();
                    if (res != null) {
                        expandTask = new PlaylistBuilder(current.getId(), current.getTitle());
                        // The flag is checked again here because a cancel that arrives before
                        // expandTask is assigned would not reach this new builder.
                        if (cancelled) expandTask.cancel();
                        if (expandTask != null) {
                            // getStringArray throws Resources.NotFoundException for an unknown id,
                            // such as the default 0, and this method does not catch it.
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descrs = res.getStringArray(descrsResId);
                            String[] types = res.getStringArray(typesResId);

                            p = expandTask.setDescription(current.getDescription())
                                    .setMetadata(current.getMetadata())
                                    .setSettings(current.getSettings())
                                    .setTracks(current.getTracks())
                                    .addTracks(files, titles, descrs, types)
                                    .build();
                        }
                    }
                }
            }

            // Cancellation is tested before the result, so a cancelled build reports
            // CANCELLED_EXPANDING even when p is non-null.
            if (expandTask != null && expandTask.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, pid);
            } else if (p != null) {
                setStatus(PlaylistStatus.EXPANDED);

                if (p != null) {
                    // Notify any components/listeners that playlist was expanded
                    Intent notifyIntent = new Intent();
                    notifyIntent.setAction("com.Garvalix.Fares.Abbad.Audio86963.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    currentPlaylist = p;
                    notifyIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID", p.getId());

                    sendBroadcast(notifyIntent);
                }

                // The save runs after the EXPANDED broadcast and moves the status on to SAVING,
                // then SAVED or ERROR_SAVING.
                if (save) {
                    savePlaylist(p, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, pid);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
        }
    }

    /**
     * Saves whatever the static field holds; if it is null, the result is ERROR_SAVING.
     */
    private void handleActionSave(String filename) {
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, filename);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.Garvalix.Fares.Abbad.Audio86963.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistTask != null) {
                    playlistTask.state = TaskState.CANCELLED;
                }
                if (expandTask != null) {
                    expandTask.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
