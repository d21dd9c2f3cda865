/*
 * Toggles the current-time view of Audio86976 between visible and invisible, using the player's
 * blinkVisible field as the shared phase that each run reads and then flips.
 */
package com.Garvalix.Fares.Abbad;

import android.view.View;

final class BlinkVisibilityTask implements Runnable {
    final Audio86976 player;
    BlinkVisibilityTask(Audio86976 p) { this.player = p; }

    @Override
    public void run() {
        // Returning early leaves blinkVisible unflipped, so the phase resumes where it stopped
        // once a view exists.
        if (this.player.currentTimeView == null) return;
        // View.INVISIBLE keeps the layout space; each run
        // alternates between them.
        if (this.player.blinkVisible) {
            this.player.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            this.player.currentTimeView.setVisibility(View.INVISIBLE);
        }
        this.player.blinkVisible = !this.player.blinkVisible;
    }
}
