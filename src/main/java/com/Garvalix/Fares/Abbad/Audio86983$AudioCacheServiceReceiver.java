/*
 * Broadcast receiver that holds a package-visible reference to the Audio86983 screen; onReceive
 * reads that reference and changes no state.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86983$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio86983 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio86983 activity = this.activity;
	}
}
