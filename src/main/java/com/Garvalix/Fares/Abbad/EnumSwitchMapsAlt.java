/*
 * Keeps four int tables keyed by the ordinal of ShuffleMode, PlaylistStatus, PlayerState and
 * RepeatMode, mapping each listed constant to a case number that starts at 1. The static
 * initializer builds them once when the class loads. A switch on one of these enums looks up
 * table[value.ordinal()] and branches on the result; any unlisted constant yields 0 and reaches
 * the default case.
 */
package com.Garvalix.Fares.Abbad;

// Ordinal lookup tables for switch statements over the player enums.
final class EnumSwitchMapsAlt {
  /**
   * Array length comes from values().length, so every ordinal fits; for example, Preparing maps to
   * 1 and Paused to 4 in the PlayerState table.
   */
  static final int[] $SwitchMap$com$Quran$Fares$Abbad$PlayOrder = new int[ShuffleMode.values().length];
  static final int[] $SwitchMap$com$Quran$Fares$Abbad$PlaylistError;
  static final int[] $SwitchMap$com$Quran$Fares$Abbad$PlayerState;
  static final int[] $SwitchMap$com$Quran$Fares$Abbad$RepeatMode;

  static {
    // Each assignment sits in its own try, so a constant absent at run time throws
    // NoSuchFieldError just for that slot. The slot stays 0 and filling continues with the next
    // entry.
    try {
      $SwitchMap$com$Quran$Fares$Abbad$PlayOrder[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$Quran$Fares$Abbad$PlayOrder[ShuffleMode.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$com$Quran$Fares$Abbad$PlaylistError = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$com$Quran$Fares$Abbad$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$Quran$Fares$Abbad$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$Quran$Fares$Abbad$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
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

  /**
   * Private constructor: only the static tables are used, so no instance is ever created.
   */
  private EnumSwitchMapsAlt() {}
}
