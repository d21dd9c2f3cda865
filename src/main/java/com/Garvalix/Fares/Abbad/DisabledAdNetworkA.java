/*
 * A fallback ad network that refuses every request: canShow, tryShow and showInContainer all
 * return false, so nothing is displayed.
 */
package com.Garvalix.Fares.Abbad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * DisabledAdNetworkA - Fallback ad network that never shows an ad.
 */
public final class DisabledAdNetworkA extends FallbackAdNetwork {
    @Override
    protected final boolean canShow() {
        return false;
    }

    @Override
    protected final boolean tryShow(final Activity activity, final View bannerParam) {
        return false;
    }

    @Override
    public final boolean showInContainer(final Activity activity, final ViewGroup container,
            final AdParams params) {
        return false;
    }

    /**
     * FallbackAdManager passes a chosen network's priority to ViewFinder.findView to locate its
     * banner slot; this one returns 0.
     */
    @Override
    protected final int priority() {
        return 0;
    }
}
