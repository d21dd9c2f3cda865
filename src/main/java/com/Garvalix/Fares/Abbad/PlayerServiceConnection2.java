/*
 * Binds Audio86982 to the playback service. On connect it stores the service, refreshes the
 * progress UI, reconciles the service's playlist with the activity's, may start track 0, and
 * redraws the shuffle and repeat indicators. Disconnect only clears serviceBound.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
  final Audio86982 audio;
  
  PlayerServiceConnection2(Audio86982 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
    this.audio.serviceBound = true;
    this.audio.updateProgressUi();
    // progressTicker is started only when the service reports Paused; other states leave it as it
    // is.
    if (this.audio.audioService.getState() == PlayerState.Paused)
      this.audio.progressTicker.start();
    // Playlist syncing needs the activity's playlist; without one, only the indicators below are
    // updated.
    if (this.audio.playlist != null && this.audio.audioService != null) {
      AudioService audioService;
      Playlist playlist = this.audio.audioService.getPlaylist();
      // An empty or missing service playlist is filled from the activity's. Otherwise, when
      // isSamePlaylist agrees, the service's playlist replaces the local one and the adapter is
      // pointed at it.
      if (playlist == null || playlist.size() == 0) {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.refresh();
        audioService = this.audio.audioService;
        audioService.setPlayerType(this.audio.playerType);
      } else if (this.audio.playlist.isSamePlaylist(playlist)) {
        this.audio.playlist = playlist;
        this.audio.audioService.refresh();
        audioService = this.audio.audioService;
        audioService.setPlayerType(this.audio.playerType);
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
        if (playlistAdapter != null)
          playlistAdapter.setPlaylist(playlist); 
      } 
      // pendingPlaylistSync asks for playback from index 0 once the service is ready, and is
      // cleared right after so it fires once. It also runs when neither playlist branch applied.
      if (this.audio.pendingPlaylistSync) {
        this.audio.playTrack(0);
        this.audio.pendingPlaylistSync = false;
      } 
    } 
    // Indicators are refreshed on every connect, whether or not a playlist was synced.
    this.audio.updateShuffleIndicator(this.audio.getShuffleMode());
    this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.audio.serviceBound = false;
  }
}
