package com.Garvalix.Fares.Abbad;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in: what a fallback ad network calls back on its manager (FallbackAdManager).
 */
public interface FallbackListener {
    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View bannerParam);
}
