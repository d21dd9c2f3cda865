/*
 * Loads, expands and saves a playlist on the IntentService worker thread, choosing the step by the
 * intent action in onHandleIntent. Each step records its progress with setStatus, which writes
 * both a volatile field and the "STATUS" preference, so the static helpers such as getStatus and
 * isExpanding can read progress from any context. The loaded or expanded playlist lives in a
 * static field that the static accessors read and replace, and expand and save work on that field,
 * so a load or setCurrentPlaylist must come first. Results go out as broadcasts in
 * CATEGORY_DEFAULT, and cancel requests are caught in onStartCommand before they reach the worker
 * queue.
 */
package com.Garvalix.Fares.Abbad;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio86968_PlaylistManager extends IntentService {
	
	/**
	 * Name of the preferences file holding the persisted status, read by the static status helpers
	 * without a running instance.
	 */
	public final static String SHARED_PREFERENCES_NAME = "com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager";
	
	/**
	 * Unlike the action and broadcast names, this prefix has no per-class segment, so the extra
	 * keys are the same strings in both managers.
	 */
	public final static String EXTRA_TAG = "com.Garvalix.Fares.Abbad.PlaylistManager.extra";
	
	// actions
	public final static String ACTION_LOAD = "com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.action.LOAD";
	public final static String ACTION_EXPAND = "com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.action.EXPAND";
	public final static String ACTION_SAVE = "com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.action.SAVE";
	/**
	 * Acted on in onStartCommand as soon as it arrives, not when its turn comes in the worker
	 * queue.
	 */
	public final static String ACTION_CANCEL = "com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.action.CANCEL";
	
	// extras
	// ACTION_LOAD
	public final static String EXTRA_FILENAME = EXTRA_TAG + ".FILENAME";
	/**
	 * Defaults to 86,400,000 ms (24 h) when absent; zero or a negative value turns the age check
	 * off.
	 */
	public final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_TAG + ".MAX_AGE_MILLISECS";

	// ACTION_EXPAND
	public final static String EXTRA_FILES_RES_ID = EXTRA_TAG + ".FILES_RES_ID";
	public final static String EXTRA_TITLES_RES_ID = EXTRA_TAG + ".TITLES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_TAG + ".DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_TAG + ".TRACK_TYPES_RES_ID";
	/**
	 * Read only when the filename extra is not the empty string.
	 */
	public final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_TAG + ".SAVE_AFTER_EXPANDING";

	// extras
	// used for PLAYLIST_NOT_LOADED and ERROR broadcasts
	public final static String EXTRA_STATUS = EXTRA_TAG + ".STATUS";
	
	/**
	 * Sent with the EXPANDED broadcast and with ERROR broadcasts from the expand step.
	 */
	public final static String EXTRA_PLAYLIST_ID = EXTRA_TAG + ".PLAYLIST_ID";
	
	// broadcasts
	public final static String BROADCAST_TAG = "com.Garvalix.Fares.Abbad.Audio86968.PlaylistManager.broadcast";
	public final static String BROADCAST_PLAYLIST_LOADED = BROADCAST_TAG + ".PLAYLIST_LOADED";
	public final static String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_TAG + ".PLAYLIST_NOT_LOADED";
	public final static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_TAG + ".PLAYLIST_EXPANDED";
	public final static String BROADCAST_PLAYLIST_SAVED = BROADCAST_TAG + ".PLAYLIST_SAVED";
	public final static String BROADCAST_ERROR = BROADCAST_TAG + ".ERROR";
	
	/**
	 * Replaced on every load and save, and kept in a field so onStartCommand and onDestroy can
	 * mark the task in progress cancelled.
	 */
	private volatile PlaylistFile storage;
	/**
	 * Created anew for each expand request; kept for the same cancellation reason as storage.
	 */
	private volatile PlaylistExpander expander;
	
	// current playlist, shared through the static accessors
	private static Playlist currentPlaylist;
	
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
	 * nothing here resets it, so it stays true for the rest of this instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status, used by broadcasts and by onDestroy to spare a save in
	 * progress.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The name is given to the IntentService worker thread.
	 */
	public Audio86968_PlaylistManager() {
		super("Audio86968_PlaylistManager");
	}
	
	/**
	 * Null until a load, an expand or setCurrentPlaylist stores a playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only when the file loads without cancel or failure and is young enough.
	 * Example: maxAge 86,400,000 and a timestamp 3,600,000 ms before now give age 3,600,000,
	 * inside the range, so FRESH; a timestamp in the future gives a negative age and STALE unless
	 * maxAge is zero or below.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;
		storage = new PlaylistFile();
		if(storage != null) { // make sure the instance was created successfully
			try {
				// set current time stamp
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.isFailed()) {
					long age = now - storage.timestamp;
					if(maxAgeMilliseconds <= 0 || (age >= 0 && age <= maxAgeMilliseconds)) {
						playlist = storage.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					}
				} else if (storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// NOT_FOUND is then forwarded to receivers in the NOT_LOADED broadcast.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * UNKNOWN when nothing was ever stored; PlaylistStatus.valueOf throws IllegalArgumentException
	 * if the stored name matches no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences shPr = context.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if(shPr != null && shPr.contains("STATUS")) {
			String statusName = shPr.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}
	
	/**
	 * Lets other code install the playlist that a later expand or save works on.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio86968_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	private void savePlaylist(Playlist playlist, String fileName) {
		// A null playlist or a null or empty filename skips straight to ERROR_SAVING below.
		if(playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistFile(playlist);
			if(storage == null) {
				return;
			}
			try {
				storage.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, fileName);
				sendBroadcast(intent);
				// Returning here skips the error report at the end of the method.
				return; // save successful, stop at this point
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached on invalid input or when save throws IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences shPr = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if(shPr != null) {
			SharedPreferences.Editor editor = shPr.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so a getStatus call elsewhere sees the new value
				// once this returns.
				editor.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS carries the current status field, so callers set the failure status before
	 * calling this.
	 */
	private void broadcastError(String fileName, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if(fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if(playlistID != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * These read the persisted status, so they work from any ContextWrapper without a handle on
	 * the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running save is left to finish; a running or pending load is marked cancelled, as is
		// the expander.
		if(status != PlaylistStatus.SAVING) {
			if(storage != null) {
				if(storage.isRunning() || storage.isPending()) {
					storage.state = TaskState.CANCELLED;
				}
			}
		}
		if(expander != null) {
			if(expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one intent at a time in arrival order.
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if(fileName != null && !"".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName, maxAgeMilliseconds); 
					// Cancellation is checked after loadPlaylist returns and wins over a playlist
					// that was read.
					if(cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
						return;
					}
					if(playlist != null) {
						if(playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before the broadcast so receivers calling
							// getCurrentPlaylist find it.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
							sendBroadcast(broadcastIntent);
						}
						return;
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status loadPlaylist left, such as STALE or NOT_FOUND, tells
						// receivers why nothing was loaded.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
						sendBroadcast(broadcastIntent);
						return;
					}
				}
				// Reached when the filename extra is null or empty.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
			} else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// A local snapshot, so a setCurrentPlaylist call during the expand does not change
				// which playlist is expanded.
				Playlist tempPlaylist = currentPlaylist;
				String id = null;
				if(tempPlaylist != null) {
					id = tempPlaylist.getId();
					// Missing resource extras default to 0, for which Resources.getStringArray
					// throws Resources.NotFoundException.
					int filesResourceID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResourceID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResourceID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResourceID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// "".equals(null) is false, so a null filename still lets save-after-expand be
					// requested, and savePlaylist then reports ERROR_SAVING.
					if(!"".equals(fileName)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					if(cancelled) {
						// the outcome is reported here, so nothing below runs
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, tempPlaylist.getId());
						return;
					} else if(tempPlaylist != null) {
						Resources resources = getResources();
						if(resources != null) {
							expander = new PlaylistExpander(tempPlaylist.getId(), tempPlaylist.getTitle());
							// Catches a cancel that arrived between the check above and creating
							// the expander.
							if(cancelled) expander.cancel();
							if(expander != null) {
								String[] files = resources.getStringArray(filesResourceID);
								String[] titles = resources.getStringArray(titlesResourceID);
								String[] descriptions = resources.getStringArray(descriptionsResourceID);
								String[] trackTypes = resources.getStringArray(trackTypesResourceID);;
								// The owner is copied from the source playlist and tracks come
								// from four arrays read from resources.
								playlist = expander.setOwner(tempPlaylist.getOwner())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// A cancel wins over a built playlist, and the playlist is then discarded.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
						return;
					} else if(playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if(playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Runs in the same worker call after the EXPANDED broadcast; status moves
						// to SAVING, then SAVED or ERROR_SAVING.
						if(saveAfterExpanding) {
							savePlaylist(playlist, fileName);
						}
						return;
					}
				}
				// Reached when there is no current playlist or the builder returned null.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, id);
			} else if(ACTION_SAVE.equals(action)) {
				// Set here as well so isSavingOrExpanding reports true before savePlaylist
				// validates its input.
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, fileName);
			} else if(ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so the flags are set while a job
		// may still be running and the worker sees them at its next check; stopSelf ends the
		// service once queued work is done, and the cancel intent is still passed on and ignored
		// by onHandleIntent.
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if(storage != null) {
				storage.state = TaskState.CANCELLED;
			}
			if(expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
