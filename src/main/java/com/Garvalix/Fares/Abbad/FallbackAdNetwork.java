package com.Garvalix.Fares.Abbad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in: base of the fallback ad networks. The ad SDKs are not part of this build, so the
 * lifecycle callbacks do nothing.
 */
public abstract class FallbackAdNetwork {
    /** The manager that chose this network. */
    FallbackListener owner;
    boolean enabled;

    protected abstract boolean canShow();

    protected abstract boolean tryShow(Activity activity, View bannerParam);

    public abstract boolean showInContainer(Activity activity, ViewGroup container, AdParams params);

    protected abstract int priority();

    void onActivityCreated(final Activity activity) {
    }

    void onActivityResumed(final Activity activity) {
    }

    void onActivityPaused(final Activity activity) {
    }
}
