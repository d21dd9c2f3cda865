/*
 * Scrolls the given view vertically to the trackInfoScrollY value held by Audio86976, with x fixed
 * at 0.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

final class ScrollToPositionAlt implements Runnable {
    final Audio86976 player;
    final ScrollView view;
    ScrollToPositionAlt(Audio86976 p, ScrollView v) { this.player = p; this.view = v; }

    @Override
    public void run() {
        this.view.scrollTo(0, this.player.trackInfoScrollY);
    }
}
