/*
 * When its dialog is cancelled, cancels any running trackInfoTask with interruption, clears the
 * task and item references on Audio86972 and removes dialog 3; nothing happens without a task.
 */
package com.Garvalix.Fares.Abbad;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
  final Audio86972 audio;
  
  CancelTaskListener3(Audio86972 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    if (this.audio.trackInfoTask != null) {
      this.audio.trackInfoTask.cancel(true);
      Audio86972.clearTrackInfoItem(this.audio);
      Audio86972.clearTrackInfoTask(this.audio);
      this.audio.removeDialog(3);
    } 
  }
}
