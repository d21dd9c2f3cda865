package com.Garvalix.Fares.Abbad;

/**
 * Kind of a track, read from the strings of the R.array.*_track_types arrays (any case): "asset"
 * is a file in the assets under the playlist folder, "file" a downloadable file or URL, "stream" a
 * live Shoutcast stream, "link" a web link whose URI is shown, "m3u" a remote M3U playlist that
 * PlaylistExpander replaces by its entries.
 */
enum TrackType {
    ASSET("asset"), FILE("file"), LIVE_STREAM("stream"), WEB_LINK("link"), M3U("m3u");

    private final String text;

    TrackType(String text) {
        this.text = text;
    }

    /** Throws IllegalArgumentException for a string that names no kind. */
    static TrackType parse(String s) {
        for (TrackType t : values()) {
            if (t.text.equalsIgnoreCase(s)) return t;
        }
        throw new IllegalArgumentException("Unknown track type: " + s);
    }

    boolean isLiveStream() {
        return this == LIVE_STREAM;
    }
}
