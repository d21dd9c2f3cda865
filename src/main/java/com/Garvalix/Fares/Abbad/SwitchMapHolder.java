/*
 * Holds four lookup tables, each sized to its enum's values() and filled once in the static
 * initializer. A switch reads table[constant.ordinal()] and gets a case number from 1 up, and 0
 * for any constant without an entry. Each store sits in its own try/catch for NoSuchFieldError. A
 * constant missing at run time leaves its slot at 0 while the other slots still fill.
 */
package com.Garvalix.Fares.Abbad;

// Maps enum ordinals to the case indices used by switch statements.
final class SwitchMapHolder {
    /**
     * Example: shuffleModes[ShuffleMode.SHUFFLE.ordinal()] holds 2 and SEQUENTIAL holds 1.
     */
    static final int[] shuffleModes = new int[ShuffleMode.values().length];
    static final int[] playlistErrors;
    static final int[] playbackStates;
    static final int[] repeatModes;

    static {
        try {
            shuffleModes[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e1) {
        }
        try {
            shuffleModes[ShuffleMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        // Each array is created just before its entries are stored, so its length always matches
        // the enum's current constant count.
        playlistErrors = new int[PlaylistStatus.values().length];
        try {
            playlistErrors[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e3) {
        }
        try {
            playlistErrors[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e4) {
        }
        try {
            playlistErrors[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e5) {
        }
        // Preparing, Stopped, Playing and Paused map to 1 through 4; any other PlayerState
        // constant reads 0.
        playbackStates = new int[PlayerState.values().length];
        try {
            playbackStates[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e6) {
        }
        try {
            playbackStates[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e7) {
        }
        try {
            playbackStates[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e8) {
        }
        try {
            playbackStates[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e9) {
        }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3 in that order.
        repeatModes = new int[RepeatMode.values().length];
        try {
            repeatModes[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e10) {
        }
        try {
            repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e11) {
        }
        try {
            repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e12) {
        }
    }
}
