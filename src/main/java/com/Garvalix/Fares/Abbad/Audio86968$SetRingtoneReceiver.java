/*
 * Receives the ringtone service's success and error broadcasts while the activity is started. Both
 * branches are empty, so either broadcast is consumed with no visible result.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86968$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio86968 activity;
	
	public Audio86968$SetRingtoneReceiver(Audio86968 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// No feedback is shown for either broadcast
		if ("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR".equals(action))
		{
		}
	}

}
