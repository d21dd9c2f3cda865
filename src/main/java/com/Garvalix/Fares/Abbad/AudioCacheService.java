/*
 * Runs as an Android service that holds an in-memory audio cache and coordinates background work
 * through other services and broadcasts. Downloads, cache saves and cache loads start with
 * startService intents to FileDownloader, AudioCacheSaver and AudioCacheLoader. Their results come
 * back as broadcasts to the three inner receivers, which onCreate registers and onDestroy
 * unregisters. The receivers turn those results into cache state changes and into the service's
 * own AudioCache broadcasts. The loading, saving and pending fields track one load and one save in
 * flight, so a file switch saves the current file first and loads the pending one once that save
 * ends.
 */
package com.Garvalix.Fares.Abbad;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AudioCache by delegating to cache. Cache is null after onDestroy and is
 * replaced whenever a cache file finishes loading.
 */
public class AudioCacheService extends Service implements AudioCache {
	/**
	 * Name of the file whose contents are in cache; it is set only when a load completes. While it
	 * is empty, switchCache loads directly instead of saving first.
	 */
	String loadedFileName = "";
	/**
	 * File to load once the current save ends; empty means nothing waits. switchCache sets it, and
	 * it is cleared when its load starts or completes.
	 */
	String pendingFileName = "";
	boolean loading;
	/**
	 * Name of the file being loaded. Loader broadcasts for any other name are ignored, and
	 * loadCache drops a second request for this same name.
	 */
	String loadingFileName;
	boolean saving;
	/**
	 * Name of the file being saved. Saver broadcasts for any other name are ignored, and saveCache
	 * drops a second request for this same name.
	 */
	String savingFileName;
	/**
	 * Starts as an empty map so the delegating methods work before any file is loaded. The loader
	 * receiver replaces this object, so a reference to it kept elsewhere goes stale after a load.
	 */
	AudioCache cache = new AudioCacheMap();
	CacheListener listener;
	private final Handler handler = new Handler();
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	
	/**
	 * Hands the whole cache and the target name to AudioCacheSaver, and the result arrives in
	 * AudioCacheSaverReceiver. A save to a different name overwrites savingFileName, so results
	 * for the earlier save are then ignored.
	 */
	private void saveCache(String filename) {
		
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFileName)) {
			Intent intent = new Intent(this, com.Garvalix.Fares.Abbad.AudioCacheSaver.class);
			// The cast matches every value cache takes here: the initial map, and the map the
			// loader receiver casts on arrival.
			intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUDIO_CACHE", (AudioCacheMap) cache);
			intent.putExtra("com.Garvalix.Fares.Abbad.extra.FILENAME", filename);
			this.saving = true;
			this.savingFileName = filename;
			this.startService(intent);
		}
	}
	
	@Override
	public final CacheItem getCacheItem(String key) {
		// With a null cache (after onDestroy) this and the other getters return neutral values: an
		// empty item, empty strings, false or NONE.
		return (cache != null ? cache.getCacheItem(key) : CacheItem.empty());
	}
	@Override
	public final String getCacheDirectory() {
		return (cache != null ? cache.getCacheDirectory() : "");
	}
	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}
	@Override
	public final void setProgress(String key, int progress) {
		// This and the other setters do nothing while cache is null.
		if (cache != null) cache.setProgress(key, progress);
	}
	@Override
	public final void setProgressState(String key, int progress, CacheState status) {
		if (cache != null) cache.setProgressState(key, progress, status);
	}
	@Override
	public final void setCacheState(String key, CacheState status) {
		if (cache != null) cache.setCacheState(key, status);
	}
	@Override
	public final void setFilePath(String key, String file) {
		if (cache != null) cache.setFilePath(key, file);
	}
	/**
	 * Repeats a finished download under the service's own action, with the source URI, the file
	 * path and the autoplay flag read from the downloader's broadcast.
	 */
	final void broadcastDownloaded(String key, String file, boolean play) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Fares.Abbad.AudioCache.broadcast.DOWNLOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", key);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.TO_PATH", file);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", play);
		sendBroadcast(broadcastIntent);
	}
	@Override
	public final void setCached(String key, boolean cached) {
		if (cache != null) cache.setCached(key, cached);
	}
	/**
	 * starts downloading from the source to the destination
	 * @param from source URI 
	 * @param overwrite don't use cached file if it exists
	 * @param play play when downloaded
	 * @return true if the file is already cached or the download was started
	 */
	public final boolean startDownload(String from, boolean overwrite, boolean play) {
		// Returns false for an empty source, when there is no cache, or when the external storage is
		// not writable.
		if (cache == null || from == null || from.length() <= 0) return false;
		
		/////////////////////////////////
		// if not overwrite and already downloaded, use the cached file
		if (!overwrite && cache.isDownloaded(from)) {
			// if the file actually exists, report it as already in the cache.
			final String to = cache.getFilePath(from);
			// A record marked downloaded whose file no longer exists falls through, and the file
			// is downloaded again.
			if ((new File(to)).exists()) {
				cache.setCacheState(from, CacheState.READY);
				Intent broadcastIntent = new Intent();
				// ALREADY_IN_CACHE carries the same three extras as DOWNLOADED, so a listener can
				// play the file the same way in both cases.
				broadcastIntent.setAction("com.Garvalix.Fares.Abbad.AudioCache.broadcast.ALREADY_IN_CACHE");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", from);
				broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.TO_PATH", to);
				broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", play);
				sendBroadcast(broadcastIntent);
				return true;
			}
		}
		///////////////////////////////////////////////////
		
		do {
			// The do { } while (false) block lets break skip to the final return false; an
			// unwritable storage state is the only case that breaks out.
			if (StorageState.isWritable() == false) break;
			// set the status of the item as queued.
			cache.setCacheState(from, CacheState.QUEUED);
			// create folder(s)
			(new File(cache.getCacheDirectory())).mkdirs();
			// create the temp file name.
			String to = cache.createTempPath(from);
			// The temp path is stored before the downloader starts, so getFilePath returns it
			// while the download runs. The intent then reads the path back from the cache.
			cache.setFilePath(from, to);
			Intent intent = new Intent(this,  FileDownloader.class);
			intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", from);
			intent.putExtra("com.Garvalix.Fares.Abbad.extra.TO_PATH", cache.getFilePath(from));
			// FileDownloader gets an audio Accept header and a list of unacceptable MIME types;
			// text/html is the only listed type.
			intent.putExtra("com.Garvalix.Fares.Abbad.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", play);
			// The downloader always gets OVERWRITE false. The caller's overwrite flag only decides
			// whether the cached copy above is reused.
			intent.putExtra("com.Garvalix.Fares.Abbad.extra.OVERWRITE", false);
			ArrayList<String> mimetypes = new ArrayList<String>();
			mimetypes.add("text/html");
			intent.putStringArrayListExtra("com.Garvalix.Fares.Abbad.extra.UNACCEPTABLE_MIME_TYPES", mimetypes);
			this.startService(intent);
			return true;
		} while (false);
		
		return false;
	}
	/**
	 * Generic error with an empty FILE extra. The loader and saver receivers use it, and so does
	 * the downloader receiver when no error message arrived.
	 */
	final void broadcastError() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Fares.Abbad.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FILE", "");
		sendBroadcast(broadcastIntent);
	}
	/**
	 * The state travels as its enum name string, so a receiver needs CacheState.valueOf to turn it
	 * back into a value.
	 */
	final void broadcastStatus(String key, CacheState status) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Fares.Abbad.AudioCache.broadcast.STATUS_CHANGE");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.STATUS", status.name());
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FILE", key);
		sendBroadcast(broadcastIntent);
	}
	final void broadcastDownloading(String key, String file) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Fares.Abbad.AudioCache.broadcast.DOWNLOADING");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", key);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.TO_PATH", file);
		sendBroadcast(broadcastIntent);
	}
	@Override
	public final boolean containsItem(String key) {
		// Like the other getters, this reports false after onDestroy rather than failing.
		return (cache != null ? cache.containsItem(key) : false);
	}
	final void broadcastDeleted(String key, String file) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Fares.Abbad.AudioCache.broadcast.DELETED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", key);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.TO_PATH", file);
		sendBroadcast(broadcastIntent);
	}
	@Override
	public final boolean isDownloaded(String key) {
		return (cache != null ? cache.isDownloaded(key) : false);
	}
	@Override
	public final CacheState getStatus(String key) {
		return (cache != null ? cache.getStatus(key) : CacheState.NONE);
	}
	/**
	 * Shares the ERROR action with broadcastError and broadcastErrorFile. Only this variant adds
	 * ERROR_MESSAGE, and it puts the item key in FILE.
	 */
	final void broadcastErrorMessage(String key, String message) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Fares.Abbad.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE", message);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FILE", key);
		sendBroadcast(broadcastIntent);
	}
	@Override
	public final String getFilePath(String key) {
		return (cache != null ? cache.getFilePath(key) : "");
	}
	@Override
	public final String getItemValue(String key) {
		return (cache != null ? cache.getItemValue(key) : "");
	}
	@Override
	public final String createTempPath(String from) {
		return (cache != null ? cache.createTempPath(from) : "");
	}
	/**
	 * Asks AudioCacheLoader to read filename, and AudioCacheLoaderReceiver later swaps in the
	 * result. No load starts after onDestroy, because cache is null then.
	 */
	final void loadCache(String filename) {
		if (filename == null || filename.length() <= 0 || cache == null || filename.equals(loadingFileName)) return;
		Intent intent = new Intent(this, com.Garvalix.Fares.Abbad.AudioCacheLoader.class);
		intent.putExtra("com.Garvalix.Fares.Abbad.extra.FILENAME", filename);
		this.loading = true;
		this.loadingFileName = filename;
		this.startService(intent);
        // Starting the pending file's load consumes it, so a later save result does not load it a
        // second time.
        if (filename.equals(pendingFileName)) pendingFileName = "";
	}
	/**
	 * Switch cache file.
	 * Saving current cache then loading the cache from the file specified.
	 * @param filename name of the file to process after current cache file is saved.
	 */
	public final void switchCache(String filename) {
		// Example: with a.dat loaded, switchCache("b.dat") sets pending to b.dat and saves a.dat.
		// When SAVED for a.dat arrives, the saver receiver loads b.dat.
		if (filename == null || filename.length() <= 0) return;
		if (this.loadedFileName == null || this.loadedFileName.length() == 0) {
			loadCache(filename);
		}
		else {
			// Asking for the file already loaded cancels a pending switch. In the example,
			// switching back to a.dat before its save ends means no load follows.
			if (filename.equals(this.loadedFileName)) {
				this.pendingFileName = "";
			}
			else {
				this.pendingFileName = filename;
				saveCache(this.loadedFileName);
			}
		}
	}
	/**
	 * Only a DOWNLOADING item gets a CANCEL intent. Its state changes later, when
	 * FileDownloaderReceiver gets the CANCELLED broadcast.
	 */
	public final void cancelDownload(String key) {
		if (cache == null || key == null || key.length() <= 0) return;
		CacheState state = cache.getStatus(key);
		if (state == CacheState.QUEUED) {
			// queued items are left as they are
		}
		else if (state == CacheState.DOWNLOADING) {
			// The CANCEL action goes to FileDownloader through the application context, and
			// FROM_URI names the download to stop.
			Intent intent = new Intent("com.Garvalix.Fares.Abbad.FileDownloader.action.CANCEL", null, getApplicationContext(), com.Garvalix.Fares.Abbad.FileDownloader.class);
			intent.putExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI", key);
			startService(intent);
		}
		
	}
	/**
	 * Returns false when there is no cache, the key is empty, the external storage is not writable, or the
	 * item is not downloaded. Returns true otherwise, including when the item has no file path.
	 */
	public final boolean deleteItem(String key) {
		do {
			if (cache == null || key == null || key.length() <= 0) break;
			if (StorageState.isWritable() == false) break;
			if (!cache.isDownloaded(key)) break;
			final String file = cache.getFilePath(key);
			if (file != null && file.length() > 0) {
				final File f = new File(file);
				// An existing file is removed in the background by DeleteTask running
				// DeleteRunnable with this service, key and path. If the file is already gone, the
				// item is cleared and set to READY at once.
				if (f.exists()) (new DeleteTask(new DeleteRunnable(this, key, file))).execute(file);
				else {
					cache.setCached(key, false);
					cache.setCacheState(key, CacheState.READY);
				}
			}
			return true;
		} while (false);
		return false;
	}
	final void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Fares.Abbad.AudioCache.broadcast.SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FILENAME", filename);
		sendBroadcast(broadcastIntent);
	}
	final void broadcastLoaded(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Fares.Abbad.AudioCache.broadcast.LOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FILENAME", filename);
		sendBroadcast(broadcastIntent);
	}
	final void broadcastCancelled(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Fares.Abbad.AudioCache.broadcast.CANCELLED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FILENAME", filename);
		sendBroadcast(broadcastIntent);
	}
	final void broadcastErrorFile(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Fares.Abbad.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.Garvalix.Fares.Abbad.extra.FILE", filename);
		sendBroadcast(broadcastIntent);
	}
	
	/////////////////////////////////////
	// member classes
	/////////////////////////////////////
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		private final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService service) {
			this.service = service;
		}
		/**
		 * SAVED, CANCELLED and ERROR all end the save the same way and then start the pending
		 * load. So a switchCache goes ahead even when saving the old file failed or was cancelled.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.Garvalix.Fares.Abbad.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				final String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FILENAME");
				// A name other than savingFileName belongs to a save that was replaced, so the
				// result is ignored.
				if (filename == null || !filename.equals(service.savingFileName)) return;
				service.broadcastSaved(filename);
				service.saving = false;
				service.savingFileName = "";
				// check if there's a pending file name to load
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					// loadCache already clears pendingFileName when the names match; the next line
					// clears it in any case.
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
			else if ("com.Garvalix.Fares.Abbad.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				final String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FILENAME");
				if (filename == null || !filename.equals(service.savingFileName)) return;
				service.broadcastCancelled(filename);
				service.saving = false;
				service.savingFileName = "";
				// check if there's a pending file name to load
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
			else if ("com.Garvalix.Fares.Abbad.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				final String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FILENAME");
				if (filename == null || !filename.equals(service.savingFileName)) return;
				service.broadcastError();
				service.saving = false;
				service.savingFileName = "";
				// check if there's a pending file name to load
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}
		
	}
	/**
	 * On LOADED, the map carried in the broadcast becomes the service's cache. CANCELLED and ERROR
	 * leave the previous cache and loadedFileName unchanged, so the service goes on with the old
	 * contents.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		private final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.Garvalix.Fares.Abbad.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FILENAME");
				if (filename == null || !filename.equals(service.loadingFileName)) return;
				service.loadedFileName = filename;
				// The cache is replaced, not merged, so items recorded only in the old map are
				// dropped unless they were saved first.
				service.cache = (AudioCacheMap) intent.getParcelableExtra("com.Garvalix.Fares.Abbad.extra.AUDIO_CACHE");
				// the pending file is the one just loaded
				if (filename.equals(service.pendingFileName)) service.pendingFileName = "";
	            // The new object needs its own listener; the one attached in onCreate stays on the
	            // replaced map.
	            service.cache.setListener(new CacheChangeListener(service));
				service.broadcastLoaded(filename);
				service.loading = false;
				service.loadingFileName = "";
			}
			else if ("com.Garvalix.Fares.Abbad.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				final String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FILENAME");
				if (filename == null || !filename.equals(service.loadingFileName)) return;
				service.broadcastCancelled(filename);
				service.loading = false;
				service.loadingFileName = "";
			}
			else if ("com.Garvalix.Fares.Abbad.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				final String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FILENAME");
				if (filename == null || !filename.equals(service.loadingFileName)) return;
				service.broadcastError();
				service.loading = false;
				service.loadingFileName = "";
			}
		}
		
	}
	/**
	 * Receive broadcasts from the background downloader.
	 *
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		private final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service) {
			this.service = service;
		}
		/**
		 * Any downloader broadcast whose URI is not in the current cache is ignored, for example
		 * when a load replaced the map while a download ran.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.Garvalix.Fares.Abbad.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				final String from = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI");
				if (from == null || from.length() <= 0) return;
				if (!service.cache.containsItem(from)) return;
			    final String to = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.TO_PATH");
			    service.cache.setCacheState(from, CacheState.DOWNLOADING);
			    service.broadcastDownloading(from, to);
			}
			if ("com.Garvalix.Fares.Abbad.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				final String from = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI");
				if (from == null || from.length() <= 0) return;
				if (!service.cache.containsItem(from)) return;
			    final String to = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.TO_PATH");
			    // Marking the item cached lets a later startDownload without overwrite reuse the
			    // file, and lets deleteItem remove it.
			    service.cache.setCached(from, true);
			    service.cache.setCacheState(from, CacheState.DOWNLOADED);
			    boolean play = intent.getBooleanExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false);
			    service.broadcastDownloaded(from, to, play);
			}
			else if ("com.Garvalix.Fares.Abbad.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String from = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI");
				if (from == null || from.length() <= 0) return;
				if (!service.cache.containsItem(from)) return;
				// A cancel only updates the item's state; the service sends no broadcast for it.
				service.cache.setCacheState(from, CacheState.CANCELLED);
			}
			else if ("com.Garvalix.Fares.Abbad.FileDownloader.broadcast.ERROR".equals(action)) {
				final String from = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI");
				if (from == null || from.length() <= 0) return;
				if (!service.cache.containsItem(from)) return;
			    service.cache.setCacheState(from, CacheState.ERROR);
			    final String error = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.ERROR_MESSAGE");
			    // The error goes out with the downloader's message when one arrived, and as the
			    // generic error otherwise.
			    if (error != null && error.length() > 0) {
			    	service.broadcastErrorMessage(from, error);
			    }
			    else {
					service.broadcastError();
			    }
			}
		}
	}

	/////////////////////////////////////
	// implementation
	/////////////////////////////////////
	@Override
	public IBinder onBind(Intent intent) {
    	// Each bind returns a new ServiceBinder that wraps this service.
    	return new ServiceBinder(this);
	}

	
	/**
	 * Replaces a null or shared EMPTY cache with a fresh map and attaches the change listener. It
	 * then registers each receiver whose field is null; onDestroy nulls each field after
	 * unregistering it.
	 */
	@Override
	public void onCreate() {
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new CacheChangeListener(this));
		if (this.downloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.Garvalix.Fares.Abbad.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.Garvalix.Fares.Abbad.FileDownloader.broadcast.DOWNLOADING");
			intentFilter.addAction("com.Garvalix.Fares.Abbad.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.Garvalix.Fares.Abbad.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.downloaderReceiver = new FileDownloaderReceiver(this);
			if (this.downloaderReceiver != null) {
				registerReceiver(this.downloaderReceiver, intentFilter);
			}
		}
		if (this.saverReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.Garvalix.Fares.Abbad.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction("com.Garvalix.Fares.Abbad.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction("com.Garvalix.Fares.Abbad.AudioCacheSaver.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.saverReceiver = new AudioCacheSaverReceiver(this);
			if (this.saverReceiver != null) {
				registerReceiver(this.saverReceiver, intentFilter);
				// Save tracking is reset together with registration, because no earlier save
				// result could have been received without the receiver.
				this.saving = false;
				this.savingFileName = "";
			}
		}
		if (this.loaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.Garvalix.Fares.Abbad.AudioCacheLoader.broadcast.LOADED");
			intentFilter.addAction("com.Garvalix.Fares.Abbad.AudioCacheLoader.broadcast.CANCELLED");
			intentFilter.addAction("com.Garvalix.Fares.Abbad.AudioCacheLoader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (this.loaderReceiver != null) {
				registerReceiver(this.loaderReceiver, intentFilter);
				// Load tracking is reset together with registration, for the same reason as the
				// save tracking above.
				this.loading = false;
				this.loadingFileName = "";
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Receivers are unregistered and the in-flight state is reset before the final save, so
		// the saver's reply for that save is not received by this instance.
		if (this.downloaderReceiver != null) {
			unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}
		if (this.saverReceiver != null) {
			unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			this.saving = false;
			this.savingFileName = "";
		}
		if (this.loaderReceiver != null) {
			unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.loading = false;
			this.loadingFileName = "";
		}
		// save current cache
		saveCache(this.loadedFileName);
		
		// Once cache is null, every delegating method takes its null branch, and startDownload,
		// deleteItem, saveCache and loadCache refuse work.
		if (cache != null) {
	        cache.setListener(null);
		}
		cache = null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Dispatches on the intent action. START and SET_ITEM do nothing beyond starting the
		// service.
		final String action = intent.getAction();
		if (action.equals("com.Garvalix.Fares.Abbad.AudioCache.action.START")) {
		}
		else if (action.equals("com.Garvalix.Fares.Abbad.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FILENAME");					
			// A missing or empty FILENAME falls back to the default cache file name; LOAD_CACHE
			// below does the same.
			saveCache((filename == null || filename.length() == 0 ? "com.Garvalix.Fares.Abbad_cache.dat" : filename));
		}
		else if (action.equals("com.Garvalix.Fares.Abbad.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FILENAME");					
			loadCache((filename == null || filename.length() == 0 ? "com.Garvalix.Fares.Abbad_cache.dat" : filename));
		}
		else if (action.equals("com.Garvalix.Fares.Abbad.AudioCache.action.SET_ITEM")) {
		}
		else if (action.equals("com.Garvalix.Fares.Abbad.AudioCache.action.DOWNLOAD")) {
			startDownload(
					intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI"), 
					intent.getBooleanExtra("com.Garvalix.Fares.Abbad.extra.OVERWRITE", false), 
					intent.getBooleanExtra("com.Garvalix.Fares.Abbad.extra.AUTOPLAY", false));
		}
		else if (action.equals("com.Garvalix.Fares.Abbad.AudioCache.action.DELETE")) {
			deleteItem(
					intent.getStringExtra("com.Garvalix.Fares.Abbad.extra.FROM_URI"));
		}
		
		// START_NOT_STICKY: after killing the service, the system does not restart it just to
		// redeliver a null intent.
		return START_NOT_STICKY;
	}
	@Override
	public boolean onUnbind(Intent intent) {
        // have onRebind called when clients bind again
        return true;
	}

}
