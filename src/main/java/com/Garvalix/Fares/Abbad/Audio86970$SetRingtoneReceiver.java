package com.Garvalix.Fares.Abbad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
* Receives the result broadcasts of the ringtone service.
*/
public class Audio86970$SetRingtoneReceiver extends BroadcastReceiver {

    /** The parent activity. */
    final Audio86970 activity;

    /**
     * Creates an instance of the receiver.
     *
     * @param activity The parent activity.
     */
    public Audio86970$SetRingtoneReceiver(Audio86970 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // No action is taken for either result.
        String action = intent.getAction();
        // Only RINGTONE_SET and ERROR are matched, the two actions added to this receiver's filter
        // in Audio86970.onStart.
        if ("com.Garvalix.Fares.Abbad.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.Garvalix.Fares.Abbad.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
