package com.Garvalix.Fares.Abbad;

final class TrackInfoCallback3 implements TrackInfoListener {
  final Audio86972 audio;
  final AudioItem item;
  
  TrackInfoCallback3(Audio86972 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfoLoaded(TrackInfo trackInfo) {
    this.audio.removeDialog(3);
    Audio86972.access$4400(this.audio);
    this.audio.trackTitle = this.item.getTitle();
    if (trackInfo != null) {
      this.audio.trackArtist = trackInfo.getArtist();
      this.audio.trackAlbum = trackInfo.getAlbum();
      this.audio.trackGenre = trackInfo.getGenre();
    } else {
      this.audio.trackArtist = "";
      this.audio.trackAlbum = "";
      this.audio.trackGenre = "";
    } 
    // This path never has stream details, so the field is cleared before dialog 2 is shown.
    this.audio.streamDetails = "";
    this.audio.trackLocation = this.item.getLocation();
    Audio86972.access$4800(this.audio);
    this.audio.infoDialogVisible = true;
    Audio86972.access$5100(this.audio);
    this.audio.showDialog(2);
  }
}
