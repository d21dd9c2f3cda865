package com.Garvalix.Fares.Abbad;

import android.content.Context;

/**
 * Player preferences, kept in the same preferences file as the screens' repeat and shuffle modes.
 */
public final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /** The stored player type, STREAM when none is stored. */
    public static PlayerType getPlayerType(Context ctx) {
        return PlayerType.valueOf(ctx.getSharedPreferences("com.Garvalix.Fares.Abbad.AudioActivity", Context.MODE_PRIVATE)
                .getString("PLAYER_TYPE", PlayerType.STREAM.name()));
    }
}
