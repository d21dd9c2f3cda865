package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener (not shipped with this build): only the
 * callbacks InterstitialAdListener overrides, each a no-op, with the old int error code.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(final int errorCode) {
    }

    public void onAdLoaded() {
    }
}
