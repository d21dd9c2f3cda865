/*
 * On the UI thread, dismisses the Audio86980 progress dialog 3 and shows a long toast saying track
 * info was unavailable.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
    final Audio86980 audio;
    TrackInfoToastRunnable(final Audio86980 audio) {
        this.audio = audio;
    }
    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info,
                       Toast.LENGTH_LONG).show();
    }
}
