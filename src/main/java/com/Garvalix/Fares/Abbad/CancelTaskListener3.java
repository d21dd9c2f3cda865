package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
  final Audio86972 audio;
  
  CancelTaskListener3(Audio86972 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    // Without a pending info task nothing is stopped, and dialog 3 is not removed here.
    if (this.audio.infoTask != null) {
      this.audio.infoTask.cancel(true);
      Audio86972.access$5100(this.audio);
      Audio86972.access$4400(this.audio);
      this.audio.removeDialog(3);
    } 
  }
}
