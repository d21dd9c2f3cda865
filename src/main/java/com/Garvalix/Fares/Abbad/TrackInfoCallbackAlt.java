/*
 * Fills Audio86982's track-info fields from a TrackInfo result for an item, after removing dialog
 * 3 and nulling the task, then sets showingTrackInfo and shows dialog 2.
 */
package com.Garvalix.Fares.Abbad;

final class TrackInfoCallbackAlt implements TrackInfoListener {
  final Audio86982 audio;
  
  final AudioItem item;
  
  TrackInfoCallbackAlt(Audio86982 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.audio.removeDialog(3);
    this.audio.trackInfoTask = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    // A null result leaves artist, album and year empty. Title and description always come from
    // the item, shoutcast is always blank, and trackInfoItem is nulled just before showing.
    if (trackInfo != null) {
      this.audio.trackInfoArtist = trackInfo.getArtist();
      this.audio.trackInfoAlbum = trackInfo.getAlbum();
      this.audio.trackInfoYear = trackInfo.getYear();
    } else {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    } 
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.trackInfoItem = null;
    this.audio.showDialog(2);
  }
}
