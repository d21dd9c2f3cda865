package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.ListView;
import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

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

  /**
   * Info on the asset row, then a restart (as after a rotation): the screen made from the saved
   * state prepares the info dialog again, as a device does, while the manager still reloads the list.
   */
  @Test
  public void assetInfoSurvivesARestartWhileTheListLoads() throws Exception {
    Audio86977 screen = host.open(Audio86977.class);
    RoboMenuItem info = new RoboMenuItem(0);
    info.setGroupId(6);
    screen.onContextItemSelected(info);
    Bundle saved = new Bundle();
    InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, saved);
    Audio86977 restarted = Robolectric.buildActivity(Audio86977.class, screen.getIntent()).setup(saved).get();
    restarted.showDialog(3);
    host.settle();
    assertEquals("Test tone", restarted.trackInfoTitle);
  }
}
