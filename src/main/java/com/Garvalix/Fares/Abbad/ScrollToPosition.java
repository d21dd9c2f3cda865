/*
 * Scrolls the given view vertically to the trackInfoScrollY value held by Audio86978, with x fixed
 * at 0.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable {
    final Audio86978 player;
    final ScrollView view;
    ScrollToPosition(Audio86978 p, ScrollView v) { this.player = p; this.view = v; }

    @Override
    public void run() {
        this.view.scrollTo(0, this.player.trackInfoScrollY);
    }
}
