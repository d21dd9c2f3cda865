package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
  final Audio86973 audio;
  
  PlayerServiceConnection2(Audio86973 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    // Assumes the binder is a ServiceBinder. Any other binder throws ClassCastException.
    this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
    this.audio.audioServiceBound = true;
    this.audio.updatePlayerControls();
    Audio86973.access$3900();
    if (this.audio.audioService.getState() == PlayerState.Paused)
      Audio86973.access$6400(this.audio); 
    if (this.audio.playlist != null && this.audio.audioService != null) {
      AudioService audioService;
      Playlist playlist = this.audio.audioService.getPlaylist();
      // An empty or missing service playlist is filled from the activity's. Otherwise, when
      // shouldReplaceWith agrees, the service's playlist replaces the local one and the adapter is
      // pointed at it.
      if (playlist == null || playlist.size() == 0) {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.preparePlaylist();
        audioService = this.audio.audioService;
        audioService.applySettings(Audio86973.access$4600());
      } else if (this.audio.playlist.shouldReplaceWith(playlist)) {
        this.audio.playlist = playlist;
        this.audio.audioService.preparePlaylist();
        audioService = this.audio.audioService;
        audioService.applySettings(Audio86973.access$4600());
        Audio86973.access$4600();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
        if (playlistAdapter != null)
          playlistAdapter.setPlaylist(playlist); 
      } 
      Audio86973.access$4600();
      if (this.audio.resumeOnConnect) {
        Audio86973.access$7200(this.audio);
        Audio86973.access$7300(this.audio);
      } 
    } 
    Audio86973.access$6700(this.audio);
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    // Only the bound flag is cleared. audioService still holds the old reference.
    this.audio.audioServiceBound = false;
  }
}
