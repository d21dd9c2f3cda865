/*
 * Receiver for audio-cache broadcasts. It keeps a reference to the owning activity and changes
 * nothing when a broadcast arrives.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86961$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio86961 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
