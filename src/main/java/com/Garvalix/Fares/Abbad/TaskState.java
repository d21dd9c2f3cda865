package com.Garvalix.Fares.Abbad;

/** Life of a PlaylistFile or PlaylistExpander task. */
enum TaskState {
    PENDING, RUNNING, FINISHED, CANCELLED, FAILED
}
