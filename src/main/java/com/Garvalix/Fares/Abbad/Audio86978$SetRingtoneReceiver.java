/*
 * Broadcast receiver for the ringtone service's results, built around the activity and registered
 * by it in onStart; onReceive compares the action with the set and error actions and changes no
 * state.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86978$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio86978 activity;

	public Audio86978$SetRingtoneReceiver(Audio86978 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR".equals(action);
		}
	}
}
