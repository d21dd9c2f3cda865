/*
 * Forwards each screen's lifecycle to FallbackAdManager: creation, resume and pause are reported
 * to it, destroy releases its networks, and start, stop, restart, back and prepare do nothing.
 */
package com.Garvalix.Fares.Abbad;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Hears every screen's lifecycle and is the one hop from a dashboard tap to the launch.
 */
public final class ActivityTracker {

    private ActivityTracker() {
    }

    public static void onCreate(Activity activity, LinearLayout contentLayout) {
        FallbackAdManager.notifyCreated(activity);
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
        FallbackAdManager.notifyResumed(activity);
    }

    public static void onPause(Activity activity) {
        FallbackAdManager.notifyPaused(activity);
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        // Runs for each destroyed screen, with no check whether other screens are still open.
        FallbackAdManager.releaseNetworks();
    }

    public static void onBackPressed(Activity activity) {
    }

    public static void onRestart() {
    }

    public static void prepare() {
    }

    public static void launch(Activity activity, IntentLauncher launcher) {
        // The launch runs at once on the caller's thread; the activity argument is not used.
        launcher.run();
    }
}
