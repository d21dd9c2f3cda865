package com.Garvalix.Fares.Abbad;

/** Sends each change of the service's cache as the AudioCache STATUS_CHANGE broadcast. */
final class CacheChangeListener implements CacheListener {
	private final AudioCacheService service;

	CacheChangeListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onCacheStateChanged(String key, CacheState state) {
		service.broadcastStatus(key, state);
	}
}
