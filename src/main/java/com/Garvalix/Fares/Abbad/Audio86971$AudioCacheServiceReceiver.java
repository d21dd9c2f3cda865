/*
 * A broadcast receiver that holds a reference to the activity; its onReceive does nothing for any
 * intent it gets.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86971$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio86971 activity;
	
	  @Override
	  public void onReceive(Context context, Intent intent) 
	  {
	  }
}
