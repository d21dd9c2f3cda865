/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome with a broadcast. A loaded or expanded playlist goes into a static
 * field that the whole process shares, and expand and save both act on it, so a load or
 * setCurrentPlaylist must come first. Each status change is kept in memory and also committed to
 * SharedPreferences, so the static helpers can read it with only a Context. Cancellation goes
 * through onStartCommand on the main thread, which sets volatile flags that the worker checks
 * after loading or expanding.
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

public class Audio86984_PlaylistManager extends IntentService
{
	/**
	 * Action strings pick the branch in onHandleIntent, broadcast strings name the outcome, and
	 * extras carry the data both ways.
	 */
	public static class Keys
	{
		public static final String ACTION_LOAD  = "com.Garvalix.Fares.Abbad.Audio86984.PlaylistManager.action.LOAD";
		public static final String ACTION_SAVE  = "com.Garvalix.Fares.Abbad.Audio86984.PlaylistManager.action.SAVE";
		public static final String ACTION_CANCEL= "com.Garvalix.Fares.Abbad.Audio86984.PlaylistManager.action.CANCEL";
		public static final String ACTION_EXPAND= "com.Garvalix.Fares.Abbad.Audio86984.PlaylistManager.action.EXPAND";

		public static final String BROADCAST_PLAYLIST_LOADED      = "com.Garvalix.Fares.Abbad.Audio86984.PlaylistManager.broadcast.PLAYLIST_LOADED";
		public static final String BROADCAST_PLAYLIST_NOT_LOADED  = "com.Garvalix.Fares.Abbad.Audio86984.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		public static final String BROADCAST_PLAYLIST_SAVED       = "com.Garvalix.Fares.Abbad.Audio86984.PlaylistManager.broadcast.PLAYLIST_SAVED";
		public static final String BROADCAST_PLAYLIST_EXPANDED    = "com.Garvalix.Fares.Abbad.Audio86984.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

		public static final String BROADCAST_ERROR     = "com.Garvalix.Fares.Abbad.Audio86984.PlaylistManager.broadcast.ERROR";

		/**
		 * Holds a PlaylistStatus constant name, so receivers can turn it back with
		 * PlaylistStatus.valueOf.
		 */
		public static final String EXTRA_STATUS        = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS";
		public static final String EXTRA_FILENAME      = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME";
		public static final String EXTRA_PLAYLIST_ID   = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID";
		/**
		 * A value of zero or less turns off the age check in loadPlaylist.
		 */
		public static final String EXTRA_MAX_AGE_MILLISECS = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS";

		//The following extra keys are for passing data to the PlaylistExpander.
		public static final String EXTRA_FILES_RES_ID         = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID";
		public static final String EXTRA_TITLES_RES_ID        = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID";
		public static final String EXTRA_DESCRIPTIONS_RES_ID  = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
		public static final String EXTRA_TRACK_TYPES_RES_ID   = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID";
		public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	}

	/**
	 * Written on the worker thread and read by onDestroy on the main thread, hence volatile.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Each load and each save replaces this, so a cancel or onDestroy acts on the most recent file
	 * task.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Nothing shown sets this back to false, so once a cancel arrives, later loads and expands by
	 * the same instance report cancellation.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so it outlives any one service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	public Audio86984_PlaylistManager()
	{
		super("Audio86984_PlaylistManager");
		// Only the in-memory copy is set here, so getStatus still returns whatever status was last
		// persisted.
		this.status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (Audio86984_PlaylistManager.Keys.ACTION_LOAD.equals(action))
			{
				this.setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(Keys.EXTRA_FILENAME);
				// The default is 60*60*24*1000 = 86,400,000 ms.
				final long maxAgeMillisecs = intent.getLongExtra(Keys.EXTRA_MAX_AGE_MILLISECS, 60*60*24*1000L); //One day in ms.

				// A null or empty filename goes straight to ERROR_LOADING with an error broadcast.
				if ((filename != null) && !"".equals(filename))
				{
					final Playlist playlist = this.loadPlaylist(filename, maxAgeMillisecs);

					// The checks run after the load returns, so a cancel during the load throws
					// away even a playlist that was read.
					if (!cancelled && (this.playlistFile == null || !this.playlistFile.isCancelled())
						&& (this.expander == null || !this.expander.isCancelled()))
					{
						if (playlist != null)
						{
							final Intent loadedIntent = new Intent();
							loadedIntent.setAction(Audio86984_PlaylistManager.Keys.BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before sendBroadcast, so a receiver that calls
							// getCurrentPlaylist already sees the new playlist.
							currentPlaylist = playlist; //Set the value now.
							loadedIntent.putExtra(Keys.EXTRA_FILENAME, filename);
							this.sendBroadcast(loadedIntent);
						}
						else
						{
							final Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(Audio86984_PlaylistManager.Keys.BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// This is the status loadPlaylist left, such as STALE, NOT_FOUND or
							// ERROR_LOADING, or FRESH if readPlaylist returned null.
							notLoadedIntent.putExtra(Keys.EXTRA_STATUS, this.status.name());
							notLoadedIntent.putExtra(Keys.EXTRA_FILENAME, filename);
							this.sendBroadcast(notLoadedIntent);
						}
					}
					else
					{
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					}
				}
				else
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			}

			else if (Audio86984_PlaylistManager.Keys.ACTION_EXPAND.equals(action))
			{
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				String originalPlaylistId = null;
				Resources res = null;
				String filename = null;
				boolean saveAfterExpanding = false;
				// A local copy, so a concurrent setCurrentPlaylist can't swap the playlist halfway
				// through the expand.
				final Playlist currentPlaylist = Audio86984_PlaylistManager.currentPlaylist;

				if (currentPlaylist != null)
				{
					//Used for error broadcasts, just in case it's null by the time they're made.
					originalPlaylistId = currentPlaylist.getId();

					// Each id defaults to 0 when the extra is missing, and getStringArray throws
					// Resources.NotFoundException for an id that doesn't exist, so callers must
					// pass all four.
					final int filesResId = intent.getIntExtra(Keys.EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(Keys.EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(Keys.EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(Keys.EXTRA_TRACK_TYPES_RES_ID, 0);

					//Passed if the playlist is to be saved after expanding.
					filename = intent.getStringExtra(Keys.EXTRA_FILENAME);
					// A null filename still passes this test, so if the flag is true, savePlaylist
					// later rejects it and broadcasts ERROR_SAVING.
					saveAfterExpanding = !"".equals(filename) &&
										 intent.getBooleanExtra(Keys.EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled)
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, currentPlaylist.getId());
					}
					else if (currentPlaylist != null && (res = this.getResources()) != null)
					{
						// The expander copies the current playlist's id, name, description,
						// category, tracks and options, then appends tracks built from the four
						// parallel resource arrays.
						this.expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());

						if (this.expander != null)
						{
							final String[] fileNames = res.getStringArray(filesResId);
							final String[] trackTitles = res.getStringArray(titlesResId);
							final String[] trackDescriptions = res.getStringArray(descriptionsResId);
							final String[] trackTypes = res.getStringArray(trackTypesResId);

							expandedPlaylist = this.expander
								.setDescription(currentPlaylist.getDescription())
								.setCategory(currentPlaylist.getCategory())
								.setTracks(currentPlaylist.getTracks())
								.setOptions(currentPlaylist.getOptions())
								.addTracks(fileNames, trackTitles, trackDescriptions, trackTypes)
								.build();
						}
					}

					// Skips a second error broadcast when the cancel was caught before expanding
					// began.
					if (this.status == PlaylistStatus.CANCELLED_EXPANDING)
					{
						//The cancellation has already been reported.
					}
					else if (cancelled || (this.expander != null && this.expander.isCancelled()))
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, originalPlaylistId);
					}
					else if (expandedPlaylist != null)
					{
						this.setStatus(PlaylistStatus.EXPANDED);

						final Intent expandedIntent = new Intent();
						expandedIntent.setAction(Audio86984_PlaylistManager.Keys.BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Assigned before the broadcast for the same reason as in the load branch.
						Audio86984_PlaylistManager.currentPlaylist = expandedPlaylist; //Set the value now.
						expandedIntent.putExtra(Keys.EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
						this.sendBroadcast(expandedIntent);

						if (saveAfterExpanding)
						{
							// Runs after the expanded broadcast on the same thread, so the status
							// then moves from EXPANDED to SAVING and on to SAVED or ERROR_SAVING.
							this.savePlaylist(expandedPlaylist, filename);
						}
					}
					else
					{
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, originalPlaylistId);
					}
				}
				else
				{
					// With no current playlist, the error broadcast carries neither a filename nor
					// an id.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}

			}

			else if (Audio86984_PlaylistManager.Keys.ACTION_SAVE.equals(action))
			{
				this.setStatus(PlaylistStatus.SAVING);
				// A null playlist or filename makes savePlaylist report ERROR_SAVING.
				final Playlist currentPlaylist = Audio86984_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra(Keys.EXTRA_FILENAME);
				this.savePlaylist(currentPlaylist, filename);
			}

			else if (Audio86984_PlaylistManager.Keys.ACTION_CANCEL.equals(action))
			{
				//Cancellation is handled in onStartCommand.
			}
		}
	}


	/**
	 * Runs on the main thread as soon as startService is called, before the intent is queued, so a
	 * cancel takes effect while the worker is still busy with an earlier intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (Keys.ACTION_CANCEL.equals(action))
			{
				this.cancelled = true;

				if (this.playlistFile != null)
				{
					// Marks the running file task through its state field, and loadPlaylist and
					// the load branch check this via isCancelled.
					this.playlistFile.state = FileTaskState.CANCELLED;
				}

				if (this.expander != null)
				{
					this.expander.cancel();
				}

				// stopSelf without a start id stops the service whatever starts are pending, and
				// IntentService's onDestroy then quits its looper, so intents still in the queue
				// are dropped.
				this.stopSelf();
			}
		}
		// The super call is what queues the intent for onHandleIntent, cancel intents included.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override public void onDestroy()
	{
		//A save in progress is not cancelled.

		if (this.status != PlaylistStatus.SAVING && this.playlistFile != null)
		{
			final boolean writingOrReading = this.playlistFile.isWriting() || this.playlistFile.isReading();
			if (writingOrReading)
			{
				//Cancel a running read or write.
				this.playlistFile.state = FileTaskState.CANCELLED;
			}
		}

		if (expander != null)
		{
			if (expander.isRunning() || expander.isPending())
			{
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	/**
	 * Reads the persisted status, so it works without a running service; valueOf throws
	 * IllegalArgumentException if the stored text names no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences sharedPrefs =
			context.getSharedPreferences("com.Garvalix.Fares.Abbad.Audio86984.PlaylistManager", Context.MODE_PRIVATE);

		if (sharedPrefs != null && sharedPrefs.contains("STATUS"))
		{
			status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Does nothing if this.playlistFile is null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		// Example: with maxAgeMillisecs 86,400,000 and a file timestamp 90,000,000 ms old,
		// diffMillisecs is greater than the maximum, so the status is STALE and null is returned;
		// a timestamp in the future gives a negative diff and is also STALE.
		Playlist playlist = null;

		this.playlistFile = new PlaylistFile();
		if (this.playlistFile != null)
		{

			try
			{
				// Read before open, so the age is measured from when loading started.
				final long nowMillisecs = System.currentTimeMillis(); //UTC time, GMT.

				this.playlistFile.open(this, filename);

				// If open marks the file cancelled or failed without throwing, playlist stays null
				// and the status becomes ERROR_LOADING. That status then goes out in the not-loaded
				// broadcast.
				if (!this.playlistFile.isCancelled() && !this.playlistFile.hasFailed())
				{
					final long diffMillisecs = nowMillisecs - this.playlistFile.timestamp;

					if (maxAgeMillisecs > 0 && (diffMillisecs < 0 || diffMillisecs > maxAgeMillisecs))
					{
						this.setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = this.playlistFile.readPlaylist(this);
						// FRESH is set even when readPlaylist returns null.
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
				else
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		final PlaylistStatus st = getStatus(context);
		return st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		final PlaylistStatus st = getStatus(context);
		return st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING;
	}

	/**
	 * Does nothing if this.playlistFile is null.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// Any failed check here, or an IOException from write, falls through to ERROR_SAVING and
		// an error broadcast, which includes the filename when it isn't null.
		if (playlist != null && filename != null && !"".equals(filename))
		{
			this.setStatus(PlaylistStatus.SAVING);

			// Replaced before writing, so a cancel aimed at playlistFile reaches this write.
			this.playlistFile = new PlaylistFile(playlist);

			if (this.playlistFile == null)
			{
				return;
			}

			try
			{
				this.playlistFile.write(this, filename);
				this.setStatus(PlaylistStatus.SAVED);

				{
					final Intent savedIntent = new Intent();
					savedIntent.setAction(Keys.BROADCAST_PLAYLIST_SAVED);
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra(Keys.EXTRA_FILENAME, filename);
					this.sendBroadcast(savedIntent);
				}

				// Returns early so the error path below runs only on failure.
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}


	private void setStatus(PlaylistStatus status)
	{
		this.status = status;

		//Persisted so the static status checks can read it.
		SharedPreferences sharedPrefs =
			this.getSharedPreferences("com.Garvalix.Fares.Abbad.Audio86984.PlaylistManager", MODE_PRIVATE);

		if (sharedPrefs != null)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();

			if (editor != null)
			{
				// commit writes synchronously, so the status is stored before any broadcast sent
				// after this call.
				editor.putString("STATUS", status.name()).commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId)
	{
		final Intent errorIntent = new Intent();
		errorIntent.setAction(Keys.BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Takes the current status, so callers must call setStatus before this to report the right
		// reason.
		errorIntent.putExtra(Keys.EXTRA_STATUS, this.status.name());

		if (filename != null) errorIntent.putExtra(Keys.EXTRA_FILENAME, filename);
		if (playlistId != null) errorIntent.putExtra(Keys.EXTRA_PLAYLIST_ID, playlistId);

		this.sendBroadcast(errorIntent);
	}
}
