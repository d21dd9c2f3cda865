/*
 * Clears Audio86973's infoDialogVisible flag when its dialog is cancelled, leaving other activity
 * state untouched.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class LoadCancelListenerAlt implements DialogInterface.OnCancelListener {
  final Audio86973 audio;
  
  LoadCancelListenerAlt(Audio86973 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    this.audio.infoDialogVisible = false;
  }
}
