package com.Garvalix.Fares.Abbad;

/**
 * Stand-in for the analytics service: the app ships without one, so a counted view goes nowhere.
 */
final class AnalyticsHelper {

    private AnalyticsHelper() {
    }

    static void trackView() {
    }
}
