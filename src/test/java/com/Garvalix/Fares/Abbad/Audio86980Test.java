/*
 * Opens Audio86980 through the host rule, clicks the first row and expects the AudioService looked
 * up by class name to be playing, with "Test tone" shown as the screen's track title.
 */
package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio86980Test {
  @Rule public final ScreenHost host = new ScreenHost();

  @Test
  public void opensFromDashboardAndPlaysRow() throws Exception {
    Audio86980 screen = host.open(Audio86980.class);
    ListView list = screen.getListView();
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    // Lets the service intent and posted callbacks run so playback can reach Playing.
    host.settle();
    AudioService service = (AudioService) host.service(AudioService.class.getName());
    assertEquals(PlayerState.Playing, service.getState());
    assertEquals("Test tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
  }
}
