package com.Garvalix.Fares.Abbad;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *  Gestionnaire de playlists.
 *  
 * <p>Service chargeant, expansant et sauvegardant la playlist courante. Le statut de la dernière opération est conservé 
 * dans les préférences partagées et les résultats sont diffusés par broadcast.</p>
 *
 */
public class Audio86982_PlaylistManager extends IntentService {
	/**
	 * Fields below are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistFile loader;					// Instance servant au chargement et à la sauvegarde d'une playlist
	private volatile PlaylistExpander expander;				// Instance servant à l'expansion d'une playlist
	/**
	 * Static, so it outlives each service instance and is shared through getPlaylist and
	 * setPlaylist. Only a successful load or expansion replaces it here.
	 */
	private static Playlist currentPlaylist;				// Playlist courante
	/**
	 * Never reset once set, so every intent still queued on this instance after a CANCEL is
	 * treated as cancelled.
	 */
	private volatile boolean cancelled;						// true si l'on a demandé l'annulation (action CANCEL)
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	// Statut courant de la playlist.

	static Playlist getPlaylist()	{ return currentPlaylist; }
	
	/**
	 * Chargement d'une playlist depuis le stockage interne.
	 * 
	 * @param filename nom du fichier de sérialisation.
	 * @param maxage 	âge maximal autorisé du fichier (aucune limite si 0 ou négatif).
	 * @return playlist désérialisée ou null (désérialisation impossible, périmée ...)
	 */
	private Playlist loadPlaylist(String filename,  long maxage)	{		
		Playlist playlist = null;

		this.loader = new PlaylistFile();
		if( loader != null )
		try {
			// Taken before reading, so the read time counts towards the age. With the default
			// limit of 86,400,000 ms, a file written 25 hours ago is STALE and null is returned.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			
			// When the read is cancelled, no status is set here, so the caller's
			// LOADING status remains and null is returned. A failed read ends as ERROR_LOADING.
			if( !loader.isCancelled() && !loader.isFailed() ) {
				// Playlist chargée en entier
				long age = now - loader.timestamp;
				// A negative age means the stored timestamp is later than now. It counts as stale
				// whenever a limit applies. With maxage 0 or less, any age is accepted.
				if( maxage > 0 && ( age < 0 || age > maxage ) ) setStatus(PlaylistStatus.STALE);
				else {
					playlist = loader.readPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
			else if( loader.isFailed() ) setStatus(PlaylistStatus.ERROR_LOADING);
		} catch (FileNotFoundException e) {
			// Must stay before the IOException catch, since FileNotFoundException is a subclass of
			// it.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	/**
	 * Sauvegarde une playlist dans le fichier indiqué et diffuse le résultat.
	 * 
	 * @param playlist	la playlist à sérialiser.
	 * @param filename	nom du fichier de destination.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null filename is passed on to broadcastError, which then leaves out the FILENAME
		// extra.
		if( playlist == null || filename == null || "".equals(filename) ) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,  null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		loader = new PlaylistFile(playlist);
		if( loader == null ) return;
		
		try {
			// onDestroy leaves the loader alone while the status is SAVING, so a write started
			// here is not cancelled when the service stops.
			loader.save(this, filename);
			
			setStatus(PlaylistStatus.SAVED);
			
			Intent saveIntent = new Intent();			
			saveIntent.setAction(BROADCAST_PLAYLIST_SAVED);
			saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
			saveIntent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(saveIntent);			
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	// Broadcasts émis par le service
	private static final String	BROADCAST_PLAYLISTMANAGER_ERROR			= "com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.broadcast.ERROR";
	private static final String	BROADCAST_PLAYLIST_LOADED				= "com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String	BROADCAST_PLAYLIST_NOT_LOADED			= "com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String	BROADCAST_PLAYLIST_SAVED				= "com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String	BROADCAST_PLAYLIST_EXPANDED				= "com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	// Actions traitées par le service
	private static final String  ACTION_LOAD								= "com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.action.LOAD";
	private static final String  ACTION_SAVE 							= "com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.action.SAVE";
	private static final String  ACTION_EXPAND 							= "com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.action.EXPAND";
	private static final String  ACTION_CANCEL 							= "com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager.action.CANCEL";
		// Extras utilisés par les actions
	private static final String EXTRA_MAX_AGE_MILLISECS					= "com.Garvalix.Fares.Abbad.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME 							= "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_SAVE_AFTER_EXPANDING				= "com.Garvalix.Fares.Abbad.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID						= "com.Garvalix.Fares.Abbad.PlaylistManager.extra.FILES_RES_ID";	
	private static final String EXTRA_TITLES_RES_ID						= "com.Garvalix.Fares.Abbad.PlaylistManager.extra.TITLES_RES_ID";	
	private static final String EXTRA_DESCRIPTIONS_RES_ID				= "com.Garvalix.Fares.Abbad.PlaylistManager.extra.DESCRIPTIONS_RES_ID";	
	private static final String EXTRA_TRACK_TYPES_RES_ID					= "com.Garvalix.Fares.Abbad.PlaylistManager.extra.TRACK_TYPES_RES_ID";	
		// Extras ajoutés aux broadcasts (en plus de FILENAME)
	private static final String EXTRA_PLAYLIST_ID						= "com.Garvalix.Fares.Abbad.PlaylistManager.extra.PLAYLIST_ID";	
	private static final String EXTRA_STATUS = "com.Garvalix.Fares.Abbad.PlaylistManager.extra.STATUS";

	public Audio86982_PlaylistManager() {
		// The name given to super is used for the worker thread.
		super("Audio86982_PlaylistManager");
	}

	/**
	 * Retourne le statut de la dernière expansion/chargement/sauvegarde (depuis les préférences partagées)
	 * 
	 * @param context	contexte servant à accéder aux préférences partagées
	 * @return			statut ou "UNKNOWN" si indisponible
	 */	
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preference file name must match the one in setStatus, or the status always reads as
		// UNKNOWN.
		SharedPreferences myPrefs = context.getSharedPreferences("com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager", MODE_PRIVATE);
		
		// The stored string must be a PlaylistStatus name, since valueOf throws
		// IllegalArgumentException for any other value.
		if( myPrefs != null && myPrefs.contains("STATUS") ) 
			status = PlaylistStatus.valueOf(myPrefs.getString("STATUS",PlaylistStatus.UNKNOWN.name()));
		return status;		
	}

	/**
	 * Définit la playlist courante.
	 */
	static void setPlaylist(Playlist playlist)	{ Audio86982_PlaylistManager.currentPlaylist = playlist; }

	// Définit le statut de la dernière expansion/chargement/sauvegarde (dans les préférences partagées)
	private void setStatus(PlaylistStatus st) {
		// Assigned before persisting because broadcastError and the NOT_LOADED broadcast read this
		// field, not the preferences.
		status = st;
		SharedPreferences myPrefs = this.getSharedPreferences("com.Garvalix.Fares.Abbad.Audio86982.PlaylistManager", MODE_PRIVATE);
		if( myPrefs != null ) {		// Enregistrement du statut dans les préférences
			SharedPreferences.Editor editor = myPrefs.edit();							
			if( editor != null ) {
				editor.putString("STATUS", st.name());					
				// commit() writes synchronously, so a readStatus call from another component right
				// afterwards sees the new value. A status left by an interrupted run stays stored
				// until the next setStatus.
				editor.commit();
			}
		}
	}

	// Broadcast une erreur générique (filename et id facultatifs)
	private void broadcastError(String filename, String id) {
		Intent errorIntent = new Intent();			
		errorIntent.setAction(BROADCAST_PLAYLISTMANAGER_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status in effect at call time, so every caller sets the status first.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if( filename != null ) errorIntent.putExtra(EXTRA_FILENAME, filename);
		if( id != null )	   errorIntent.putExtra(EXTRA_PLAYLIST_ID, id);
		sendBroadcast(errorIntent);
	}

	/**
	 * Retourne True si le statut enregistré est en cours d'expansion sinon false.
	 * @param context contexte servant à accéder aux préférences partagées
	 */
	static boolean isExpanding(ContextWrapper context) { return readStatus(context) == PlaylistStatus.EXPANDING; }
	
	/**
	 * Retourne True si le statut du gestionnaire de playlist est en cours de chargement ou d'expansion sinon false.
	 * 
	 * @param context contexte servant à accéder aux préférences partagées
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) { 
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; 
	}

	/**
	 * Retourne True si le statut du gestionnaire de playlist est en cours de sauvegarde ou d'expansion sinon false.
	 * 
	 * @param context contexte servant à accéder aux préférences partagées
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) { 
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING; }
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A pending or running load is cancelled, but a save is left to complete.
		if( loader != null && status != PlaylistStatus.SAVING && ( loader.isRunning() || loader.isPending() ) )
		// Annule le chargement en cours (sauf pendant une sauvegarde)
			loader.state = TaskState.CANCELLED;	
		if( expander != null && (expander.isRunning() || expander.isPending()) )
			expander.cancel();
		super.onDestroy();
	}

	/**
	 * Traite les actions LOAD, EXPAND et SAVE sur le thread de travail du service.
	 * 
	 * <br/>Le résultat de chaque action est diffusé par broadcast et son statut enregistré dans les préférences partagées.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default limit is 24 hours (24*60*60000 = 86,400,000 ms). An extra of 0 or
				// less turns off the age check.
				long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60000);
				
				if( filename == null || "".equals(filename) ) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}				
				Playlist playlist = loadPlaylist(filename, maxage);
				
				// A cancel request, a cancelled read or a cancelled expander all lead to
				// CANCELLED_LOADING, even if a playlist was read.
				if( ! cancelled && ( loader == null || !loader.isCancelled() ) && ( expander == null || !expander.isCancelled() ) ) {
					if( playlist != null ) {
						if( playlist != null ) {
							Intent broadcastIntent = new Intent();			
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						Intent broadcastIntent = new Intent();			
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// This is STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
				else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist current = currentPlaylist; // Playlist statique, partagée entre les instances du service
				if( current != null ) {
					// Captured before expansion so error broadcasts still name the source playlist
					// after currentPlaylist is replaced.
					String id = current.getId();	// Identifiant utilisé dans les broadcasts d'erreur
					
					// All four resource ids must be supplied. The default 0 is passed unchanged to
					// getStringArray.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);				
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);							
					int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);							
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);							

					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename is null and passes this test. savePlaylist then rejects
					// it with ERROR_SAVING after the EXPANDED broadcast.
					boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist playlist = null;
					if( cancelled ) {
						// Expansion annulée
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.getId());
						return;
					}
					else if( current != null ) {
						final Resources res = getResources();
						if( res != null ) {
							expander = new PlaylistExpander(current.getId(), current.getTitle());
							if( cancelled ) expander.cancel();
							if( expander != null ) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descs = res.getStringArray(descsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								playlist = expander.setOwner(current.getOwner())
										.setDescription(current.getDescription())
										.addTracks(files, titles, descs, trackTypes)
										.build();
							}
						}
					}				
					// Checked after build, so a cancel that arrives during expansion discards the
					// built playlist.
					if( expander != null && expander.isCancelled() ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
						return;						
					}
					else if( playlist != null ) {
						setStatus(PlaylistStatus.EXPANDED);
						if( playlist != null ) {
							Intent broadcastIntent = new Intent();			
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);							
						}
						// The save comes after currentPlaylist and the EXPANDED broadcast are
						// updated, so a save failure does not undo the expansion.
						if( saveAfterExpand )
							savePlaylist(playlist, filename);
					}
					else {
						// Garde-fou
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
						return;						
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again. A null current playlist or a missing filename
				// ends as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist current = currentPlaylist; // Playlist statique, partagée entre les instances du service
				savePlaylist(current, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Traité dans onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, while onHandleIntent takes intents one
		// at a time. Handling CANCEL here lets it reach work already in progress.
		String action = intent != null ? intent.getAction() : null;
		if( intent != null && ACTION_CANCEL.equals(action) ) {
			this.cancelled = true;
			if( loader != null ) loader.state = TaskState.CANCELLED;
			if( expander != null )
				expander.cancel();
			// The CANCEL intent is still passed to super and queued, and onHandleIntent ignores
			// it.
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
