/*
 * Broadcast receiver holding a reference to the activity; its onReceive takes no action for any
 * intent.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86978$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio86978 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}
}
