/*
 * Opens Audio86983 through the host rule, requires five rows in the list, clicks the first and
 * expects the screen's audioService to play with "Test tone" as the shown title.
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
public class Audio86983Test {
  @Rule public final ScreenHost host = new ScreenHost();

  @Test
  public void expandsItsPlaylistAndPlaysARow() throws Exception {
    Audio86983 screen = host.open(Audio86983.class);
    ListView list = screen.getListView();
    // The count is checked right after opening, so the list already holds all five rows.
    assertEquals(5, list.getAdapter().getCount());
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    host.settle();
    assertEquals(PlayerState.Playing, screen.audioService.getState());
    assertEquals("Test tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
  }
}
