/*
 * Handles any broadcast it receives by calling Audio86972.cacheUpdateEnabled, which only returns
 * false.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86972$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio86972 audio;
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		Audio86972.cacheUpdateEnabled();
	}
}
