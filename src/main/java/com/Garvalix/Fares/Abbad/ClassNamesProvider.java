package com.Garvalix.Fares.Abbad;

import android.content.Context;

/**
 * Gives the simple class names of the screens a dashboard opens.
 */
public interface ClassNamesProvider {

    String[] getClassNamesArray(Context context);
}
