/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched. The pending
 * task and item fields are left as they are.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Audio86971 audio;

    UnableToGetInfoRunnable(Audio86971 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
