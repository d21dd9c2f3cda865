/*
 * Shows dialog 2 for an item using only its title and description. It removes dialog 3, nulls the
 * pending task and item, blanks the artist, album, year and shoutcast fields, sets scroll to 0 and
 * sets showingTrackInfo.
 */
package com.Garvalix.Fares.Abbad;

final class ShowTrackInfoRunnableAlt implements Runnable {
  final Audio86982 audio;
  
  final AudioItem item;
  
  ShowTrackInfoRunnableAlt(Audio86982 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void run() {
    this.audio.removeDialog(3);
    this.audio.trackInfoTask = null;
    this.audio.trackInfoItem = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
