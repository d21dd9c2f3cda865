/*
 * Receives stream metadata for an item, removes dialog 3 and clears trackInfoTask. It then fills
 * Audio86982's track-info fields and shows dialog 2, with stream status lines when metadata
 * arrived and only the item's title otherwise.
 */
package com.Garvalix.Fares.Abbad;

final class StreamInfoCallback implements MetadataListener {
  final Audio86982 audio;
  
  final AudioItem item;
  
  StreamInfoCallback(Audio86982 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void onMetadataReceived(StreamMetadata streamMetadata) {
    this.audio.removeDialog(3);
    this.audio.trackInfoTask = null;
    // Both null and the StreamMetadata.empty() object, matched by identity, count as no metadata.
    if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
      String newline = System.getProperty("line.separator");
      // With a song title, the title becomes item title, blank line, song title; for example,
      // Station plus two line separators plus Song.
      if (streamMetadata.getSongTitle().length() > 0) {
        this.audio.trackInfoTitle = this.item.getTitle() + newline + newline + streamMetadata.getSongTitle();
      } else {
        this.audio.trackInfoTitle = this.item.getTitle();
      } 
      // Five lines joined by the platform line separator: online when status is nonzero and
      // offline otherwise, then current and unique listeners, peak, max and bitrate, each from a
      // formatted string resource.
      this.audio.trackInfoShoutcast = new StringBuilder().append(streamMetadata.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline)).append(newline).append(this.audio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners()) })).append(newline).append(this.audio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(streamMetadata.getPeakListeners()) })).append(newline).append(this.audio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(streamMetadata.getMaxListeners()) })).append(newline).append(this.audio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(streamMetadata.getBitrate()) })).toString();
    } else {
      this.audio.trackInfoTitle = this.item.getTitle();
      this.audio.trackInfoShoutcast = "";
    } 
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    // trackInfoItem is cleared only after every field is set, just before dialog 2 is shown.
    this.audio.trackInfoItem = null;
    this.audio.showDialog(2);
  }
}
