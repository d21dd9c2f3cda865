package com.Garvalix.Fares.Abbad;

import android.graphics.Color;

/**
 * Parses "#RRGGBB" or "#AARRGGBB" colours; an unknown colour throws IllegalArgumentException.
 */
final class ColorParser {

    private ColorParser() {
    }

    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
