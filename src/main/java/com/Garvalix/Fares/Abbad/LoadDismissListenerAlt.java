/*
 * Clears Audio86973's infoDialogVisible flag on a click from any dialog button, whatever index
 * arrives in which.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class LoadDismissListenerAlt implements DialogInterface.OnClickListener {
  final Audio86973 audio;
  
  LoadDismissListenerAlt(Audio86973 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.audio.infoDialogVisible = false;
  }
}
