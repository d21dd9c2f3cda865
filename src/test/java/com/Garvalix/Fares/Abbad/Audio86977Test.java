package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio86977Test {
  @Rule public final ScreenHost host = new ScreenHost();

  /** The list comes from the PlaylistManager: its M3U entry expands into the served tracks. */
  @Test
  public void expandedRowFromTheDashboardPlays() throws Exception {
    Audio86977 screen = host.open(Audio86977.class);
    ListView list = screen.getListView();
    int last = list.getAdapter().getCount() - 1;
    assertEquals(PlaylistStatus.SAVED, Audio86977_PlaylistManager.readStatus(screen));
    list.performItemClick(list.getAdapter().getView(last, null, list), last, 0);
    host.settle();
    AudioService service = (AudioService) host.service(AudioService.class.getName());
    assertEquals(PlayerState.Playing, service.getState());
    assertEquals("http://localhost:8000/tone.mp3", service.getCurrentItem().getUri());
  }
}
