package com.Garvalix.Fares.Abbad;

import android.content.Context;

/**
 * Stand-in: what InterstitialAdListener reads when an interstitial closes. No ad SDK is in this
 * build, so nothing sets these and handleAdClosed has nothing to undo.
 */
final class InterstitialHelperBase {
    /** The context stored while an interstitial is shown. */
    static Context context;
    /** Whether playback resumes once the interstitial closes. */
    static boolean playWhenClosed;
    static boolean resumePending;
    /** The item to play once the interstitial closes, or null. */
    static AudioItem pendingItem;

    static void handleAdClosed(final Context ctx) {
    }
}
