/*
 * Scrolls the given ScrollView to x 0 and y equal to Audio86972.trackInfoScrollY, read when run
 * rather than when the runnable was built.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
  final Audio86972 audio;
  
  final ScrollView view;
  
  ScrollToPositionRunnable3(Audio86972 audio, ScrollView view) {
    this.audio = audio;
    this.view = view;
  }
  
  @Override
  public final void run() {
    this.view.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
