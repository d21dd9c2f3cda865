package com.Garvalix.Fares.Abbad;

import android.app.Activity;

/**
 * Sets window properties after a screen's content view is set. The screens need none beyond the
 * theme's, so there is nothing to change.
 */
final class WindowHelper {

    private WindowHelper() {
    }

    static void setup(Activity activity) {
    }
}
