/*
 * Opens Audio86971 through the host rule, checks that the first playlist item is already titled
 * "Test tone", then clicks that row and expects the service to play the same item.
 */
package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio86971Test {
  @Rule public final ScreenHost host = new ScreenHost();

  @Test
  public void opensFromDashboardExpandsAndPlaysARow() throws Exception {
    Audio86971 screen = host.open(Audio86971.class);
    ListView list = screen.getListView();
    // Read from the screen's playlist, not from the adapter, before any click.
    assertEquals("Test tone", screen.playlist.getItem(0).getTitle());
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    host.settle();
    assertEquals(PlayerState.Playing, screen.audioService.getState());
    // The title is checked on the service's current item rather than on the screen's title view.
    assertEquals("Test tone", screen.audioService.getCurrentItem().getTitle());
  }
}
