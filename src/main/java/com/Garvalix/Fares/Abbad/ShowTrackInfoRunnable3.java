/*
 * Shows dialog 2 for an item using only its title and description. It removes dialog 3, clears the
 * pending task and item, blanks the artist, album, year and shoutcast fields, calls
 * clearTrackInfoScrollY and sets showingTrackInfo.
 */
package com.Garvalix.Fares.Abbad;

final class ShowTrackInfoRunnable3 implements Runnable {
  final Audio86972 audio;
  final AudioItem item;
  
  ShowTrackInfoRunnable3(Audio86972 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void run() {
    this.audio.removeDialog(3);
    Audio86972.clearTrackInfoTask(this.audio);
    Audio86972.clearTrackInfoItem(this.audio);
    this.audio.trackTitle = this.item.getTitle();
    this.audio.trackArtist = "";
    this.audio.trackAlbum = "";
    this.audio.trackYear = "";
    this.audio.trackShoutcast = "";
    this.audio.trackDescription = this.item.getDescription();
    Audio86972.clearTrackInfoScrollY(this.audio);
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
