/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome as a broadcast carrying a status name, a filename or a playlist
 * id. onHandleIntent dispatches on the action string to loadPlaylist, to the inline expand step or
 * to savePlaylist, and every step records its progress through setStatus. setStatus updates the
 * instance field and also persists the value in private preferences, so the static readStatus
 * helpers can answer from anywhere in the process. The static currentPlaylist links the steps: a
 * successful LOAD fills it, EXPAND reads and replaces it, and SAVE writes it out. A cancel request
 * arrives through onStartCommand on the calling thread, and the worker sees it through volatile
 * fields.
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
 * The volatile fields are written by onStartCommand and onDestroy on the main thread and read by
 * onHandleIntent on the worker thread, so a cancel request becomes visible while a task is
 * running. currentPlaylist is static, so it outlives each service instance.
 */
public class Audio86980_PlaylistManager extends IntentService
{
    // Members
    private static Playlist       currentPlaylist = null;
    /**
     * Holds the file task of the latest load or save. Each loadPlaylist and savePlaylist call
     * replaces it, so a cancel reaches only the most recent task.
     */
    private volatile   PlaylistFile store        = null;
    /**
     * Assigned only in the EXPAND branch and kept after that request ends; the LOAD branch also
     * checks whether it is cancelled.
     */
    private volatile   PlaylistExpander expander = null;
    /**
     * Set to true by a CANCEL request and never reset here, so it stays true for the rest of this
     * service instance's life.
     */
    private volatile   boolean    cancelled      = false;
    /**
     * Holds the last value passed to setStatus. broadcastError and the not-loaded broadcast read
     * it, so setStatus must be called before they are.
     */
    private volatile   PlaylistStatus status     = PlaylistStatus.UNKNOWN;

    // Constructors
    public Audio86980_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Audio86980_PlaylistManager");
    } // end constructor

    // Class Methods
    static Playlist getCurrentPlaylist()
    {
        // Returns what the last successful load or expand, or setCurrentPlaylist, stored; it is
        // null before any of these.
        return currentPlaylist;
    } // end getCurrentPlaylist

    /**
     * Reads the value persisted by setStatus from this class's private preferences, so callers
     * without a service instance can poll it. A missing key yields UNKNOWN, and a stored string
     * that is not a PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = context.getSharedPreferences("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager", Context.MODE_PRIVATE);

        if (preferences != null && preferences.contains("STATUS"))
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    } // end readStatus

    /**
     * Reflects the persisted value, so it reports whatever the last setStatus wrote, even one
     * written by an earlier service instance.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING;
    }

    /**
     * SAVING is written both at the start of a SAVE request and inside savePlaylist, so this also
     * covers the short span before the file write starts.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Lets callers supply the playlist that an EXPAND or SAVE will use without a prior LOAD.
     */
    static void setCurrentPlaylist(Playlist v)
    {
        currentPlaylist = v;
    } // end setCurrentPlaylist

    // Instance Methods
    @Override
    public void onCreate()
    {
        super.onCreate();
    } // end onCreate

    @Override
    public void onDestroy()
    {
        // While the status is SAVING the store is left untouched; otherwise a pending or running
        // load or save has its state set to CANCELLED.
        if (status != PlaylistStatus.SAVING
         && store != null && (store.isPending() || store.isRunning()))
            store.state = TaskState.CANCELLED;

        // An expander that has not finished is cancelled so the worker's later checks see it.
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    } // end onDestroy

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            // LOAD path: status LOADING, then loadPlaylist, then one broadcast among
            // PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR, depending on the result and on the
            // cancel state.
            if ("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                Playlist playlist = null;
                String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                // If the extra is absent the maximum age defaults to 86,400,000 ms, which is 24
                // hours.
                long maxAgeMillis = intent.getLongExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A null or empty filename skips loading, sets ERROR_LOADING and sends an error
                // broadcast. The filename extra is added only when it is non-null, so an empty
                // name is still sent.
                if (filename != null && !"".equals(filename))
                {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // The result counts only if no cancel flag was raised and neither the store
                    // nor a kept expander reports cancelled. Otherwise the status becomes
                    // CANCELLED_LOADING, even if a playlist was read.
                    if (!cancelled &&
                        ((store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())))
                    {
                        if (playlist != null)
                        {
                            Intent intentLoaded = new Intent();
                            intentLoaded.setAction("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before sendBroadcast so receivers that call
                            // getCurrentPlaylist see the new playlist.
                            currentPlaylist = playlist;
                            if (playlist != null)
                            {
                                intentLoaded.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);

                                sendBroadcast(intentLoaded);
                            } // end if
                        } // end if
                        else
                        {
                            // A null result carries the status that loadPlaylist left behind, such
                            // as NOT_FOUND, STALE or ERROR_LOADING, so receivers can tell why
                            // nothing was loaded.
                            Intent intentNotFound = new Intent();
                            intentNotFound.setAction("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentNotFound.addCategory(Intent.CATEGORY_DEFAULT);
                            intentNotFound.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS", status.name());
                            intentNotFound.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(intentNotFound);
                        } // end else
                    } // end if
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    } // end else
                } // end if
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename,null);
                } // end else
            } // end if
            else if ("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Works on the static playlist. Without a prior successful LOAD or
                // setCurrentPlaylist it is null, and the request ends with ERROR_EXPANDING.
                Playlist playlist = currentPlaylist, fullPlaylist = null;

                if (playlist != null)
                {
                    final String shortId = playlist.getId();
                    // Each of the four resource ids defaults to 0 when its extra is absent. All
                    // four arrays are fetched below, so the caller is expected to pass every one.
                    final int filesResourceId = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResourceId = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResourceId = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResourceId = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, because "".equals(null) is false; in that
                    // case savePlaylist later records ERROR_SAVING.
                    final boolean saveAfterExpand = (!"".equals(filename) && intent.getBooleanExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // A cancel that arrived before this point reports CANCELLED_EXPANDING with the
                    // playlist id and returns without touching resources.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlist.getId());
                        return;
                    } // end if
                    else if (playlist != null)
                    {
                        Resources resources = getResources();

                        if (resources != null)
                        {
                            // Expand playlist
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            // The flag is checked again after the expander is created, because a
                            // cancel that ran in onStartCommand before the assignment acted only
                            // on the previous expander field.
                            if (cancelled) expander.cancel();
                            if (expander != null)
                            {
                                // The four arrays are parallel and are handed to addTracks in this
                                // order.
                                String[] files = resources.getStringArray(filesResourceId);
                                String[] titles = resources.getStringArray(titlesResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                // The id and title go to the constructor; the description and
                                // owner are copied from the short playlist before the tracks are
                                // added and the full playlist is built.
                                fullPlaylist =
                                        expander.setDescription(playlist.getDescription())
                                                .setOwner(playlist.getOwner())
                                                .addTracks(files, titles, descriptions, trackTypes)
                                                .build();
                            } // end if
                        } // end if
                    } // end else if

                    // Checked first, so a cancel raised during addTracks or build wins over a
                    // playlist that was built anyway.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, shortId);
                    } // end if
                    else if (fullPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (fullPlaylist != null)
                        {
                            Intent intentLoaded = new Intent();
                            intentLoaded.setAction("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the short one before the broadcast,
                            // so receivers read the full version.
                            currentPlaylist = fullPlaylist;
                            intentLoaded.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID", fullPlaylist.getId());

                            sendBroadcast(intentLoaded);
                        } // end if

                        // The save runs after the EXPANDED broadcast and moves the status on to
                        // SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpand)
                            savePlaylist(fullPlaylist, filename);
                    } // end else if
                    else
                    {
                        // Reached when the builder produced nothing or getResources returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, shortId);
                    } // end else
                } // end if
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                } // end else
            } // end else if
            else if ("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.action.SAVE".equals(action))
            {
                // The status is set before the call, so a null playlist or filename still goes
                // from SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(Audio86980_PlaylistManager.currentPlaylist, intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME"));
            } // end else if
            else if ("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.action.CANCEL".equals(action))
            {
                // NOTE Nothing to do here, onStartCommand will stop the service
            } // end else if
        } // end if
    } // end onHandleIntent

    /**
     * Returns a playlist only when the file loads and its timestamp is fresh enough. A file
     * stamped one hour before now has an age of 3,600,000, which is within the default 86,400,000,
     * so it is read and marked FRESH. A file stamped two days ago has an age of 172,800,000, so it
     * is marked STALE and null is returned. A maxAgeMillis of 0 or less skips the age check.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist loadedPlaylist = null;

        // Stored in the field before load runs, so a CANCEL on the main thread can mark this task.
        store = new PlaylistFile();
        if (store != null)
        {
            try
            {
                // Taken before the load, so the age is measured from the start of the request
                // rather than from its end.
                long now = System.currentTimeMillis();

                store.load(Audio86980_PlaylistManager.this, filename);
                // If the store was cancelled during load, the status stays LOADING and null is
                // returned; the caller then sees store.isCancelled() and reports
                // CANCELLED_LOADING.
                if (!store.isCancelled() && !store.isFailed())
                {
                    long age = now - store.timestamp;
                    // Requiring age >= 0 treats a timestamp later than now as stale.
                    if (maxAgeMillis <= 0 ||
                        (age >= 0 && age <= maxAgeMillis))
                    {
                        loadedPlaylist = store.readPlaylist(Audio86980_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    } // end if
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    } // end else
                } // end if
                else if (store.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            } // end try
            catch (FileNotFoundException E)
            {
                // This catch must come before the IOException catch because FileNotFoundException
                // is a subclass of IOException; a missing file is reported as NOT_FOUND instead of
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } // end catch
            catch (IOException E)
            {
                E.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            } // end catch
        } // end if

        return loadedPlaylist;
    } // end loadPlaylist

    /**
     * SAVED and the PLAYLIST_SAVED broadcast happen only if save returns without throwing;
     * otherwise the outcome is ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist fullPlaylist, String filename)
    {
        if (fullPlaylist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        } // end if
        else
        {
            setStatus(PlaylistStatus.SAVING);

            // Replacing the field lets onStartCommand mark this save cancelled, while onDestroy
            // leaves it alone as long as the status is SAVING.
            store = new PlaylistFile(fullPlaylist);
            if (store != null)
            {
                try
                {
                    store.save(Audio86980_PlaylistManager.this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent intentSaved = new Intent();
                    intentSaved.setAction("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intentSaved.addCategory(Intent.CATEGORY_DEFAULT);
                    intentSaved.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);

                    sendBroadcast(intentSaved);
                } // end try
                catch (IOException E)
                {
                    E.printStackTrace();

                    setStatus(PlaylistStatus.ERROR_SAVING);

                    broadcastError(filename, null);
                } // end catch
            } // end if
        } // end else
    } // end savePlaylist

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread as soon as the intent arrives, before any queued intent reaches
        // onHandleIntent, so a CANCEL acts on the task in progress instead of waiting its turn.
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;

                if (store != null)
                    store.state = TaskState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                // The CANCEL intent is still passed to super below and queued; onHandleIntent does
                // nothing for it.
                stopSelf();
            } // end if
        } // end if

        return super.onStartCommand(intent, flags, startId);
    } // end onStartCommand

    /**
     * commit writes synchronously, so a readStatus call made after setStatus returns sees the new
     * value.
     */
    private void setStatus(PlaylistStatus status_)
    {
        status = status_;

        final SharedPreferences preferences = getSharedPreferences("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager", Context.MODE_PRIVATE);

        if (preferences != null)
        {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status_.name());

                editor.commit();
            } // end if
        } // end if
    } // end setStatus

    /**
     * The STATUS extra comes from the field, so it reports whatever setStatus last stored. The
     * filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String shortId)
    {
        // Broadcast an error
        Intent intentPlaylistError = new Intent();
        intentPlaylistError.setAction("com.Garvalix.Fares.Abbad.Audio86980.PlaylistManager.broadcast.ERROR");
        intentPlaylistError.addCategory(Intent.CATEGORY_DEFAULT);
        intentPlaylistError.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intentPlaylistError.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);
        if (shortId != null)
            intentPlaylistError.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID", shortId);

        sendBroadcast(intentPlaylistError);
    } // end broadcastError
} // end class
