/*
 * Holds lookup tables that turn an enum constant's ordinal into a fixed case number starting at 1,
 * one table each for ShuffleMode, PlaylistStatus, PlayerState and RepeatMode. Each table is filled
 * once during static initialization, with one slot per constant of its enum; constants not listed
 * keep 0.
 */
package com.Garvalix.Fares.Abbad;

final class PlaybackSwitchMaps {
    /**
     * Example: SHUFFLE's slot holds 2, so a lookup by SHUFFLE.ordinal() yields case 2 whatever
     * that ordinal is.
     */
    static final int[] $SwitchMap$com$Quran$Fares$Abbad$ShuffleMode = new int[ShuffleMode.values().length];
    static final int[] $SwitchMap$com$Quran$Fares$Abbad$StorageError;
    static final int[] $SwitchMap$com$Quran$Fares$Abbad$PlayerState;
    static final int[] $SwitchMap$com$Quran$Fares$Abbad$RepeatMode;

    static {
        // Each assignment is wrapped on its own, so a NoSuchFieldError for one constant only
        // leaves that slot at 0 while the others are still filled.
        try {
            $SwitchMap$com$Quran$Fares$Abbad$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$Quran$Fares$Abbad$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // The table named for StorageError is sized and indexed by PlaylistStatus ordinals,
        // mapping ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING to 1, 2 and 3.
        $SwitchMap$com$Quran$Fares$Abbad$StorageError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$Quran$Fares$Abbad$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$Quran$Fares$Abbad$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$Quran$Fares$Abbad$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$Quran$Fares$Abbad$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$Quran$Fares$Abbad$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$Quran$Fares$Abbad$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$Quran$Fares$Abbad$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$Quran$Fares$Abbad$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$Quran$Fares$Abbad$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$Quran$Fares$Abbad$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$Quran$Fares$Abbad$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$Quran$Fares$Abbad$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
