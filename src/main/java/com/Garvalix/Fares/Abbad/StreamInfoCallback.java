package com.Garvalix.Fares.Abbad;

final class StreamInfoCallback implements MetadataListener {
  final Audio86973 audio;
  
  final AudioItem item;
  
  StreamInfoCallback(Audio86973 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void onStreamInfoLoaded(StreamMetadata streamMetadata) {
    this.audio.removeDialog(3);
    Audio86973.access$4400(this.audio);
    // Metadata is compared with empty() by reference. When present, a description is added after a
    // blank line. For example, title "Radio" and description "News" give "Radio", an empty line,
    // then "News".
    if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
      String newline = System.getProperty("line.separator");
      if (streamMetadata.getDescription().length() > 0) {
        this.audio.trackTitle = this.item.getTitle() + newline + newline + streamMetadata.getDescription();
      } else {
        this.audio.trackTitle = this.item.getTitle();
      } 
      // Five lines: online if status is nonzero, then current and unique listeners, peak, maximum,
      // and bitrate.
      this.audio.streamDetails = new StringBuilder().append(streamMetadata.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline)).append(newline).append(this.audio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(streamMetadata.getListeners()), Integer.valueOf(streamMetadata.getUniqueListeners()) })).append(newline).append(this.audio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(streamMetadata.getPeakListeners()) })).append(newline).append(this.audio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(streamMetadata.getMaxListeners()) })).append(newline).append(this.audio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(streamMetadata.getBitrate()) })).toString();
    } else {
      this.audio.trackTitle = this.item.getTitle();
      this.audio.streamDetails = "";
    } 
    // Streams carry no artist, album or genre, so these are always cleared.
    this.audio.trackArtist = "";
    this.audio.trackAlbum = "";
    this.audio.trackGenre = "";
    this.audio.trackLocation = this.item.getLocation();
    Audio86973.access$4800(this.audio);
    this.audio.infoDialogVisible = true;
    Audio86973.access$5100(this.audio);
    this.audio.showDialog(2);
  }
}
