package com.Garvalix.Fares.Abbad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad network O (its SDK is not in this build): a plain network that never shows an ad.
 */
final class AdNetworkO extends FallbackAdNetwork {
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

    @Override
    protected final int priority() {
        return 0;
    }
}
