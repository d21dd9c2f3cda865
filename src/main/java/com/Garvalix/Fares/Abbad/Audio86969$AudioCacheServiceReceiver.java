/*
 * Receiver whose onReceive only copies the activity field into a local variable and changes
 * nothing for any broadcast.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86969$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio86969 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
      Audio86969 activityLocal = activity;
    }
  }
