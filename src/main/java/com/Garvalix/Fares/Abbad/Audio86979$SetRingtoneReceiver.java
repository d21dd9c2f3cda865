/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity
 * registers in onStart and drops in onStop, and compares the intent action with those two names.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86979$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio86979 activity;

	public Audio86979$SetRingtoneReceiver(Audio86979 audio86979) {

		super();
		activity = audio86979;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action;

		action = intent.getAction();

		if (!"com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR".equals(action);
		}
	}
}
