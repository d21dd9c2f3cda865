/*
 * Builds an ACTION_SEND intent of type text/plain whose text is the listening_to string formatted
 * with the app name; the private constructor leaves only the static method.
 */
package com.Garvalix.Fares.Abbad;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the plain-text share intent of the dashboard.
 */
final class ShareIntentFactory {

    private ShareIntentFactory() {
    }

    static Intent createShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.listening_to, context.getString(R.string.app_name)));
        return intent;
    }
}
