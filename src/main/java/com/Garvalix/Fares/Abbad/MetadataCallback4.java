/*
 * Fills Audio86983's track info fields from stream metadata for one item, then replaces dialog 3
 * with dialog 2. The title is the item's c() text; when metadata.h() is non-empty, a blank line
 * and that text are added. The shoutcast text holds an online or offline line, then lines for
 * current, peak and max listeners and bitrate, all from string resources.
 */
package com.Garvalix.Fares.Abbad;

final class MetadataCallback4 implements MetadataListener {

    final Audio86983 activity;
    final AudioItem item;

    MetadataCallback4(Audio86983 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfoFields();
        // Null and the StreamMetadata.a() instance both fall back to the bare item title with
        // empty stream text; the match is by reference.
        if (metadata == null || metadata == StreamMetadata.a()) {
            this.activity.trackInfoTitle = this.item.c();
            this.activity.trackInfoShoutcast = "";
        } else {
            // The platform line separator joins every part, so two in a row leave an empty line
            // between the item title and h().
            String newline = System.getProperty("line.separator");
            if (metadata.h().length() > 0) {
                this.activity.trackInfoTitle = new StringBuilder(String.valueOf(this.item.c())).append(newline).append(newline).append(metadata.h()).toString();
            } else {
                this.activity.trackInfoTitle = this.item.c();
            }
            // Any non-zero metadata.c() picks the online string, and zero picks the offline one.
            StringBuilder stringBuilder = new StringBuilder(String.valueOf(metadata.c() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline))).append(newline);
            // The current listeners string takes two numbers, b() and f(); the peak, max and
            // bitrate strings take one each.
            this.activity.trackInfoShoutcast = stringBuilder.append(this.activity.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.b()), Integer.valueOf(metadata.f()))).append(newline).append(this.activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.d()))).append(newline).append(this.activity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.e()))).append(newline).append(this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.g()))).toString();
        }
        // This callback always blanks artist, album and year, whatever the metadata holds.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDetails = this.item.d();
        // Every field is set before the view refresh, showingTrackInfo and dialog 2.
        this.activity.updateTrackInfoView();
        this.activity.showingTrackInfo = true;
        this.activity.resetTrackInfoPanel();
        this.activity.showDialog(2);
    }
}
