package com.Garvalix.Fares.Abbad;

/** Play order of a playlist; the name is kept under "PLAYLIST_MODE". */
enum ShuffleMode {
    SEQUENTIAL, SHUFFLE
}
