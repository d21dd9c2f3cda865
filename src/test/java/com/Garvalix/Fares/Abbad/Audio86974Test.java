/*
 * Opens Audio86974 through the host rule, clicks its first row and expects the screen's
 * audioService to be playing with a current item titled "Test tone".
 */
package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio86974Test {
  @Rule public final ScreenHost host = new ScreenHost();


  @Test
  public void opensFromDashboardAndPlaysARow() throws Exception {
    Audio86974 screen = host.open(Audio86974.class);
    ListView list = screen.getListView();
    // The row view comes from the adapter's getView, so the click carries a real row.
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    host.settle();
    assertEquals(PlayerState.Playing, screen.audioService.getState());
    assertEquals("Test tone", screen.audioService.getCurrentItem().getTitle());
  }
}
