/*
 * A broadcast receiver that keeps an activity field but does nothing with any broadcast it
 * receives.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86974$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio86974 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
