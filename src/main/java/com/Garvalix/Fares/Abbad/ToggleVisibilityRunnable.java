package com.Garvalix.Fares.Abbad;

final class ToggleVisibilityRunnable implements Runnable {
  final Audio86982 audio;
  
  ToggleVisibilityRunnable(Audio86982 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void run() {
    if (this.audio.currentTimeView != null) {
      // Applies the current flag (0 is VISIBLE, 4 is INVISIBLE), then flips it. Nothing here
      // reposts the runnable.
      if (this.audio.blinkVisible) {
        this.audio.currentTimeView.setVisibility(0);
      } else {
        this.audio.currentTimeView.setVisibility(4);
      } 
      this.audio.blinkVisible = !this.audio.blinkVisible ? true : false;
    } 
  }
}
