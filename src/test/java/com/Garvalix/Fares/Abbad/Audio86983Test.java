package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.BindException;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio86983Test {
  @Test
  public void expandsItsPlaylistAndPlaysARow() throws Exception {
    // The track arrays name http://localhost:8000/station.m3u, which the PlaylistManager expands;
    // served here unless the stream server stand-in already runs there.
    HttpServer server = HttpServer.create();
    try {
      server.bind(new InetSocketAddress("127.0.0.1", 8000), 0);
      server.createContext("/station.m3u", ex -> {
        byte[] b = "#EXTM3U\n#EXTINF:-1,Radio\nhttp://localhost:8000/stream\n".getBytes();
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
      });
      server.start();
    } catch (BindException e) {
      // the stand-in serves it
    }
    try {
      ScreenHost host = new ScreenHost();
      Audio86983 screen = host.open(Audio86983.class);
      ListView list = screen.getListView();
      list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
      host.settle();
      assertEquals(PlayerState.Playing, screen.audioService.getState());
      assertEquals("Test tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    } finally {
      server.stop(0);
    }
  }
}
