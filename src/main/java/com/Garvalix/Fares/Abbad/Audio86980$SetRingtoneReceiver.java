/*
 * Receiver that the activity registers in onStart for SetRingtoneService's RINGTONE_SET and ERROR
 * broadcasts; it reads the action and leaves the activity unchanged.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86980$SetRingtoneReceiver
extends BroadcastReceiver
{
  final Audio86980 activity;
  
  public Audio86980$SetRingtoneReceiver(Audio86980 audio86980)
  {
    activity = audio86980;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Neither result is acted upon.
    if (!"com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR".equals(action);
    }
  }
}
