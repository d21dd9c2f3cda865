package com.Garvalix.Fares.Abbad;

import android.view.View;

/**
 * Stand-in: finds the slot inside a banner where a fallback network shows its ad. The banner
 * itself is the only slot.
 */
final class ViewFinder {
    static View findView(final View banner, final int priority) {
        return banner;
    }
}
