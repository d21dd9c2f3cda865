/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reports each outcome as a broadcast, and records progress as a PlaylistStatus in private
 * SharedPreferences so that static helpers such as isBusyLoading can read it from any
 * ContextWrapper. LOAD reads a PlaylistFile and keeps the playlist only if it is young enough.
 * EXPAND appends tracks from four string-array resources to the static current playlist through
 * PlaylistExpander, and can then chain a save. SAVE writes the current playlist to a named file. A
 * loaded or expanded playlist is published in the static currentPlaylist field. A CANCEL is acted
 * on in onStartCommand on the main thread, where it raises a flag and cancels whichever store or
 * expander the worker is using.
 */
package com.Garvalix.Fares.Abbad;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio86970_PlaylistManager extends IntentService {

    //------------------------------------------------------------------------------------ constants

    private static final String PREFS_NAME = "com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager";

    /**
     * Key of the single status entry, stored as the enum constant's name.
     */
    private static final String STATUS = "STATUS";

    /**
     * Freshness limit for LOAD when the request has no max-age extra; 86400000 ms is 24 hours.
     */
    private static final long DEFAULT_MAX_AGE_MILLIS = 86400000L;

    /**
     * Request actions: CANCEL is acted on in onStartCommand, and the other three in
     * onHandleIntent.
     */
    private static final String ACTION_LOAD = "com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.action.CANCEL";

    /**
     * Result broadcasts, each sent with CATEGORY_DEFAULT and carrying some of the extras declared
     * below.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.Garvalix.Fares.Abbad.Audio86970.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys shared by requests and result broadcasts, so senders and receivers must use these
     * exact strings.
     */
    private static final String EXTRA_FILENAME = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    //--------------------------------------------------------------------------------------- fields

    private static Playlist currentPlaylist;

    /**
     * Last PlaylistFile made for a load or save; it is volatile so that onStartCommand and
     * onDestroy on the main thread see the one the worker is using and can cancel it.
     */
    private volatile PlaylistFile store;

    /**
     * Last PlaylistExpander made by an EXPAND; it stays set after that request ends, so later
     * requests on this instance still see it.
     */
    private volatile PlaylistExpander expander;

    /**
     * In-memory copy of the last status written by setStatus; broadcastError and the NOT_LOADED
     * broadcast read it, so it must be set before they run.
     */
    private volatile PlaylistStatus status;

    /**
     * Set only by a CANCEL in onStartCommand and never cleared, so every later LOAD or EXPAND on
     * this instance reports cancelled.
     */
    private volatile boolean cancelled;

    //------------------------------------------------------------------------------------- methods

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only if its saved timestamp is within maxAgeMillis of now. Otherwise it
     * returns null and sets status to STALE, NOT_FOUND or ERROR_LOADING. A load that is cancelled
     * returns null and leaves status as it was.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // A new PlaylistFile per load replaces the field, so that a CANCEL arriving now marks the
        // file being read.
        store = new PlaylistFile();
        if (store != null) {
            try {
                // Now is sampled before the read, so the time spent loading does not count toward
                // the playlist's age.
                long time_ms = System.currentTimeMillis();
                store.load(this, filename);
                if (store.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                // A cancelled read returns with status still LOADING; onHandleIntent then sees
                // store.isCancelled() and sets CANCELLED_LOADING.
                if (store.isCancelled() || store.isFailed()) // cancelled or unreadable content
                    return null;
                // Example: a timestamp 5000 ms before now with a limit of 3000 gives an age of
                // 5000, so the result is STALE and null; a timestamp later than now gives a
                // negative age and is also STALE.
                long age_ms = time_ms - store.timestamp;
                // A limit of zero or less turns the age check off and accepts a file of any age.
                if (maxAgeMillis <= 0 || age_ms >= 0 && age_ms <= maxAgeMillis) {
                    playlist = store.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty filename or a null playlist becomes ERROR_SAVING without touching
        // storage.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is stored before writing, so isBusySaving reports true and onDestroy leaves the
        // store alone while the write runs.
        setStatus(PlaylistStatus.SAVING);
        // The new store replaces the field so that a CANCEL sent during the save reaches this
        // file.
        store = new PlaylistFile(playlist);
        if (store == null)
            return;
        try {
            store.save(this, filename);
            // SAVED is stored before the broadcast, so a receiver that calls readStatus already
            // sees it.
            setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_SAVED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Without a stored entry the result is UNKNOWN; valueOf throws IllegalArgumentException if the
     * stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // commit writes synchronously, so the new status is on disk before any broadcast that
        // follows.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the current status field, so each caller sets the error status first; filename and
        // id are added only when they are not null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isBusyLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading because the expand step replaces the current playlist.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isBusySaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING also counts as saving because an EXPAND with SAVE_AFTER_EXPANDING ends in
        // savePlaylist.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    //--------------------------------------------------------------------------------------------

    public Audio86970_PlaylistManager() {
        super("Audio86970_PlaylistManager");
        // Starts as UNKNOWN in memory only; nothing is stored until the first setStatus.
        status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running store is cancelled unless a save is in progress; any pending or
        // running expander is cancelled too.
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean save = false;

        if (intent != null) {
            String filename;
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // load playlist from storage to memory
                setStatus(PlaylistStatus.LOADING);
                // LOADING has just been stored, so isBusyLoading reports true for the whole
                // request.
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // A caller can pass zero or a negative value to accept a file of any age.
                long millis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, millis);
                    // Cancellation is tested first because loadPlaylist also returns null on a
                    // cancelled read; a cancelled expander left by an earlier EXPAND on this
                    // instance counts as well.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) { // confirm
                            Intent responseIntent = new Intent();
                            responseIntent.setAction(ACTION_PLAYLIST_LOADED);
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast, so a receiver calling
                            // getCurrentPlaylist gets the new playlist.
                            currentPlaylist = playlist; // store globally for other threads
                            responseIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(responseIntent);
                        }
                    } else {
                        // NOT_LOADED carries the status so that receivers can tell a stale,
                        // missing or unreadable file apart.
                        Intent responseIntent = new Intent();
                        responseIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Here status is STALE, NOT_FOUND or ERROR_LOADING.
                        responseIntent.putExtra(EXTRA_STATUS, status.name());
                        responseIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(responseIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored first, so isBusyLoading and isBusySaving report true while
                // the expand runs.
                setStatus(PlaylistStatus.EXPANDING);
                // Takes one snapshot of the static field, so the whole expand works on a single
                // playlist even if setCurrentPlaylist runs meanwhile.
                Playlist basePlaylist = currentPlaylist;
                if (basePlaylist != null) {
                    int actualFilesResId = 0;
                    int actualTitlesResId = 0;
                    int actualDescriptionsResId = 0;
                    int actualTrackTypesResId = 0;
                    String playlistId = basePlaylist.getId(); // for error broadcasts
                    Playlist playlist = null;
                    // Missing resource-id extras default to 0, which is not a valid resource id,
                    // so getStringArray below needs all four to be supplied.
                    actualFilesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    actualTitlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    actualDescriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    actualTrackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: with the flag true and no filename extra, "".equals(null) is false,
                    // so save is true and savePlaylist later reports ERROR_SAVING.
                    save = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A CANCEL already received on this instance is reported before any expander
                    // is built, and playlist stays null.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                        playlist = null;
                    } else if (basePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is put in the field before any work so onStartCommand
                            // can cancel it; the next line catches a flag that was raised before
                            // the field was set.
                            expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getTitle());
                            if (cancelled) expander.cancel();
                            if (expander != null) {
                                String[] actualFiles = resources.getStringArray(actualFilesResId);
                                String[] actualTitles = resources.getStringArray(actualTitlesResId);
                                String[] actualDescriptions = resources.getStringArray(actualDescriptionsResId);
                                String[] actualTrackTypes = resources.getStringArray(actualTrackTypesResId);
                                // Starts from the base playlist's tracks, description and owner,
                                // appends the four resource arrays as new tracks, and build
                                // returns the expanded playlist with the base id and title.
                                playlist = expander.setTracks(basePlaylist.getTracks()).setDescription(basePlaylist.getDescription()).setOwner(basePlaylist.getOwner()).addTracks(actualFiles, actualTitles, actualDescriptions, actualTrackTypes).build();
                            } else {
                                playlist = null;
                            }
                        }
                    }
                    // A cancelled expander wins over any built result; the status check in the
                    // last branch stops the early cancel branch from being followed by
                    // ERROR_EXPANDING.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) { // confirm
                            Intent responseIntent = new Intent();
                            responseIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the EXPANDED broadcast, so receivers read the
                            // expanded playlist.
                            currentPlaylist = playlist; // store globally for other threads
                            responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(responseIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers get that first
                        // and then SAVED or an error.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING when no playlist is loaded or
                // the filename is empty.
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the request is queued, so a CANCEL acts
        // while the worker is still busy instead of waiting its turn.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks for the service to stop, which leads to onDestroy; the super call
                // below still queues this CANCEL, and onHandleIntent ignores it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
