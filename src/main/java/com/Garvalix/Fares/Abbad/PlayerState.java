package com.Garvalix.Fares.Abbad;

/** Player states; mixed case because the names travel in broadcasts and preferences. */
enum PlayerState {
    Preparing, Stopped, Playing, Paused
}
