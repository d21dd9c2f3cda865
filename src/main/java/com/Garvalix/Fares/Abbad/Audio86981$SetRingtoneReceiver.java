/*
 * Receives the SetRingtoneService broadcasts RINGTONE_SET and ERROR, which Audio86981 registers
 * for in onStart and unregisters in onStop. Neither branch takes any action, so the outcome of a
 * ringtone request does not change the screen.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86981$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio86981 activity;

    public Audio86981$SetRingtoneReceiver(Audio86981 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do once the ringtone is set.
        } else if ("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not shown here.
        }
    }
}
