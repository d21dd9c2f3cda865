/*
 * Clears showingTrackInfo on any button click, whatever the value of which, so the screen no
 * longer treats the track-info dialog as shown.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio86971 audio;

    DialogClickListener(Audio86971 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
