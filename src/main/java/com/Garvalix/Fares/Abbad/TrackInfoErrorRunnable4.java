/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string on Audio86972.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {
  final Audio86972 audio;
  
  TrackInfoErrorRunnable4(Audio86972 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void run() {
    this.audio.removeDialog(3);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
