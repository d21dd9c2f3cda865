package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import com.sun.net.httpserver.HttpServer;
import java.net.BindException;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio86971Test {

  @Test
  public void opensFromDashboardExpandsAndPlaysARow() throws Exception {
    HttpServer server = null;
    try { // the station.m3u of the resource arrays; the stream server may already serve it
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
      server.createContext("/", x -> {
        x.sendResponseHeaders(200, 0);
        x.getResponseBody().write("#EXTM3U\n#EXTINF:-1,Radio\nstream\n".getBytes());
        x.close();
      });
      server.start();
    } catch (BindException e) {
      server = null;
    }
    try {
      ScreenHost host = new ScreenHost();
      Audio86971 screen = host.open(Audio86971.class);
      ListView list = screen.getListView();
      assertEquals("Test tone", screen.playlist.getItem(0).getTitle());
      list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
      host.settle();
      assertEquals(PlayerState.Playing, screen.audioService.getState());
      assertEquals("Test tone", screen.audioService.getCurrentItem().getTitle());
    } finally {
      if (server != null) server.stop(0);
    }
  }
}
