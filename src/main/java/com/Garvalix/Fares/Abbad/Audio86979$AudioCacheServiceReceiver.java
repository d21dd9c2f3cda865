/*
 * Broadcast receiver type that keeps a package-visible field pointing at the owning Audio86979
 * activity.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86979$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio86979 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
