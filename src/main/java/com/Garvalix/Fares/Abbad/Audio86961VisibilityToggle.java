/*
 * Shows or hides the current-time view on each run, with trackChanged as the toggle state.
 */
package com.Garvalix.Fares.Abbad;

import android.view.View;

final class Audio86961VisibilityToggle implements Runnable {
    final Audio86961 player;

    Audio86961VisibilityToggle(Audio86961 player) {
        this.player = player;
    }

    // Alternates the visibility of the current-time view on each run.
    @Override
    public final void run() {
        if (player.timeCurrentView != null) {
            if (player.trackChanged) {
                player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when the view exists, so a run with no view leaves the next
            // state unchanged.
            player.trackChanged = !player.trackChanged;
        }
    }
}
