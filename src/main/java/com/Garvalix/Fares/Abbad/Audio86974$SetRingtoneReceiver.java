/*
 * Receives the ringtone service's result broadcasts. Both the success action and the error action
 * are matched but have no effect, so the stored activity reference is not read here.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86974$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio86974 activity;

    public Audio86974$SetRingtoneReceiver(final Audio86974 activity) {
        super();
        this.activity = activity;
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
