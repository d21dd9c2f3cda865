package com.Garvalix.Fares.Abbad;

/**
 * Stand-in: the interstitial ad manager. No ad SDK is in this build, so it never holds an ad and
 * its callbacks do nothing.
 */
final class AdManager {
    /** The interstitial ad being shown or loaded, or null. */
    Object interstitialAd;

    void onAdDismissed() {
    }

    void onAdLoadFinished() {
    }

    void loadNextFallback() {
    }
}
