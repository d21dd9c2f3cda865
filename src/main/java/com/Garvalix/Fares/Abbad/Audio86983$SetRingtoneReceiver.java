/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Audio86983, which
 * registers it in onStart and unregisters it in onStop; both actions are recognised and neither
 * changes any state.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86983$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio86983 activity;
	
	@SuppressWarnings("synthetic-access")
	public Audio86983$SetRingtoneReceiver(final Audio86983 activity1) {
		super();
		activity = activity1;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do
        } else if ("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do
        }
    }
}
