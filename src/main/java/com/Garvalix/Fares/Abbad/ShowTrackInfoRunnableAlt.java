package com.Garvalix.Fares.Abbad;

final class ShowTrackInfoRunnableAlt implements Runnable {
  final Audio86973 audio;
  
  final AudioItem item;
  
  ShowTrackInfoRunnableAlt(Audio86973 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void run() {
    this.audio.removeDialog(3);
    Audio86973.access$4400(this.audio);
    Audio86973.access$5100(this.audio);
    this.audio.trackTitle = this.item.getTitle();
    this.audio.trackArtist = "";
    this.audio.trackAlbum = "";
    this.audio.trackGenre = "";
    this.audio.streamDetails = "";
    this.audio.trackLocation = this.item.getLocation();
    Audio86973.access$4800(this.audio);
    this.audio.infoDialogVisible = true;
    this.audio.showDialog(2);
  }
}
