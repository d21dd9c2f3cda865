package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a reference to the activity but reacts to no broadcast.
 */
public class Audio86968$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio86968 activity;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling in this activity
	}

}
