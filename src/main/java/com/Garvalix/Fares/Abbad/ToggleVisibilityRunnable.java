package com.Garvalix.Fares.Abbad;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
  final Audio86982 audio;
  
  ToggleVisibilityRunnable(Audio86982 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void run() {
    if (this.audio.currentTimeView != null) {
      // Applies the current flag (VISIBLE or INVISIBLE), then flips it. Nothing here
      // reposts the runnable.
      if (this.audio.blinkVisible) {
        this.audio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.audio.currentTimeView.setVisibility(View.INVISIBLE);
      } 
      this.audio.blinkVisible = !this.audio.blinkVisible ? true : false;
    } 
  }
}
