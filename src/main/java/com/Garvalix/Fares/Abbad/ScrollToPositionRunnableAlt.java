/*
 * Scrolls the given ScrollView to x 0 and y equal to Audio86973.infoScrollY, read when run rather
 * than when the runnable was built.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
  final Audio86973 audio;
  
  final ScrollView view;
  
  ScrollToPositionRunnableAlt(Audio86973 audio, ScrollView view) {
    this.audio = audio;
    this.view = view;
  }
  
  @Override
  public final void run() {
    this.view.scrollTo(0, this.audio.infoScrollY);
  }
}
