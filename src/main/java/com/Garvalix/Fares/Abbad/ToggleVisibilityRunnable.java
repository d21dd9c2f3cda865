package com.Garvalix.Fares.Abbad;

final class ToggleVisibilityRunnable implements Runnable {
  final Audio86973 audio;
  
  ToggleVisibilityRunnable(Audio86973 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void run() {
    if (this.audio.blinkView != null) {
      // Applies the current flag (0 is VISIBLE, 4 is INVISIBLE), then flips it. Nothing here
      // reposts the runnable.
      if (this.audio.blinkVisible) {
        this.audio.blinkView.setVisibility(0);
      } else {
        this.audio.blinkView.setVisibility(4);
      } 
      this.audio.blinkVisible = !this.audio.blinkVisible ? true : false;
    } 
  }
}
