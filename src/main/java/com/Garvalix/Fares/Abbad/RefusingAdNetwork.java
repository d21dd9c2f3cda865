package com.Garvalix.Fares.Abbad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The body shared by the stand-ins for ad networks whose SDKs are not in this build: every method
 * refuses, so no ad is ever shown.
 */
abstract class RefusingAdNetwork extends FallbackAdNetwork {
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
