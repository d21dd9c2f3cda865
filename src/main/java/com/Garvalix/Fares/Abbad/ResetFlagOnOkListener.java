/*
 * Any click on the attached dialog's button clears showingTrackInfo on Audio86980, whichever
 * button index arrives.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class ResetFlagOnOkListener implements
            DialogInterface.OnClickListener {
    final Audio86980 audio;
    ResetFlagOnOkListener(final Audio86980 audio) {
        this.audio = audio;
    }
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        audio.showingTrackInfo = false;
    }
}
