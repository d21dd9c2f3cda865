/*
 * Receiver for the ringtone service's result broadcasts. It compares the action with the
 * RINGTONE_SET and ERROR actions, and neither outcome changes the activity or shows anything to
 * the user.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86961$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio86961 activity;

    public Audio86961$SetRingtoneReceiver(Audio86961 a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR".equals(action);
        }
    }
}
