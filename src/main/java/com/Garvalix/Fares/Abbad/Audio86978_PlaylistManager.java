/*
 * Runs playlist work one intent at a time on an IntentService worker thread. LOAD reads a stored
 * file into the shared static playlist. EXPAND builds a full playlist from that one plus four
 * string-array resources. SAVE writes the shared playlist to a file. Each outcome goes out as a
 * broadcast, and every step records its PlaylistStatus in a field and in private
 * SharedPreferences, so other components can poll progress through the static helpers. CANCEL is
 * intercepted in onStartCommand on the main thread, where it flags the running task as cancelled
 * and stops the service.
 */
package com.Garvalix.Fares.Abbad;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stores a playlist in a device file and retrieves it from there.
 * Expands a shell playlist into a full playlist.
 * Runs as a background service.
 */
public class
Audio86978_PlaylistManager extends IntentService
{
    /**
     * Intent names
     */
    //
    // in
    //
    private static final String ACTION_LOAD = "com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.action.CANCEL";
    /**
     * Input extras: the file name for LOAD, SAVE and EXPAND-with-save, the LOAD age limit, and the
     * four array resource ids that EXPAND reads.
     */
    private static final String EXTRA_FILENAME = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    //
    // out (broadcast)
    //
    private static final String ACTION_PLAYLIST_LOADED = "com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when LOAD ends without a playlist for a reason other than cancellation; cancellations
     * and a bad filename go out as ACTION_ERROR instead.
     */
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager.broadcast.ERROR";
    /**
     * EXTRA_STATUS holds a PlaylistStatus name() and EXTRA_PLAYLIST_ID the id of the playlist
     * concerned; outgoing file names reuse EXTRA_FILENAME.
     */
    private static final String EXTRA_STATUS = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID";
    //
    // settings
    //
    private static final String SETTINGS_PLAYLIST_MANAGER = "com.Garvalix.Fares.Abbad.Audio86978.PlaylistManager";
    /**
     * Key under which setStatus stores the status name in the SETTINGS_PLAYLIST_MANAGER
     * preferences file and getStoredStatus reads it back.
     */
    private static final String SETTING_STATUS = "STATUS";

    // Default maximum file age: one day.
    private static final long MILLISECS_PER_DAY = 86400000L;

    // What we last knew about progress.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Track currently loaded playlist.
    private static Playlist currentPlaylist;
    // Track operations.
    private volatile PlaylistFile storage;
    /**
     * storage and expander hold the operation in progress so that onStartCommand and onDestroy,
     * which run on the main thread, can cancel it while the worker thread is inside it; volatile
     * makes each reassignment visible across those threads.
     */
    private volatile PlaylistExpander expander;
    // Track cancel request
    private volatile boolean cancelRequested;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio86978_PlaylistManager()
    {
        super("Audio86978_PlaylistManager");
    }

    /**
     * Gives other components the playlist set by the last successful LOAD or EXPAND, or by
     * setCurrentPlaylist; being static, it outlives each service instance, which IntentService
     * stops once its queue is empty.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Gets a playlist from its storage file.
     * @param filename The name of the file.
     * @param fileMaxAgeMillisecs The maximum age. Files older than this are stale; they are
     *      not returned and the status is set to stale; pass 0 for no age check.
     * @return The playlist object. Null if not found, stale, or other problem.
     */
    private Playlist loadPlaylist(String filename, long fileMaxAgeMillisecs)
    {
        // Stays null unless the file loaded, was neither cancelled nor failed, and passed the age
        // check.
        Playlist playlist = null;

        // Create new file object and load its contents.
        storage = new PlaylistFile();
        if (storage != null)
        {
            try
            {
                // The clock is read before loading, so time spent reading the file does not count
                // toward its age.
                long dateNow = System.currentTimeMillis();
                storage.load(Audio86978_PlaylistManager.this, filename);
                // Note: might get cancelled while busy creating storage object.
                if (!storage.isCancelled() && !storage.isFailed())
                {
                    // Track age
                    long diff = dateNow - storage.timestamp;
                    // A max age of 0 or less skips the check; otherwise a negative diff (timestamp
                    // ahead of the clock) also counts as stale. Example: with the one-day default
                    // of 86,400,000 ms, a file stamped 90,000,000 ms ago is STALE, while one
                    // stamped 3,600,000 ms ago is read.
                    if (fileMaxAgeMillisecs > 0 && (diff < 0 || diff > fileMaxAgeMillisecs))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // readPlaylist is reached only for a fresh file, so a stale file's
                        // contents are never turned into a Playlist.
                        playlist = storage.readPlaylist(Audio86978_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else
                {
                    // Cancellation is tested first, so a read that reports both cancelled and
                    // failed is recorded as CANCELLED_LOADING.
                    setStatus(storage.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            } // try
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so its catch must come
                // first; reversing them would make this block unreachable and fail to compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } // catch
            catch (IOException ex)
            {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            } // catch
        } // if

        // Returns null for stale, missing, failed or cancelled reads. A failed or cancelled read
        // that throws nothing sets ERROR_LOADING or CANCELLED_LOADING.
        return playlist;
    } // loadPlaylist

    /**
     * Returns the status last committed by setStatus, or UNKNOWN if none was stored, so callers
     * can check progress from any context without a service instance. valueOf throws
     * IllegalArgumentException if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPrefs = context.getSharedPreferences(SETTINGS_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(SETTING_STATUS))
        {
            status = PlaylistStatus.valueOf(sharedPrefs.getString(SETTING_STATUS, PlaylistStatus.UNKNOWN.name()));
        } // if

        return status;
    } // getStoredStatus

    /**
     * Lets a caller supply the base playlist that EXPAND expands and SAVE writes, without loading
     * it from a file first.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    } // setCurrentPlaylist

    /**
     * Writes a playlist to a file.
     * @param playlist The playlist object.
     * @param filename The name of the file.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist, a null filename or an empty filename goes straight to the ERROR_SAVING
        // path below.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            // Store playlist object in storage file.
            storage = new PlaylistFile(playlist);
            if (storage != null)
            {
                try
                {
                    storage.save(Audio86978_PlaylistManager.this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // Notify listeners that playlist was saved.
                    Intent explicitBroadcast = new Intent();
                    explicitBroadcast.setAction(ACTION_PLAYLIST_SAVED);
                    explicitBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    explicitBroadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(explicitBroadcast);

                    // Returning here leaves the shared error path below to invalid arguments and
                    // to a save that threw IOException.
                    return;
                } // try
                catch (IOException e)
                {
                    e.printStackTrace();
                } // catch
            } // if (storage != null)
        } // if (playlist != null && filename != null && !"".equals(filename))

        // filename may be null here, and broadcastError then omits the filename extra.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    } // savePlaylist

    /**
     * Updates the field first, so a following broadcastError or NOT_LOADED broadcast reports this
     * value, then persists the name for getStoredStatus.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        SharedPreferences sharedPrefs = getSharedPreferences(SETTINGS_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (sharedPrefs != null)
        {
            SharedPreferences.Editor sharedPrefsEdit = sharedPrefs.edit();
            if (sharedPrefsEdit != null)
            {
                sharedPrefsEdit.putString(SETTING_STATUS, status.name());
                // commit writes synchronously, unlike apply, so getStoredStatus can already read
                // the new value when this returns.
                sharedPrefsEdit.commit();
            } // if
        } // if
    } // setStatus

    /**
     * Sends ACTION_ERROR carrying the current status field, so setStatus must be called first; the
     * filename and id extras are added only when non-null.
     */
    private void broadcastError(String filename, String id)
    {
        // Notify listeners of the error.
        Intent explicitBroadcast = new Intent();
        explicitBroadcast.setAction(ACTION_ERROR);
        explicitBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        explicitBroadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            explicitBroadcast.putExtra(EXTRA_FILENAME, filename);
        } // if
        if (id != null)
        {
            explicitBroadcast.putExtra(EXTRA_PLAYLIST_ID, id);
        } // if
        sendBroadcast(explicitBroadcast);
    } // broadcastError

    /**
     * These helpers read the persisted status rather than the field, so they answer from any
     * component, whether or not a service instance is running.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return getStoredStatus(context) == PlaylistStatus.EXPANDING;
    } // isExpanding

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    } // isLoadingOrExpanding

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    } // isSavingOrExpanding

    @Override
    public void onCreate()
    {
        super.onCreate();
    } // onCreate

    /**
     * Runs on the main thread when the service stops, possibly while onHandleIntent is still busy
     * on the worker thread, and cancels unfinished work by marking the tasks.
     */
    @Override
    public void onDestroy()
    {
        // Stop any unfinished storage operation, but not while saving.
        if (status != PlaylistStatus.SAVING)
        {
            // While the status is SAVING, the storage task is left alone so that a stop does not
            // cut a write short; an unfinished expander is cancelled regardless of status.
            if (storage != null && (storage.isPending() || storage.isRunning()))
            {
                storage.state = TaskState.CANCELLED;
            } // if
        } // if

        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    } // onDestroy

    /**
     * Receives queued intents one at a time on the worker thread, so LOAD, EXPAND and SAVE never
     * overlap within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // Persisting LOADING up front lets isLoadingOrExpanding report true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is one day, 24 × 60 × 60 × 1000 = 86,400,000 ms; a
                // caller passing 0 disables the age check.
                final long fileMaxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_PER_DAY);

                // Before going to significant trouble to process the file, check the filename!
                if (filename != null && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, fileMaxAgeMillisecs);
                    // Checked after the load returns, so a CANCEL that arrived during it wins over
                    // whatever loadPlaylist recorded, including a playlist it did read.
                    if (cancelRequested ||
                        (storage != null && storage.isCancelled()) ||
                        (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            // Notify listeners that playlist is loaded.
                            Intent explicitBroadcast = new Intent();
                            explicitBroadcast.setAction(ACTION_PLAYLIST_LOADED);
                            explicitBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before broadcasting, so a receiver
                            // calling getCurrentPlaylist sees the new one.
                            currentPlaylist = playlist;
                            explicitBroadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(explicitBroadcast);
                        } // if
                    } // if
                    else
                    {
                        // The status extra says why: STALE, NOT_FOUND or ERROR_LOADING.
                        Intent explicitBroadcast = new Intent();
                        explicitBroadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        explicitBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        explicitBroadcast.putExtra(EXTRA_STATUS, status.name());
                        explicitBroadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(explicitBroadcast);
                    } // else
                } // if
                else
                {
                    // A null or empty filename never touches storage and is reported as an error,
                    // not as NOT_LOADED.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } // else
            } // if
            else if (ACTION_EXPAND.equals(action))
            {
                // EXPANDING is persisted before the base playlist is checked, so isExpanding
                // reports it for the whole expansion.
                setStatus(PlaylistStatus.EXPANDING);

                // Taking one local reference keeps the same base playlist for the whole expansion
                // even if setCurrentPlaylist runs meanwhile.
                Playlist basePlaylist = currentPlaylist;
                if (basePlaylist != null)
                {
                    String basePlaylistId = basePlaylist.getId();
                    // All four array ids must be supplied: the default 0 is not a valid resource
                    // id, and Resources.getStringArray throws Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename gives null, which is not equal to "", so the save flag
                    // then depends only on EXTRA_SAVE_AFTER_EXPANDING; savePlaylist rejects the
                    // null name and reports ERROR_SAVING after a successful expansion.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlist = null;
                    // A CANCEL handled before this intent leaves the flag set, so the expansion is
                    // reported as cancelled without being started.
                    if (cancelRequested)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                    }
                    else if (basePlaylist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // The expanded playlist keeps the base playlist's id and title; the
                            // builder calls below add its description, its owner and the tracks
                            // from the four arrays.
                            expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getTitle());
                            // Covers a CANCEL that arrived after the check above but before this
                            // assignment, when onStartCommand had no expander to cancel.
                            if (cancelRequested) expander.cancel();
                            if (expander != null)
                            {
                                String[] trackFiles = resources.getStringArray(filesResId);
                                String[] trackTitles = resources.getStringArray(titlesResId);
                                String[] trackDescriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(typesResId);

                                playlist = expander.setDescription(basePlaylist.getDescription()).
                                        setOwner(basePlaylist.getOwner()).
                                        addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).
                                        build(); // Process files.
                            } // if
                        } // if
                    } // if

                    // Relies on the status field set in the early cancel branch, so that no second
                    // error broadcast is sent.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING)
                    {
                        // Already reported as cancelled above.
                    }
                    else if (expander != null && expander.isCancelled())
                    {
                        // build may return after onStartCommand or onDestroy cancelled the
                        // expander; the cancelled state takes priority over any playlist it
                        // produced.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null)
                        {
                            // Notify listeners that playlist is expanded.
                            Intent explicitBroadcast = new Intent();
                            explicitBroadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                            explicitBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            // The expanded broadcast carries the playlist id rather than a
                            // filename, since an expansion need not involve a file.
                            explicitBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(explicitBroadcast);
                        } // if

                        // Optionally save the expanded playlist.
                        if (saveAfterExpanding)
                        {
                            // Saving runs inside this same intent, so the status moves from
                            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING, each with its
                            // own broadcast.
                            savePlaylist(playlist, filename);
                        } // if
                    } // if
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    } // else
                } // if
                else
                {
                    // EXPAND with no prior LOAD, EXPAND or setCurrentPlaylist ends here, with
                    // neither filename nor id in the error broadcast.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } // else
            } // else if
            else if (ACTION_SAVE.equals(action))
            {
                // SAVING is set before the arguments are checked, so onDestroy leaves the storage
                // task running; savePlaylist then replaces it with SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } // else if
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand.
            }
        } // if
    } // onHandleIntent

    /**
     * Runs on the main thread as each intent arrives and before it is queued, so a CANCEL reaches
     * work already in progress on the worker thread instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            // Nothing clears this flag in this instance, so intents already queued behind the
            // cancel also see it.
            cancelRequested = true;
            if (storage != null)
            {
                // The storage task is marked cancelled by writing its state directly, even during
                // a save, which onDestroy avoids.
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }
            // stopSelf ends the service, and onDestroy follows when the platform stops it.
            stopSelf();
        } // if

        // The CANCEL intent is still passed on and queued, which is why onHandleIntent receives it
        // and does nothing.
        return super.onStartCommand(intent, flags, startId);
    } // onStartCommand

} // Audio86978_PlaylistManager
