/*
 * Holds the activity it is built with and receives the SetRingtoneService RINGTONE_SET and ERROR
 * broadcasts, which the activity registers it for in onStart, comparing each action with those
 * names.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86972$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio86972 audio;
	
	public Audio86972$SetRingtoneReceiver(final Audio86972 audio) {
		super();
		this.audio = audio;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		if (!"com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR".equals(action);
		}
	}
}
