/*
 * Clears Audio86967's showingTrackInfo on any dialog button click; the button index is ignored, so
 * every button has the same effect.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class FlagResetClickListener implements DialogInterface.OnClickListener {
    final Audio86967 activity;

    FlagResetClickListener(Audio86967 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.showingTrackInfo = false;
    }
}
