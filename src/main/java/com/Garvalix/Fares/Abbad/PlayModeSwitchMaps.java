/*
 * Builds four static lookup tables, one per enum, each sized to that enum's number of values and
 * filled in the static initializer with case numbers starting at 1. A slot left at 0 matches no
 * case. Each assignment sits in its own try that swallows NoSuchFieldError, so a missing constant
 * leaves its slot at 0 without stopping the rest of the table.
 */
package com.Garvalix.Fares.Abbad;

// Maps enum ordinals to the case indices used by switch statements
final class PlayModeSwitchMaps {

	/**
	 * Example: if SHUFFLE has ordinal 1, PLAY_MODE[1] holds 2 and ordinal 0, SEQUENTIAL, holds 1.
	 */
	static final int[] PLAY_MODE = new int[ShuffleMode.values().length];
	static final int[] PLAYLIST_ERROR;
	static final int[] PLAYER_STATE;
	static final int[] REPEAT_MODE;

	//-----------------------------------------------------------------------------
	// PlayModeSwitchMaps Constructor
	//-----------------------------------------------------------------------------
	PlayModeSwitchMaps() {
	}

	//-----------------------------------------------------------------------------
	// Static Initializer
	//-----------------------------------------------------------------------------
	static {
		try {
			PLAY_MODE[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			PLAY_MODE[ShuffleMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		// Allocated inside the static block, after PLAY_MODE is filled; all four arrays exist
		// before any other class can read them.
		PLAYLIST_ERROR = new int[PlaylistStatus.values().length];
		try {
			PLAYLIST_ERROR[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			PLAYLIST_ERROR[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			PLAYLIST_ERROR[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		// Any PlayerState not assigned below stays 0 and matches no case.
		PLAYER_STATE = new int[PlayerState.values().length];
		try {
			PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		// Example: ALL_TRACKS maps to 3, so a switch on the mapped value picks its third case.
		REPEAT_MODE = new int[RepeatMode.values().length];
		try {
			REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
