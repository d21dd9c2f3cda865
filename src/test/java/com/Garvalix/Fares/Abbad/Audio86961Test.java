/*
 * Opens Audio86961 through the host rule, checks that the fourth row is a live stream, clicks the
 * first row and expects the AudioService to be playing with "Test tone" shown as the title.
 */
package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio86961Test {
  @Rule public final ScreenHost host = new ScreenHost();

  @Test
  public void rowTappedOnTheScreenOpenedFromTheDashboardPlays() throws Exception {
    Audio86961 screen = host.open(Audio86961.class);
    assertTrue(((AudioItem) screen.getListAdapter().getItem(3)).getType().isLiveStream()); // expanded M3U
    // With a null view, the click is made on position 0 only by index.
    screen.getListView().performItemClick(null, 0, 0);
    // Lets the started service and the posted work finish before the state is read.
    host.settle();
    assertEquals(PlayerState.Playing, ((AudioService) host.service(AudioService.class.getName())).getState());
    assertEquals("Test tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
  }
}
