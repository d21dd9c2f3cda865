/*
 * Clears Audio86972's showingTrackInfo flag on a click from any dialog button, whatever index
 * arrives in which.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class LoadDismissListener implements DialogInterface.OnClickListener {
  final Audio86972 audio;
  
  LoadDismissListener(Audio86972 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.audio.showingTrackInfo = false;
  }
}
