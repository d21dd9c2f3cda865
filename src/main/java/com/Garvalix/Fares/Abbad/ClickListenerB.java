/*
 * Clears owner.showingTrackInfo on a click of any button in its dialog, whatever value which
 * holds.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class ClickListenerB implements DialogInterface.OnClickListener {
    final Audio86977 owner;

    ClickListenerB(final Audio86977 audio) {
        owner = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
