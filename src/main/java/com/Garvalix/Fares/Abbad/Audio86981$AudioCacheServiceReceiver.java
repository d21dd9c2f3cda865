/*
 * Broadcast receiver that holds an Audio86981 reference; onReceive copies that reference into a
 * local and does nothing else.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86981$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio86981 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio86981 activity = this.activity;
    }
}
