/*
 * Shows or hides the current-time view on each run, with trackChanged as the toggle state.
 */
package com.Garvalix.Fares.Abbad;

import android.view.View;

final class Audio86962VisibilityToggle implements Runnable {
    final Audio86981 player;

    Audio86962VisibilityToggle(Audio86981 player) {
        this.player = player;
    }

    // Alternates the visibility of the current-time view on each run.
    @Override
    public final void run() {
        if (player.currentTimeView != null) {
            if (player.trackChanged) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when the view exists, so a run with no view leaves the next
            // state unchanged.
            player.trackChanged = !player.trackChanged;
        }
    }
}
