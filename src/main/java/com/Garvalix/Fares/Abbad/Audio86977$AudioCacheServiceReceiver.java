/*
 * Receives broadcasts on behalf of the player activity, but onReceive is empty, so nothing happens
 * when one arrives.
 */
package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86977$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio86977 activity;

    @Override
    public void onReceive( Context context, Intent intent )
    {
    }
}
