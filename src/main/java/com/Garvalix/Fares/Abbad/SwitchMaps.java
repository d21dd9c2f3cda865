/*
 * Holds four lookup tables. Each table is sized to an enum's values() and indexed by a constant's
 * ordinal, and maps that constant to a case number counting from 1; any ordinal not assigned keeps
 * 0. The static initializer fills all four once, when the class is first used. The field names
 * stand as they are: the PlayOrder table is indexed by ShuffleMode and the PlaylistError table by
 * PlaylistStatus.
 */
package com.Garvalix.Fares.Abbad;

@SuppressWarnings("unused")
final class SwitchMaps {
    static final int[] $SwitchMap$com$Quran$Fares$Abbad$PlayOrder =
        new int[ShuffleMode.values().length];
    static final int[] $SwitchMap$com$Quran$Fares$Abbad$PlaylistError;
    static final int[] $SwitchMap$com$Quran$Fares$Abbad$PlayerState;
    static final int[] $SwitchMap$com$Quran$Fares$Abbad$RepeatMode;

    static {
        // Each entry has its own try, so a NoSuchFieldError for one constant skips only that entry
        // and the rest still load.
        try {
            // SEQUENTIAL maps to 1 and SHUFFLE to 2, whatever their ordinals are.
            $SwitchMap$com$Quran$Fares$Abbad$PlayOrder[
                ShuffleMode.SEQUENTIAL.ordinal()] =
                    1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$Quran$Fares$Abbad$PlayOrder[
                ShuffleMode.SHUFFLE.ordinal()] =
                    2;
        } catch (NoSuchFieldError e) {}
        // This table and the next two are created inside the static block, each just before its
        // entries are filled.
        $SwitchMap$com$Quran$Fares$Abbad$PlaylistError =
            new int[PlaylistStatus.values().length];
        try {
            // ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3. Any other
            // PlaylistStatus maps to 0.
            $SwitchMap$com$Quran$Fares$Abbad$PlaylistError[
                PlaylistStatus.ERROR_SAVING.ordinal()] =
                    1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$Quran$Fares$Abbad$PlaylistError[
                PlaylistStatus.ERROR_LOADING.ordinal()] =
                    2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$Quran$Fares$Abbad$PlaylistError[
                PlaylistStatus.ERROR_EXPANDING.ordinal()] =
                    3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$Quran$Fares$Abbad$PlayerState =
            new int[PlayerState.values().length];
        try {
            // The case numbers follow the order written here, not the enum order: Preparing 1,
            // Stopped 2, Playing 3, Paused 4.
            $SwitchMap$com$Quran$Fares$Abbad$PlayerState[
                PlayerState.Preparing.ordinal()] =
                    1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$Quran$Fares$Abbad$PlayerState[
                PlayerState.Stopped.ordinal()] =
                    2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$Quran$Fares$Abbad$PlayerState[
                PlayerState.Playing.ordinal()] =
                    3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$Quran$Fares$Abbad$PlayerState[
                PlayerState.Paused.ordinal()] =
                    4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$Quran$Fares$Abbad$RepeatMode =
            new int[RepeatMode.values().length];
        try {
            // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3. Any RepeatMode constant not
            // listed keeps 0.
            $SwitchMap$com$Quran$Fares$Abbad$RepeatMode[
                RepeatMode.OFF.ordinal()] =
                    1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$Quran$Fares$Abbad$RepeatMode[
                RepeatMode.ONE_TRACK.ordinal()] =
                    2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$Quran$Fares$Abbad$RepeatMode[
                RepeatMode.ALL_TRACKS.ordinal()] =
                    3;
        } catch (NoSuchFieldError e) {}
    }
}
