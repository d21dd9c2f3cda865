package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service; no action is taken on them.
 */
public class Audio86970$AudioCacheServiceReceiver extends BroadcastReceiver {

    /** The parent activity. */
    Audio86970 activity;

    /**
     * Every broadcast is ignored. The activity field is not assigned in this class.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
