/*
 * Holds a playlist's name, url, genre, description and entry list for its PlaylistHolder, starting
 * with empty strings and an empty list.
 */
package com.Garvalix.Fares.Abbad;

import java.util.ArrayList;
import java.util.List;

final class TrackMetadata  {

    final PlaylistHolder owner;
    String name;
    String url;
    String genre;
    String description;
    List entries;

    private TrackMetadata(PlaylistHolder holder) {
        owner = holder;
        name = "";
        url = "";
        genre = "";
        description = "";
        entries = new ArrayList();
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    TrackMetadata(PlaylistHolder holder, byte unused) {
        this(holder);
    }
}
