/*
 * Accumulates six optional text fields through chainable setters, each storing its argument and
 * returning the same builder, and hands them all in one call to the TrackInfo constructor. Nothing
 * is checked or converted, so year and duration stay plain strings.
 */
package com.Garvalix.Fares.Abbad;

/**
 * MetadataBuilder - Collects the tags read from a file and builds the TrackInfo.
 */
public final class MetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public MetadataBuilder setTitle(final String title) {
        this.title = title;
        return this;
    }

    public MetadataBuilder setArtist(final String artist) {
        this.artist = artist;
        return this;
    }

    public MetadataBuilder setAlbum(final String album) {
        this.album = album;
        return this;
    }

    public MetadataBuilder setYear(final String year) {
        this.year = year;
        return this;
    }

    public MetadataBuilder setDuration(final String duration) {
        this.duration = duration;
        return this;
    }

    public MetadataBuilder setGenre(final String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Any field never set reaches TrackInfo as null; the builder keeps its values, so calling
     * build again after more setters gives a new TrackInfo with the later values.
     */
    public TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }
}
