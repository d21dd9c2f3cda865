/*
 * Restores the vertical scroll of the given ScrollView to trackInfoScrollY, which the info
 * callbacks reset to 0 before showing the dialog.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

final class Audio86962ScrollTask implements Runnable {
    final Audio86981 player;
    final ScrollView scrollView;

    Audio86962ScrollTask(final Audio86981 player, final ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
