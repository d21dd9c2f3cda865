/*
 * Clears Audio86972's showingTrackInfo flag when its dialog is cancelled, leaving other activity
 * state untouched.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener {
  final Audio86972 audio;
  
  LoadCancelListener2(Audio86972 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    this.audio.showingTrackInfo = false;
  }
}
