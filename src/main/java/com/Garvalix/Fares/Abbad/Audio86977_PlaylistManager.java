/*
 * Accepts playlist load, expand and save requests as intents and handles them one at a time on a
 * background worker, announcing each result or failure as a broadcast. A load accepts a stored
 * PlaylistFile only when it is within a maximum age. An expand builds a larger playlist from the
 * installed one plus string-array resources, and can save it afterwards. A save writes the
 * installed playlist to a file. The installed playlist sits in a static field, and each status
 * change is mirrored to shared preferences for the static is* queries. Cancellation is handled in
 * onStartCommand on the main thread through volatile fields that the worker checks.
 */
package com.Garvalix.Fares.Abbad;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio86977_PlaylistManager extends IntentService {
	public static final String ACTION_LOAD = "com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND = "com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.action.EXPAND";

	public static final String BROADCAST_PLAYLIST_LOADED = "com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager.broadcast.ERROR";

	public static final String EXTRA_FILES_RES_ID = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_FILENAME = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	public static final String PREF_FILE = "com.Garvalix.Fares.Abbad.Audio86977.PlaylistManager";
	public static final String PREF_STATUS = "STATUS";
	
	/**
	 * Last status set by setStatus; broadcasts copy it into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the installed playlist stays available to later requests and to package code
	 * after this instance ends.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Set by onStartCommand on the main thread and polled by the worker, hence volatile; it is
	 * never cleared in the shown code, so later loads and expands in this instance end as
	 * cancelled.
	 */
	private volatile boolean cancelRequested = false;
	
	/**
	 * Last PlaylistFile task, whether a load or a save, kept reachable so a cancel or onDestroy
	 * can mark it cancelled.
	 */
	volatile private PlaylistFile storage = null;
	/**
	 * Current or last expander, kept so a cancel can stop its build and so the load path can see
	 * that it was cancelled.
	 */
	volatile private PlaylistExpander expander = null;

	public Audio86977_PlaylistManager() {
		// Used by IntentService as the worker thread name.
		super("Audio86977_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return Audio86977_PlaylistManager.currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio86977_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	/**
	 * Lets any component read the service status without binding. An absent key returns UNKNOWN;
	 * otherwise the name saved by setStatus is turned back into the enum, and valueOf would throw
	 * on a string that is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

		if((settings != null) && (settings.contains(PREF_STATUS)))
			status = PlaylistStatus.valueOf(
					settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		// commit stores the value synchronously, so pollers using readStatus see each step in
		// order.
		SharedPreferences settings = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		if(settings != null) {
			Editor editor = settings.edit();
			if(editor != null) {
				editor.putString(PREF_STATUS, this.status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Error broadcasts always carry the status at the time of sending; filename and playlist id
	 * are included only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());

		if(filename != null)
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		if(playlistID != null)
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);

		sendBroadcast(errorIntent);
	}
	
	/**
	 * Gives back a playlist only for a completed, non-failed load within the age limit; in every
	 * other case it returns null, with the status set to STALE, NOT_FOUND or ERROR_LOADING where
	 * one applies.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		storage = new PlaylistFile();
		
		if(storage != null) {
			try {
				long now = System.currentTimeMillis();
				storage.load(Audio86977_PlaylistManager.this, filename);
				
				// On a cancelled load no status is set here and null is returned; a failed load
				// reports ERROR_LOADING.
				if(!storage.isCancelled() && !storage.isFailed()) {
					long playlistAge = now - storage.timestamp;
					// Age is checked only when the limit is positive; zero or less disables it.
					// Example: a limit of 86400000 with a file saved 3600000 ms ago gives an age
					// of 3600000, so the file is read and the status is FRESH. A file time in the
					// future makes the age negative and counts as STALE.
					if((maxAgeMillisecs > 0) && ((playlistAge < 0) || (playlistAge > maxAgeMillisecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.readPlaylist(Audio86977_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if(storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}	
	
	/**
	 * Only a non-null playlist with a non-empty filename reaches save; every path that does not
	 * complete save, including rejected arguments and an IOException, falls through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean isSaved = false;

		if((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			
			// The save task replaces storage, where onDestroy can see it, but onDestroy skips
			// cancelling it while status is SAVING.
			storage = new PlaylistFile(playlist);
			if(storage != null) {
				try {
					storage.save(Audio86977_PlaylistManager.this, filename);
					isSaved = true;
					// Stored before broadcasting, so listeners that query readStatus get SAVED.
					setStatus(PlaylistStatus.SAVED);
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		if(!isSaved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Reports an expand as loading, and isSaving reports it as saving too, since an expand may
	 * finish by saving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus result = readStatus(context);
		return ((result == PlaylistStatus.LOADING)||(result == PlaylistStatus.EXPANDING));
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus result = readStatus(context);
		return (result == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus result = readStatus(context);
		return ((result == PlaylistStatus.SAVING)||(result == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// No cancel while status is SAVING, so an ongoing write is allowed to complete; the task's
		// state field is assigned directly.
		if((status != PlaylistStatus.SAVING) && (storage != null) &&
				(storage.isRunning() || storage.isPending())) {
			storage.state = TaskState.CANCELLED;
		}

		if((expander != null) && (expander.isRunning() || expander.isPending()))
			expander.cancel();

		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				// Marked first, so pollers see LOADING even when the request is then rejected for
				// an empty filename.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age is one day
				final long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

				// Cancellation takes priority over any result, so an interrupted load never
				// installs a playlist; expander is included because a cancel may have hit an
				// earlier expand in this instance.
				if((cancelRequested) || (storage != null && storage.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if(playlist != null) {
					// Notify
					if(playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Installing before the broadcast means receivers reading
						// getCurrentPlaylist get the loaded playlist.
						setCurrentPlaylist(playlist);
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Passes on the status left by loadPlaylist so receivers can tell a stale file
					// from a missing or unreadable one.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				}
			} else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;
				// Needs a playlist installed by an earlier load or expand; without one the request
				// ends as ERROR_EXPANDING with no id extra.
				Playlist installedPlaylist = getCurrentPlaylist();
				
				if(installedPlaylist != null) {
					String playlistID = installedPlaylist.getId();

					// Each resource id extra falls back to 0 when it is absent.
					final int filesResourceId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResourceId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResourceId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResourceId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent
							.getStringExtra(EXTRA_FILENAME);
					// Requires the flag and a non-empty filename; a null filename still passes
					// here, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = ((!("".equals(filename))) && intent
							.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					if(cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, installedPlaylist.getId());
						playlist = null;
						return;
					} else if(installedPlaylist != null) {
						Resources resources = getResources();

						if(resources != null) {
							expander = new PlaylistExpander(
									installedPlaylist.getId(),
									installedPlaylist.getTitle());
							// Handles a cancel that arrived after the check above but before this
							// expander existed.
							if(cancelRequested) expander.cancel();

							if(expander != null) {
								String[] filesArray = resources
										.getStringArray(filesResourceId);
								String[] titlesArray = resources
										.getStringArray(titlesResourceId);
								String[] descriptionsArray = resources
										.getStringArray(descriptionsResourceId);
								String[] trackTypesArray = resources
										.getStringArray(trackTypesResourceId);

								// Copies description, owner and tracks from the installed playlist
								// onto a builder made with its id and title, then appends the
								// resource tracks, passed as files, titles, descriptions and track
								// types, before building.
								playlist = expander
										.setDescription(installedPlaylist.getDescription())
										.setOwner(installedPlaylist.getOwner())
										.setTracks(installedPlaylist.getTracks())
										.addTracks(filesArray, titlesArray,
												descriptionsArray,
												trackTypesArray).build();
							}
						}
					}

					// A cancel seen after the build discards the built playlist and reports
					// CANCELLED_EXPANDING.
					if((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
						return;
					}
				
					if(playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if(playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the installed one for later saves and
							// readers.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// Saves in the same request; the status moves on from EXPANDED to SAVING
						// and then to SAVED or ERROR_SAVING, each with its broadcast.
						if(saveAfterExpanding)
							savePlaylist(playlist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if(ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				// Writes the installed playlist; if none is installed, savePlaylist reports
				// ERROR_SAVING.
				final Playlist playlist = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);
			} else if(ACTION_CANCEL.equals(action)) {					
				// Not handled - cancellation handled by onStartCommand instead
			}
		}
	}

	/**
	 * Handles a cancel on the main thread at once rather than waiting behind the queued work: it
	 * sets the flag, cancels storage and expander, and calls stopSelf. Every intent, including
	 * CANCEL, still goes to super, which queues it for onHandleIntent, where CANCEL does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			final String action = intent.getAction();
			
			if(ACTION_CANCEL.equals(action)) {					
				cancelRequested = true;
				if(storage != null)
					storage.state = TaskState.CANCELLED;
				if(expander != null)
					expander.cancel();
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
