package com.Garvalix.Fares.Abbad;

/** What happens at the end of a track or of the list; the name is kept under "REPEAT_MODE". */
enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
