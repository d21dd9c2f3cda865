/*
 * Runs playlist load, expand and save requests one at a time on a worker thread, keeps one shared
 * current playlist, and reports each outcome by broadcast. Each step first records a
 * PlaylistStatus through setStatus, which also persists it to private preferences, so the static
 * getStatus and is-checks can read progress from any component without a service instance. Loading
 * reads a file through PlaylistFile and accepts it only if its timestamp is within a maximum age.
 * Expanding rebuilds the current playlist with tracks from four string-array resources through
 * PlaylistExpander and can then save the result, and saving writes the current playlist through
 * PlaylistFile. A cancel request is caught in onStartCommand on the calling thread, where it
 * raises a flag and cancels whichever loader or expander is held, and onHandleIntent checks these
 * after each step.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio86965_PlaylistManager extends IntentService
{
    /**
     * In-memory copy of the last status given to setStatus; volatile because onStartCommand and
     * onDestroy read it on the main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status;
    /**
     * The PlaylistFile of the most recent load or save, held in a field so cancel and destroy can
     * mark it cancelled while it works.
     */
    private volatile PlaylistFile loader;
    /**
     * The expander of the most recent expand, held so a cancel arriving mid-build can call cancel
     * on it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Raised by a CANCEL intent in onStartCommand and not reset anywhere in this class, so it
     * stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Static, so the playlist outlives the service instance; LOAD and EXPAND replace it on
     * success, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    public Audio86965_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Audio86965_PlaylistManager");
        // Only the in-memory field is set; the persisted status is untouched until setStatus runs.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Gets the status of the playlist.
     * @param context The application context for the application.
     * @return The <code>PlaylistStatus</code> object whose name that describes the status of the playlist.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        // UNKNOWN is returned when nothing has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Same preferences name and key as setStatus uses, so the two must stay in step.
        SharedPreferences prefs = context.getSharedPreferences("com.Garvalix.Fares.Abbad.Audio86965.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains("STATUS"))
            {
                // The stored name is turned back into an enum constant; a string that matches no
                // constant makes valueOf throw IllegalArgumentException.
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
    /**
     * Checks if the playlist is in the process of expanding.
     * @return <code>true</code> if the playlist is in the process of expanding,
     * <code>false</code> if it is not.
     * @param context The application context for the application.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        // Reads the persisted status, so it turns false once an expand ends in EXPANDED,
        // CANCELLED_EXPANDING or ERROR_EXPANDING.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if the playlist is in the process of loading or expanding.
     * @return <code>true</code> if the playlist is in the process of loading or expanding,
     * <code>false</code> if it is not.
     * @param context The application context for the application.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus record_status = getStatus(context);
        // LOADING stays stored while loadPlaylist runs; FRESH, STALE, NOT_FOUND or ERROR_LOADING
        // replaces it when the load ends, making this false.
        return (record_status == PlaylistStatus.LOADING || record_status == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks if the playlist is in the process of saving to storage or expanding.
     * @return <code>true</code> if the playlist is in the process of saving or expanding,
     * <code>false</code> if it is not.
     * @param context The application context for the application.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus record_status = getStatus(context);
        // An expand with saving requested moves through EXPANDING, EXPANDED, SAVING, then SAVED or
        // ERROR_SAVING, so this is true during both long steps but not at the EXPANDED point
        // between them.
        return (record_status == PlaylistStatus.SAVING || record_status == PlaylistStatus.EXPANDING);
    }

    /**
     * Gets the current playlist.
     * @return The current playlist. Null if none loaded.
     */
    static Playlist getCurrentPlaylist()
    {
        // Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is given a playlist.
        return currentPlaylist;
    }

    /**
     * Sets the current playlist. 
     * @param value The new playlist.
     */
    static void setCurrentPlaylist(Playlist value)
    {
        // Replaces the playlist that later EXPAND and SAVE requests work on; no broadcast is sent
        // for this change.
        currentPlaylist = value;
    }
    
    
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
    
    /**
     * Runs on the IntentService worker thread, one queued intent at a time, so LOAD, EXPAND and
     * SAVE never overlap with each other; only onStartCommand and onDestroy run alongside it.
     */
    @Override
    protected void onHandleIntent(Intent intent) 
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            boolean save_after_expanding;
            long max_age;
            String filename;
            Playlist newplaylist;
            int files_array_id;
            int titles_array_id;
            int descriptions_array_id;
            int track_types_array_id;
            String[] files_array;
            String[] titles_array;
            String[] descriptions_array;
            String[] track_types_array;
            Intent broadcast_intent;
            String playlist_id;
            
            if ("com.Garvalix.Fares.Abbad.Audio86965.PlaylistManager.action.LOAD".equals(action)) 
            {
                // Stored before any check so isLoadingOrExpanding is true for the whole request.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                // default maximum age is one day
                max_age = intent.getLongExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename))
                {
                    // loadPlaylist stores FRESH, STALE, NOT_FOUND or ERROR_LOADING itself and
                    // returns null unless the file is fresh.
                    newplaylist = loadPlaylist(filename, max_age);
                    // Cancellation is checked after the load returns and wins over any result, so
                    // a playlist read just before a cancel is dropped and currentPlaylist is kept.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (newplaylist != null)
                    {
                        if (newplaylist != null)
                        {
                            // send broadcast that new playlist has been loaded
                            broadcast_intent = new Intent();
                            broadcast_intent.setAction("com.Garvalix.Fares.Abbad.Audio86965.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast so receivers calling
                            // getCurrentPlaylist already see the new playlist; the status stays
                            // FRESH as loadPlaylist left it.
                            currentPlaylist = newplaylist;
                            broadcast_intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast_intent);
                        }
                    }
                    else
                    {
                        // The broadcast carries the status loadPlaylist stored; for example, a
                        // file two days old under the default one-day limit sends STALE.
                        broadcast_intent = new Intent();
                        broadcast_intent.setAction("com.Garvalix.Fares.Abbad.Audio86965.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast_intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS", status.name());
                        broadcast_intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast_intent);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.Garvalix.Fares.Abbad.Audio86965.PlaylistManager.action.EXPAND".equals(action)) 
            {
                // Stored before currentPlaylist is read, so the expanding checks are true even
                // when the request then fails at once.
                setStatus(PlaylistStatus.EXPANDING);
                newplaylist = null;
                // A local copy, so the rest of the branch works on one playlist even if
                // currentPlaylist is replaced meanwhile.
                Playlist playlist = currentPlaylist;
                if (playlist != null)
                {
                    playlist_id = playlist.getId();
                    // A missing extra gives 0, which names no resource, so getStringArray below
                    // throws Resources.NotFoundException.
                    files_array_id = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID", 0);
                    titles_array_id = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptions_array_id = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    track_types_array_id = intent.getIntExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                    save_after_expanding = false;
                    // getStringExtra returns null when the extra is absent, and "".equals(null) is
                    // false, so only an explicit empty filename turns saving off; a null name
                    // reaching savePlaylist ends in ERROR_SAVING.
                    if (!"".equals(filename))
                    {
                        save_after_expanding = intent.getBooleanExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // Cancel seen before any resource is read: CANCELLED_EXPANDING is sent with
                    // the playlist id and nothing is built.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    }
                    else if (playlist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // Stored in the field before building so onStartCommand can cancel it;
                            // the second cancelled check covers a cancel that came after the first
                            // check but before this assignment.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (cancelled) expander.cancel();
                            if (expander != null)
                            {
                                files_array = resources.getStringArray(files_array_id);
                                titles_array = resources.getStringArray(titles_array_id);
                                descriptions_array = resources.getStringArray(descriptions_array_id);
                                track_types_array = resources.getStringArray(track_types_array_id);
                                // The new playlist takes the id and title given to the constructor
                                // and the description, author, category and image of the current
                                // one, plus tracks from the four arrays; what build returns
                                // decides the outcome below.
                                newplaylist = expander.setDescription(playlist.getDescription()).setAuthor(playlist.getAuthor()).setCategory(playlist.getCategory()).setImage(playlist.getImage()).addTracks(files_array, titles_array, descriptions_array, track_types_array).build();
                            }
                        }
                    }
                    // Checked first, so a cancel during the build reports CANCELLED_EXPANDING even
                    // if build returned a playlist.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                    else if (newplaylist != null)
                    {
                        // EXPANDED is stored before the broadcast; a requested save then moves it
                        // on to SAVING and SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newplaylist != null)
                        {
                            // send broadcast that playlist is expanded
                            broadcast_intent = new Intent();
                            broadcast_intent.setAction("com.Garvalix.Fares.Abbad.Audio86965.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the shared playlist before receivers are told.
                            currentPlaylist = newplaylist;
                            broadcast_intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID", newplaylist.getId());
                            sendBroadcast(broadcast_intent);
                        }
                        if (save_after_expanding)
                        {
                            // Saves the expanded playlist, not the one it was built from;
                            // savePlaylist sends its own saved or error broadcast.
                            savePlaylist(newplaylist, filename);
                        }
                    }
                    else if (!cancelled)
                    {
                        // Reached when build gave null without a cancel; the !cancelled guard
                        // keeps a second error from following the early cancel branch, which
                        // already sent CANCELLED_EXPANDING.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                }
                else
                {
                    // Nothing loaded to expand, so the error carries only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.Garvalix.Fares.Abbad.Audio86965.PlaylistManager.action.SAVE".equals(action)) 
            {
                // Set here and again inside savePlaylist when its inputs are valid.
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME");
                // Saves whatever currentPlaylist holds; a null playlist or a null or empty
                // filename ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if ("com.Garvalix.Fares.Abbad.Audio86965.PlaylistManager.action.CANCEL".equals(action)) 
            {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for each start request before the intent is queued, which lets a
     * cancel reach work already running in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startid) 
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.Garvalix.Fares.Abbad.Audio86965.PlaylistManager.action.CANCEL".equals(action)) 
            {
                // Raised before touching loader and expander, so a request that has not yet
                // created its expander sees the cancel through its own checks.
                cancelled = true;
                if (loader != null)
                {
                    // Marks the loader cancelled; the LOAD branch then sees it through
                    // isCancelled.
                    loader.state = TaskState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                // Asks the system to stop the service, which leads to onDestroy.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startid);
    }

    @Override 
    public void onDestroy()
    {
        // A loader still pending or running is marked cancelled, except while status is SAVING, so
        // a save in progress is not marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
        {
            loader.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads filename through a new PlaylistFile and returns its playlist only when the file's
     * timestamp is no older than max_age; a max_age of zero or less accepts any age. A cancel
     * without a failure sets no status, leaving LOADING stored, and returns null.
     */
    private Playlist loadPlaylist(String filename, long max_age)
    {
        Playlist playlist = null;
        long date_time = 0;
        // Held in the field before loading so onStartCommand and onDestroy can cancel it.
        loader = new PlaylistFile();

        if (loader != null)
        {
            try
            {
                // Taken before load, so time spent reading does not count toward the file's age.
                date_time = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed())
                {
                    // For example, now 100,000,000 and timestamp 20,000,000 give an age of
                    // 80,000,000 ms, under the default 86,400,000, so FRESH; a timestamp later
                    // than now gives a negative age and STALE.
                    long file_age = date_time - loader.timestamp;
                    if (max_age <= 0 || (file_age >= 0 && file_age <= max_age))
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file reports NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes playlist to filename and broadcasts PLAYLIST_SAVED, or stores ERROR_SAVING and
     * broadcasts an error when an input is null or empty or save throws.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        Intent broadcast_intent;
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename))
        {
            // Set again here because the expand path calls this without the SAVE branch, and
            // onDestroy relies on SAVING to leave the loader alone.
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader with a writer for this playlist; it is not cancelled in
            // onDestroy while status is SAVING.
            loader = new PlaylistFile(playlist);
            if (loader != null)
            {
                try
                {
                    loader.save(this, filename);
                    // Set only once save returns without throwing.
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                    // send broadcast that playlist has been saved
                    broadcast_intent = new Intent();
                    broadcast_intent.setAction("com.Garvalix.Fares.Abbad.Audio86965.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast_intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast_intent);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // send broadcast if failed to save
        if (!saved)
        {
            // Every path that did not reach saved = true ends here: a null playlist, a null or
            // empty filename, or an IOException.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field, then persists the name with commit, which writes synchronously, so
     * getStatus called right after sees the new value. The broadcasts read the field, so callers
     * set the status before broadcasting.
     */
    private void setStatus(PlaylistStatus new_status)
    {
        status = new_status;
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Fares.Abbad.Audio86965.PlaylistManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor record = null;
        if (prefs != null)
        {
            record = prefs.edit();
            if (record != null)
            {
                record.putString("STATUS", status.name());
                record.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status name, so callers call setStatus first; the filename and
     * id extras are added only when non-null and are otherwise absent.
     */
    private void broadcastError(String broadcast_filename, String broadcast_id)
    {
        Intent broadcast_intent = new Intent();
        broadcast_intent.setAction("com.Garvalix.Fares.Abbad.Audio86965.PlaylistManager.broadcast.ERROR");
        broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast_intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS", status.name());
        if (broadcast_filename != null)
        {
            broadcast_intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME", broadcast_filename);
        }
        if (broadcast_id != null)
        {
            broadcast_intent.putExtra("com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID", broadcast_id);
        }
        sendBroadcast(broadcast_intent);
    }

    
}
