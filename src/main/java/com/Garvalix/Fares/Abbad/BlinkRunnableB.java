/*
 * Each run flips the owner's current-time view between visible and invisible, using owner.isActive
 * as the phase flag.
 */
package com.Garvalix.Fares.Abbad;

import android.view.View;

final class BlinkRunnableB implements Runnable {
    final Audio86977 owner;

    BlinkRunnableB(final Audio86977 audio) {
        owner = audio;
    }

    @Override
    public final void run() {
        // With no view, nothing changes and the flag is not flipped.
        if (owner.currentTimeView != null) {
            if (owner.isActive) {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }
            owner.isActive = !owner.isActive;
        }
    }
}
