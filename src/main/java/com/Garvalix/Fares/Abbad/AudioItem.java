package com.Garvalix.Fares.Abbad;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist. Travels in intents and saved state as a Parcelable. */
public class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem(null, null, null, TrackType.FILE);

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType type;
    // Optional parts of the "listening to" label; empty or null when unknown.
    private final String artist;
    private final String album;
    private final String year;

    /** uri is the file name (an asset path relative to the playlist folder) or URL. */
    AudioItem(String uri, String title, String description, TrackType type) {
        this(uri, title, description, type, null, null, null);
    }

    AudioItem(String uri, String title, String description, TrackType type,
              String artist, String album, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    /** Shared "no item" that matches no row. */
    static AudioItem empty() {
        return EMPTY;
    }

    /** Null-safe: true when both are null, the same object, or the same track. */
    static boolean isSame(AudioItem a, AudioItem b) {
        return a == b || (a != null && a.isSameItem(b));
    }

    /** The same object or, for items of another copy of the list, the same URI. */
    boolean isSameItem(AudioItem other) {
        return other == this || (other != null && uri != null && uri.equals(other.uri));
    }

    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    TrackType getType() {
        return type;
    }

    boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** A file or URL the cache service can download. */
    boolean isCacheable() {
        return type == TrackType.FILE;
    }

    /** Web links show their URI in the now-playing and share text. */
    boolean showsUri() {
        return type == TrackType.WEB_LINK;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
