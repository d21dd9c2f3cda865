package com.Garvalix.Fares.Abbad;

import java.io.File;

/**
 * Run once DeleteTask is done with an item's file: a file that is gone leaves the item not cached and READY and
 * is broadcast as DELETED; a file still there is broadcast as an error.
 */
final class DeleteRunnable implements Runnable {
	private final AudioCacheService service;
	private final String key;
	private final String file;

	DeleteRunnable(AudioCacheService service, String key, String file) {
		this.service = service;
		this.key = key;
		this.file = file;
	}

	@Override
	public void run() {
		if (new File(file).exists()) {
			service.broadcastErrorMessage(key, "Could not delete " + file);
			return;
		}
		service.setCached(key, false);
		service.setCacheState(key, CacheState.READY);
		service.broadcastDeleted(key, file);
	}
}
