package com.Garvalix.Fares.Abbad;

/**
 * TrackInfo - The tags of an audio file as MediaMetadataRetriever reports them. Built by
 * MetadataBuilder; a tag the file lacks is null.
 */
public final class TrackInfo {
    private static final TrackInfo EMPTY = new TrackInfo("", "", "", "", "", "");

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    TrackInfo(final String title, final String artist, final String album, final String year,
            final String duration, final String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /** The shared "no tags" instance, with every tag "". */
    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
