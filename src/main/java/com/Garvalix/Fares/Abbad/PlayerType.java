package com.Garvalix.Fares.Abbad;

/** Kind of player the activities ask the service for. */
enum PlayerType {
    STREAM
}
