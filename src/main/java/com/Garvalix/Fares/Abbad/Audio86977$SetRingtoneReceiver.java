/*
 * Receives the ringtone service's success and error broadcasts, which the activity registers in
 * onStart and unregisters in onStop; both branches do nothing.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86977$SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * The activity this receiver is created for; no branch reads it.
     */
    final Audio86977 activity;

    public Audio86977$SetRingtoneReceiver(Audio86977 audio) {
        super();
        activity = audio;
    }

    @Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();

		if ( "com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET".equals( action ) ) {
			// ringtone set
		} else if ( "com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR".equals( action ) ) {
			// ringtone error
		}
	}
}
