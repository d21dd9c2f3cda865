/*
 * Clears showingTrackInfo on Audio86979 for any button click on the dialog it is attached to,
 * whatever which holds.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements
            DialogInterface.OnClickListener {
    final Audio86979 audio;
    ResetFlagOnClickListener(final Audio86979 audio) {
        this.audio = audio;
    }
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        audio.showingTrackInfo = false;
    }
}
