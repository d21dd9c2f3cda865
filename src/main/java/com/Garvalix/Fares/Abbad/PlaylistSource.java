package com.Garvalix.Fares.Abbad;

/** Where a playlist comes from: AUTOMATIC means built from the app's resource arrays. */
enum PlaylistSource {
    AUTOMATIC
}
