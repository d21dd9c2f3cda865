/*
 * Listens for the SetRingtoneService RINGTONE_SET and ERROR broadcasts on behalf of Audio86969.
 * onReceive only compares the action string and changes no state.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86969$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio86969 activity;

    public Audio86969$SetRingtoneReceiver(Audio86969 activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // Neither result is shown to the user.
      if (!"com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR".equals(action);
      }
    }
  }
