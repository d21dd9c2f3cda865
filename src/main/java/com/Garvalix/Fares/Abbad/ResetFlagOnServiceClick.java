/*
 * Click listener that clears Audio86983's showingTrackInfo, the flag the track info callbacks set
 * when they open dialog 2.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class ResetFlagOnServiceClick implements DialogInterface.OnClickListener {

    final Audio86983 activity;

    ResetFlagOnServiceClick(Audio86983 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
