/*
 * Fills Audio86972's track fields from a TrackInfo result for an item, after removing dialog 3 and
 * clearing the task, then sets showingTrackInfo and shows dialog 2.
 */
package com.Garvalix.Fares.Abbad;

final class TrackInfoCallback3 implements TrackInfoListener {
  final Audio86972 audio;
  final AudioItem item;
  
  TrackInfoCallback3(Audio86972 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.audio.removeDialog(3);
    Audio86972.clearTrackInfoTask(this.audio);
    this.audio.trackTitle = this.item.getTitle();
    // A null result leaves artist, album and year empty. Title and description always come from
    // the item, shoutcast is always blank, and clearTrackInfoItem runs just before showing.
    if (trackInfo != null) {
      this.audio.trackArtist = trackInfo.getArtist();
      this.audio.trackAlbum = trackInfo.getAlbum();
      this.audio.trackYear = trackInfo.getYear();
    } else {
      this.audio.trackArtist = "";
      this.audio.trackAlbum = "";
      this.audio.trackYear = "";
    } 
    this.audio.trackShoutcast = "";
    this.audio.trackDescription = this.item.getDescription();
    Audio86972.clearTrackInfoScrollY(this.audio);
    this.audio.showingTrackInfo = true;
    Audio86972.clearTrackInfoItem(this.audio);
    this.audio.showDialog(2);
  }
}
