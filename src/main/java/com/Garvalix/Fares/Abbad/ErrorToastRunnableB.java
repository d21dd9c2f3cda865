/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched. Toast needs
 * a thread with a Looper to run on.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.Toast;

final class ErrorToastRunnableB implements Runnable {
    final Audio86977 owner;

    ErrorToastRunnableB(final Audio86977 audio) {
        owner = audio;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
    }
}
