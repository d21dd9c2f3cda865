/*
 * Runs LOAD, EXPAND and SAVE requests for playlists on the IntentService worker thread. A loaded
 * file is accepted only if it is younger than a maximum age. Expansion copies fields from the
 * current playlist and adds tracks from four string-array resources, and saving writes the current
 * playlist to a named file. A static current playlist carries results between requests. Statuses
 * are mirrored into private shared preferences for static polling helpers, while CANCEL is
 * intercepted in onStartCommand so it can stop tasks the worker is still running.
 */
package com.Garvalix.Fares.Abbad;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio86975_PlaylistManager extends IntentService {

    /**
     * volatile because the worker thread writes it through setStatus and onDestroy reads it on the
     * main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The task of the latest load or save; publishing it lets the main thread set its state to
     * CANCELLED.
     */
    private volatile PlaylistFile store;
    private volatile PlaylistExpander expander;
    /**
     * Only ever set to true, in onStartCommand, so once a CANCEL arrives every later LOAD or
     * EXPAND in this instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Shared by all instances and kept after the service is destroyed while the process lives.
     */
    private static Playlist currentPlaylist;

    public Audio86975_PlaylistManager() {
        super("Audio86975_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // Loads playlist from the given file but if the file data is too old,
    // treat it as if it does not exist or has errors:
    // null reference will be returned instead of Playlist object.
    private Playlist loadPlaylist(String fileName, long maxAgeInMillis) {
        // Yields a playlist only for a file that loads cleanly and is fresh enough; on every other
        // path it returns null.
        Playlist playlist = null;
        // Stored in the field first so that onStartCommand or onDestroy can mark this load
        // cancelled while it runs.
        store = new PlaylistFile();
        if (store != null) {
            try {
                // Captured before load so the file's age counts from the start of the request.
                long now = System.currentTimeMillis();
                store.load(this, fileName); // loading saved file.
                // When the load was cancelled, null is returned and the status is left as it was.
                // A failed load returns null and sets ERROR_LOADING.
                if (!store.isCancelled() && !store.isFailed()) {
                    // Example: with maxAgeInMillis 3,600,000 and a timestamp 5,000,000 ms before
                    // now, the age exceeds the maximum and STALE is returned; an age below zero,
                    // from a future timestamp, is STALE as well.
                    long ageInMillis = now - store.timestamp;
                    // Zero or a negative maximum disables the freshness check.
                    if (maxAgeInMillis > 0) {
                        if (ageInMillis < 0 || ageInMillis > maxAgeInMillis) {
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                    }
                    playlist = store.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (!store.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    // Returns playlist status recorded in shared preferences.
    static PlaylistStatus readStatus(ContextWrapper c) {
        // Reports UNKNOWN until a status has been stored. The name must match the one in
        // setStatus, and an unrecognised stored name makes valueOf throw IllegalArgumentException.
        PlaylistStatus statusRead = PlaylistStatus.UNKNOWN;
        final String statusPrefName = "com.Garvalix.Fares.Abbad.Audio86975.PlaylistManager";
        final SharedPreferences prefs = c.getSharedPreferences(statusPrefName, Activity.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            statusRead = PlaylistStatus.valueOf(
                    prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return statusRead;
    }

    /**
     * Supplies the static playlist that EXPAND and SAVE start from.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // Saves playlist data in passed-in Playlist object into a file.
    private void savePlaylist(Playlist pl, String fileName) {
        // If the playlist is null or the name is null or empty, nothing is written and control
        // drops to the ERROR_SAVING tail.
        if (pl != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Saving with status SAVING keeps onDestroy from cancelling this store.
            store = new PlaylistFile(pl);
            if (store != null) {
                try {
                    store.save(this, fileName);
                    // Recorded before PLAYLIST_SAVED is sent, so a receiver polling readStatus
                    // sees SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    final String action = "com.Garvalix.Fares.Abbad.Audio86975.PlaylistManager.broadcast.PLAYLIST_SAVED";
                    Intent intent = new Intent();
                    intent.setAction(action);
                    intent.addCategory("android.intent.category.DEFAULT");
                    final String extraN = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME";
                    intent.putExtra(extraN, fileName);
                    sendBroadcast(intent);
                    // Leaves before the failure tail; an IOException drops into it.
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
        return;
    }

    /**
     * The field serves this instance, and the preference value is for the static helpers; commit
     * writes synchronously, so the value is stored before the next step.
     */
    private void setStatus(PlaylistStatus ps) {
        status = ps;
        // Saving status in shared preferences.
        final String statusPrefName = "com.Garvalix.Fares.Abbad.Audio86975.PlaylistManager";
        final SharedPreferences prefs = getSharedPreferences(statusPrefName, Activity.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", ps.name());
                editor.commit();
            }
        }
    }

    /**
     * The current status is always attached, so it has to be set before this is called; the file
     * name and playlist id extras appear only when given.
     */
    private void broadcastError(String fileName, String playlistId) {
        final String action = "com.Garvalix.Fares.Abbad.Audio86975.PlaylistManager.broadcast.ERROR";
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory("android.intent.category.DEFAULT");
        String extraN = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS";
        intent.putExtra(extraN, status.name());
        if (fileName != null) {
            extraN = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME";
            intent.putExtra(extraN, fileName);
        }
        if (playlistId != null) {
            extraN = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID";
            intent.putExtra(extraN, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Based only on the stored status, so they show the last step recorded rather than live task
     * state.
     */
    static boolean isExpanding(ContextWrapper c) {
        return (readStatus(c) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus ps = readStatus(c);
        return (ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus ps = readStatus(c);
        return (ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While saving, the store is not cancelled, so the write can complete; otherwise a pending
        // or running load is stopped.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = TaskState.CANCELLED; // cancelling loading.
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel(); // cancelling expansion.
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread with intents handled one after another; a null
     * intent or an unrecognised action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.Garvalix.Fares.Abbad.Audio86975.PlaylistManager.action.LOAD".equals(action)) {
                Playlist pll = null;
                // Set before loading so that polling helpers see LOADING at once.
                setStatus(PlaylistStatus.LOADING);
                final String extraN1 = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME";
                String filename = intent.getStringExtra(extraN1);
                final String extraN2 = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS";
                // The default one-day maximum is 24 * 60 * 60 * 1000 = 86,400,000 ms, computed as
                // an int and widened to long.
                long maxAgeInMillis = intent.getLongExtra(extraN2, 24 * 60 * 60 * 1000);
                // A null or empty name gives ERROR_LOADING at once and no load is attempted.
                if (filename != null && !"".equals(filename)) {
                    pll = loadPlaylist(filename, maxAgeInMillis);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A cancelled load leaves the status at LOADING inside loadPlaylist; this check
                // then records CANCELLED_LOADING, and it also covers a CANCEL that arrived after
                // the load finished.
                if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (pll != null) {
                    if (pll != null) {
                        // Informing listeners that new playlist is loaded.
                        final String action2 = "com.Garvalix.Fares.Abbad.Audio86975.PlaylistManager.broadcast.PLAYLIST_LOADED";
                        Intent intent2 = new Intent();
                        intent2.setAction(action2);
                        intent2.addCategory("android.intent.category.DEFAULT");
                        // Set before broadcasting so that receivers can fetch the new playlist
                        // through getCurrentPlaylist.
                        Audio86975_PlaylistManager.currentPlaylist = pll;
                        final String extraN3 = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME";
                        intent2.putExtra(extraN3, filename);
                        sendBroadcast(intent2);
                    }
                } else {
                    final String action2 = "com.Garvalix.Fares.Abbad.Audio86975.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
                    Intent intent2 = new Intent();
                    intent2.setAction(action2);
                    intent2.addCategory("android.intent.category.DEFAULT");
                    String extraN3 = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS";
                    // Tells receivers why nothing was loaded, for example STALE or NOT_FOUND.
                    intent2.putExtra(extraN3, status.name());
                    extraN3 = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME";
                    intent2.putExtra(extraN3, filename);
                    sendBroadcast(intent2);
                }
            } else if ("com.Garvalix.Fares.Abbad.Audio86975.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works only on a playlist already placed by LOAD, EXPAND or
                // setCurrentPlaylist; without one it reports ERROR_EXPANDING.
                Playlist rawPlaylist = currentPlaylist;
                String playlistId = null;
                Playlist expandedPlaylist = null;
                if (rawPlaylist != null) {
                    playlistId = rawPlaylist.getId();
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String extraN = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID";
                // Missing resource id extras default to 0; the four arrays are passed to addTracks
                // together.
                int filesResId = intent.getIntExtra(extraN, 0);
                extraN = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID";
                int titlesResId = intent.getIntExtra(extraN, 0);
                extraN = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
                int descsResId = intent.getIntExtra(extraN, 0);
                extraN = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID";
                int trTypesResId = intent.getIntExtra(extraN, 0);
                final String extraN1 = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME";
                String filename = intent.getStringExtra(extraN1);
                final String extraN2 = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
                boolean saveAfterExpanding = false;
                // A null file name still reads the save flag, because only "" is excluded, and
                // savePlaylist then reports ERROR_SAVING for it.
                if (!"".equals(filename)) {
                    saveAfterExpanding = intent.getBooleanExtra(extraN2, false);
                }
                // A CANCEL already seen stops the step before any resources are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, rawPlaylist.getId());
                    return;
                } else if (rawPlaylist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        expander = new PlaylistExpander(rawPlaylist.getId(), rawPlaylist.getTitle());
                        // onStartCommand can cancel only an expander that exists, so the flag is
                        // checked again right after creating it.
                        if (cancelled) expander.cancel();
                        if (expander != null) {
                            String[] fileNames = res.getStringArray(filesResId);
                            String[] trackTitles = res.getStringArray(titlesResId);
                            String[] trackDescs = res.getStringArray(descsResId);
                            String[] trackTypes = res.getStringArray(trTypesResId);
                            // Copies the description, repeat mode, shuffle mode and current track
                            // from the raw playlist, appends the resource tracks, and builds the
                            // result.
                            expandedPlaylist = expander.setDescription(rawPlaylist.getDescription())
                                    .setRepeatMode(rawPlaylist.getRepeatMode())
                                    .setShuffleMode(rawPlaylist.getShuffleMode())
                                    .setCurrentTrack(rawPlaylist.getCurrentTrack())
                                    .addTracks(fileNames, trackTitles, trackDescs, trackTypes).build();
                        }
                    }
                }
                // Checked before the result is used, so cancellation wins even when build produced
                // a playlist.
                if (expander != null && expander.isCancelled()) {
                    // Expanding playlist was cancelled.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (expandedPlaylist != null) {
                    // Expanding is completed.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (expandedPlaylist != null) {
                        // Informing listeners that playlist is expanded.
                        final String action2 = "com.Garvalix.Fares.Abbad.Audio86975.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
                        Intent intent2 = new Intent();
                        intent2.setAction(action2);
                        intent2.addCategory("android.intent.category.DEFAULT");
                        // The expanded playlist becomes the current one before listeners are told,
                        // so an immediate SAVE writes it.
                        Audio86975_PlaylistManager.currentPlaylist = expandedPlaylist;
                        final String extraN4 = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID";
                        intent2.putExtra(extraN4, expandedPlaylist.getId());
                        sendBroadcast(intent2);
                    }
                    // Runs after the EXPANDED broadcast, so PLAYLIST_EXPANDED always comes before
                    // the save outcome.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if ("com.Garvalix.Fares.Abbad.Audio86975.PlaylistManager.action.SAVE".equals(action)) {
                // Set before savePlaylist validates its input, so SAVING is visible briefly even
                // for a rejected save.
                setStatus(PlaylistStatus.SAVING);
                final String extraN3 = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME";
                savePlaylist(currentPlaylist, intent.getStringExtra(extraN3));
            } else {
                "com.Garvalix.Fares.Abbad.Audio86975.PlaylistManager.action.CANCEL".equals(action);
            }
        }
    }

    /**
     * Called on the main thread as each intent arrives, before it is queued for the worker, which
     * lets CANCEL flag and stop the running store or expander and call stopSelf. The CANCEL intent
     * is still handed to super and queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.Garvalix.Fares.Abbad.Audio86975.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
