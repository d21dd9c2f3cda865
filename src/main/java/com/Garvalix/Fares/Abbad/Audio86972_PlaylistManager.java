/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a playlist file and checks its
 * age, EXPAND rebuilds the current playlist with tracks taken from four string-array resources,
 * and SAVE writes the current playlist to a file. Each outcome is reported to the rest of the app
 * through sendBroadcast, using a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED,
 * PLAYLIST_SAVED or ERROR action. Every step records its PlaylistStatus both in a field and in
 * private SharedPreferences, so the static status queries can be answered without a service
 * instance. The playlist being worked on lives in a static field that EXPAND and SAVE read and
 * that LOAD and EXPAND replace. A CANCEL intent is acted on in onStartCommand on the main thread,
 * which flags work that onHandleIntent is still running.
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

public class Audio86972_PlaylistManager extends IntentService {

    /**
     * These fields are written by onStartCommand and onDestroy on the main thread and read by
     * onHandleIntent on the worker thread, which is why they are volatile.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Holds the last value given to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast copy its name, so it must be set before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set when a CANCEL intent arrives and never cleared here, so it affects all later work of
     * this instance.
     */
    private volatile boolean cancelRequested;
    /**
     * Static, so a playlist loaded or expanded by one service instance stays available to later
     * instances and to callers of getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Default constructor.
     */
    public Audio86972_PlaylistManager() {
        super("Audio86972_PlaylistManager");
    }

    /**
     * Returns the parsed playlist only when the file loads, is neither failed nor cancelled, and
     * is young enough. Otherwise it returns null and leaves the reason in status: STALE,
     * NOT_FOUND, ERROR_LOADING, or the caller's LOADING when load ended failed or cancelled
     * without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds) {
        Playlist result = null;

        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // now is read before load, so the time spent reading the file does not count
                // toward the file's age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);

                if (!playlistFile.isFailed() && !playlistFile.isCancelled()) {
                    long age = now - playlistFile.timestamp;
                    // A max age of zero or less turns the check off. Otherwise the file is stale
                    // when it is older than the limit, or when its timestamp lies after now
                    // (negative age). For example, a limit of 86400000 with a timestamp 90000000
                    // ms before now gives an age of 90000000, which is greater than 86400000, so
                    // the result is STALE.
                    if (maxAgeMilliSeconds > 0L && (age < 0L || age > maxAgeMilliSeconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is caught ahead of its superclass IOException, so a
                // missing file gets NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the status stored by setStatus, so any component with a context can query it; UNKNOWN
     * comes back when nothing has been stored yet.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Sends an ERROR_SAVING broadcast when there is no playlist or no non-empty filename.
     * Otherwise it writes the playlist and broadcasts PLAYLIST_SAVED with the filename, or sends
     * ERROR_SAVING if the write throws.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (null == playlist || null == filename || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is set again here because the EXPAND path calls this while status is
            // EXPANDED; onDestroy looks for SAVING to leave a write in progress alone.
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * commit writes synchronously, so getStoredStatus sees the new value before the caller goes on
     * to broadcast.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the ERROR action with the current status name. The filename and playlist id extras are
     * added only when non-null, so receivers must cope with either being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * This and the two queries below read the stored status rather than a live instance, so a
     * status left by a service that stopped mid-task remains until the next setStatus.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStoredStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus result = getStoredStatus(context);
        return (result == PlaylistStatus.LOADING || result == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus result = getStoredStatus(context);
        return (result == PlaylistStatus.SAVING || result == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running file task is marked cancelled unless a save is under way, so
        // destroying the service does not abandon a write. The expander is cancelled whatever the
        // status.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, handling one intent at a time in the order they
        // were started.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored first so that isLoadingOrExpanding reports the load while the
                // file is being read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                // The max age defaults to 86400000 ms when the extra is absent; pass zero or less
                // to accept a file of any age.
                long age = intent.getLongExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, age);
                    // A cancel request, a failed file or a cancelled expander all end as
                    // CANCELLED_LOADING, taking priority over any playlist loadPlaylist returned.
                    if (cancelRequested || (playlistFile != null && playlistFile.isFailed()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (null != playlist) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist becomes the shared current playlist before
                            // receivers are told, so later EXPAND and SAVE intents work on it.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // A null playlist with no cancellation sends PLAYLIST_NOT_LOADED carrying
                        // the reason left in status, such as STALE or NOT_FOUND.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works from the shared current playlist, so a successful LOAD or a call to
                // setCurrentPlaylist must come first; otherwise ERROR_EXPANDING is broadcast with
                // no extras.
                Playlist oldPlaylist = currentPlaylist;
                Playlist newPlaylist = null;
                String oldPlaylistId = null;
                if (null == oldPlaylist) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    oldPlaylistId = oldPlaylist.getId();
                    // Each resource id defaults to 0 when its extra is absent. All four arrays are
                    // passed together to addTracks.
                    int filesResId = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                    // A null filename still passes the empty-string test, so save can be true;
                    // savePlaylist then reports ERROR_SAVING.
                    boolean save = (!"".equals(filename) && intent.getBooleanExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                    } else {
                        if (null != oldPlaylist) {
                            Resources resources = getResources();
                            if (null != resources) {
                                // The new playlist keeps the old id and title. cancelRequested is
                                // checked again after construction because a CANCEL can arrive on
                                // the main thread at any point.
                                playlistExpander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getTitle());
                                if (cancelRequested) playlistExpander.cancel();
                                if (null != playlistExpander) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // Copies the description and owner from the old playlist,
                                    // appends the resource tracks, and build returns the
                                    // replacement playlist.
                                    newPlaylist = playlistExpander.setDescription(oldPlaylist.getDescription())
                                            .setOwner(oldPlaylist.getOwner())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // The expander's own cancelled state takes priority over any playlist it
                    // built, so a cancel that arrived during the build is reported as
                    // CANCELLED_EXPANDING with the old id.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (null != newPlaylist) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared current playlist is replaced before the broadcast, so the
                            // optional save below and later intents use the expanded playlist.
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (save) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else if (!cancelRequested) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                }
            } else if ("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever current playlist is shared at this moment; a null one ends as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL takes effect while
        // onHandleIntent is still busy with an earlier intent. It flags both tasks, asks the
        // service to stop, and still passes the intent to super, where onHandleIntent ignores it.
        if (intent != null && "com.Garvalix.Fares.Abbad.Audio86972.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelRequested = true;
            if (null != playlistFile) {
                this.playlistFile.state = TaskState.CANCELLED;
            }
            if (null != playlistExpander) {
                this.playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
