package com.Garvalix.Fares.Abbad;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a current index, a play order (shuffle) and a repeat rule. Built by
 * PlaylistExpander, persisted by PlaylistFile, handed between components through the managers'
 * static fields.
 */
public class Playlist {
    final String id;
    final String title;
    final String description;
    final List<AudioItem> tracks;
    String owner;
    PlaylistSource source;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;
    private int currentIndex = -1;
    // Play position -> track index; used while the shuffle mode is SHUFFLE.
    private List<Integer> order = new ArrayList<Integer>();

    Playlist(String id, String title, String description, List<AudioItem> tracks) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.tracks = tracks;
        for (int i = 0; i < tracks.size(); i++) order.add(i);
    }

    /**
     * True when a track type needs expansion over the network (a remote M3U), so the list is
     * built by the PlaylistManager (load, else expand and save) instead of synchronously.
     */
    static boolean isExpandable(Context ctx, int typesResId, int filesResId) {
        for (String type : ctx.getResources().getStringArray(typesResId)) {
            if (TrackType.parse(type) == TrackType.M3U) return true;
        }
        return false;
    }

    String getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    /** The assets folder of the tracks; it is the playlist id. */
    String getFolder() {
        return id;
    }

    /** Class name of the activity that shows this playlist. */
    String getOwner() {
        return owner;
    }

    int size() {
        return tracks.size();
    }

    AudioItem getItem(int index) {
        return tracks.get(index);
    }

    List<AudioItem> getTracks() {
        return tracks;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /** Null when no track is current. */
    AudioItem getCurrentItem() {
        return isValidIndex(currentIndex) ? tracks.get(currentIndex) : null;
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    String getItemUri(int index) {
        return tracks.get(index).getUri();
    }

    /** By identity; -1 if absent. */
    int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i) == item) return i;
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getUri() != null && tracks.get(i).getUri().equals(uri)) return i;
        }
        return -1;
    }

    ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    /** Does not reorder; callers call shuffle() after choosing SHUFFLE. */
    void setShuffleMode(ShuffleMode mode) {
        shuffleMode = mode;
    }

    /** Makes a new random play order. */
    void shuffle() {
        Collections.shuffle(order);
    }

    /**
     * True when other is this list, or a copy of the same playlist with as many tracks; the copy's
     * play order is then taken over, so both step through the tracks alike.
     */
    boolean hasSameOrder(Playlist other) {
        if (other == this) return true;
        if (other == null || !isSamePlaylist(other) || other.size() != size()) return false;
        order = new ArrayList<Integer>(other.order);
        return true;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    /** The player's state as last copied from the service; Stopped by default. */
    PlayerState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlayerState state) {
        playerState = state;
    }

    /**
     * Steps to the next position of the play order. At the end ALL_TRACKS wraps; otherwise a user's
     * Next stays on the last track and the end of a track leaves no current track (-1). ONE_TRACK
     * keeps the current track when it ends.
     */
    void moveToNext(TrackAdvance advance) {
        if (advance == TrackAdvance.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return;
        }
        int next = position() + 1;
        if (next >= size()) {
            if (repeatMode == RepeatMode.ALL_TRACKS && size() > 0) {
                next = 0;
            } else {
                if (advance == TrackAdvance.AUTOMATIC) currentIndex = -1;
                return;
            }
        }
        currentIndex = trackAt(next);
    }

    /** Steps to the previous position; before the first, ALL_TRACKS wraps to the last, else stays. */
    void moveToPrevious() {
        if (size() == 0) return;
        int prev = position() - 1;
        if (prev < 0) {
            prev = repeatMode == RepeatMode.ALL_TRACKS ? size() - 1 : 0;
        }
        currentIndex = trackAt(prev);
    }

    // Position of the current track in the play order; -1 when there is none.
    private int position() {
        if (!isValidIndex(currentIndex)) return -1;
        return shuffleMode == ShuffleMode.SHUFFLE ? order.indexOf(currentIndex) : currentIndex;
    }

    private int trackAt(int position) {
        return shuffleMode == ShuffleMode.SHUFFLE ? order.get(position) : position;
    }

    /** Whether other is (a copy of) this playlist: the same id. */
    boolean isSamePlaylist(Playlist other) {
        return other != null && id != null && id.equals(other.id);
    }
}
