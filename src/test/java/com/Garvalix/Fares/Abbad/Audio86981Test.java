/*
 * Like the other single-row checks, but before clicking it also reads Audio86981_PlaylistManager's
 * stored status through readStatus and requires SAVED. The first row must then play, with "Test
 * tone" shown in track_title.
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
public class Audio86981Test {
  @Rule public final ScreenHost host = new ScreenHost();

  /** The list comes from the PlaylistManager (its M3U entry expanded); the asset row plays. */
  @Test
  public void opensFromDashboardAndPlaysRow() throws Exception {
    Audio86981 screen = host.open(Audio86981.class);
    ListView list = screen.getListView();
    // This check runs right after opening, so the status must be stored during screen setup.
    assertEquals(PlaylistStatus.SAVED, Audio86981_PlaylistManager.readStatus(screen));
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    host.settle();
    // The running service is fetched from the host by class name.
    AudioService service = (AudioService) host.service(AudioService.class.getName());
    assertEquals(PlayerState.Playing, service.getState());
    assertEquals("Test tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
  }
}
