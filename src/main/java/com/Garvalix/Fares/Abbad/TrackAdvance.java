package com.Garvalix.Fares.Abbad;

/** Why the current track moves on: the user's Next, or the end of the track. */
enum TrackAdvance {
    MANUAL, AUTOMATIC
}
