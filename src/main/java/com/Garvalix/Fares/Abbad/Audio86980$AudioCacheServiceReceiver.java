/*
 * Broadcast receiver that holds an Audio86980 reference and does nothing with any broadcast it
 * receives.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86980$AudioCacheServiceReceiver
extends BroadcastReceiver
{
  Audio86980 activity;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Intentionally does nothing.
  }
}
