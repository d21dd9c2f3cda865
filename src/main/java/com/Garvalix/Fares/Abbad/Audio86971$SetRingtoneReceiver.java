/*
 * Receives the ringtone service's result broadcasts for the activity. It compares the action with
 * the success and error names but performs no work in either case.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86971$SetRingtoneReceiver
			extends BroadcastReceiver {
	final Audio86971 activity;
	
	public Audio86971$SetRingtoneReceiver(Audio86971 activity) {
        super();
        this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	final String action = intent.getAction();
    	if (!"com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET".equals(action)) {
    		"com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR".equals(action);
    	}
	}

}
