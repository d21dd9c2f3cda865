/*
 * Unit tests for Playlist stepping under each RepeatMode and ShuffleMode, for AudioItem through a
 * Parcel, and for PlaylistAdapter rows. list builds n FILE items named t0.mp3, t1.mp3 and so on,
 * with a blank title for item 0. next moves once and checks the resulting current index.
 */
package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.os.Parcel;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    static Playlist list(int n, RepeatMode repeat) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        // Item 0 gets a single-space title so the adapter test can show a blank title falling back
        // to the URI.
        for (int i = 0; i < n; i++) items.add(new AudioItem("t" + i + ".mp3", i == 0 ? " " : "Track " + i, "d", TrackType.FILE));
        Playlist p = new Playlist("id", "title", null, items);
        p.setRepeatMode(repeat);
        return p;
    }

    static void next(Playlist p, TrackAdvance a, int expected) {
        p.moveToNext(a);
        assertEquals(expected, p.getCurrentIndex());
    }

    @Test
    public void sequentialRepeatOff() {
        Playlist p = list(3, RepeatMode.OFF);
        // On a new playlist the first Next gives index 0.
        next(p, TrackAdvance.MANUAL, 0);
        next(p, TrackAdvance.AUTOMATIC, 1);
        next(p, TrackAdvance.MANUAL, 2);
        next(p, TrackAdvance.MANUAL, 2);    // the user's Next stays on the last track
        p.moveToPrevious();
        assertEquals(1, p.getCurrentIndex());
        p.setCurrentIndex(0);
        // Under OFF, Previous on the first track stays at 0.
        p.moveToPrevious();
        assertEquals(0, p.getCurrentIndex());
        p.setCurrentIndex(2);
        // -1 means no current track.
        next(p, TrackAdvance.AUTOMATIC, -1); // the end of the last track ends the list
    }

    @Test
    public void sequentialRepeatOneAndAll() {
        Playlist one = list(3, RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
        // ONE_TRACK repeats only on an automatic advance; a manual Next still moves on.
        next(one, TrackAdvance.AUTOMATIC, 1);
        next(one, TrackAdvance.MANUAL, 2);
        Playlist all = list(3, RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(2);
        // ALL_TRACKS wraps an automatic advance from 2 to 0, and Previous from 0 back to 2.
        next(all, TrackAdvance.AUTOMATIC, 0);
        all.moveToPrevious();
        assertEquals(2, all.getCurrentIndex());
    }

    @Test
    public void shuffleStepsThroughItsOrderAndCopiesShareIt() {
        Playlist p = list(20, RepeatMode.ALL_TRACKS);
        p.setShuffleMode(ShuffleMode.SHUFFLE);
        p.shuffle();
        Playlist copy = list(20, RepeatMode.ALL_TRACKS);
        copy.setShuffleMode(ShuffleMode.SHUFFLE);
        // A copy with the same 20 items takes over p's order and reports true; one with 19 items
        // reports false.
        assertTrue(copy.hasSameOrder(p));
        assertFalse(copy.hasSameOrder(list(19, RepeatMode.OFF)));
        Set<Integer> seen = new HashSet<Integer>();
        List<Integer> visits = new ArrayList<Integer>();
        for (int i = 0; i < 20; i++) {
            p.moveToNext(TrackAdvance.MANUAL);
            copy.moveToNext(TrackAdvance.MANUAL);
            assertEquals(p.getCurrentIndex(), copy.getCurrentIndex());
            seen.add(p.getCurrentIndex());
            visits.add(p.getCurrentIndex());
        }
        // Twenty moves visit each of the 20 indexes exactly once.
        assertEquals(20, seen.size());
        // This fails only if the shuffle left the items in ascending order.
        assertFalse(visits.equals(new ArrayList<Integer>(new java.util.TreeSet<Integer>(seen))));
        p.moveToNext(TrackAdvance.AUTOMATIC);  // ALL_TRACKS wraps to the first of the order
        assertEquals(visits.get(0).intValue(), p.getCurrentIndex());
        p.moveToPrevious();
        assertEquals(visits.get(19).intValue(), p.getCurrentIndex());
        p.moveToPrevious();
        assertEquals(visits.get(18).intValue(), p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.OFF);
        // Under OFF, the end of the last track in shuffle order ends the list, whatever its index.
        p.setCurrentIndex(visits.get(19));
        next(p, TrackAdvance.AUTOMATIC, -1);
    }

    @Test
    public void audioItemSurvivesParcel() {
        AudioItem item = new AudioItem("a.mp3", "A", "desc", TrackType.LIVE_STREAM, "Artist", null, "2001");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        parcel.setDataPosition(0);
        AudioItem back = parcel.readParcelable(AudioItem.class.getClassLoader());
        // The null album comes back null, which the concatenation renders as "null".
        assertEquals("a.mp3|A|desc|LIVE_STREAM|Artist|null|2001", back.getUri() + "|" + back.getTitle() + "|"
                + back.getDescription() + "|" + back.getType() + "|" + back.getArtist() + "|" + back.getAlbum() + "|" + back.getYear());
    }

    @Test
    public void adapterRowShowsTitleOrUriAndMarksCurrent() {
        Playlist p = list(2, RepeatMode.OFF);
        p.setCurrentIndex(1);
        p.setPlayerState(PlayerState.Playing);
        PlaylistAdapter a = new PlaylistAdapter(RuntimeEnvironment.getApplication(), p, R.layout.audio_list_row_audio86961);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        TextView blank = (TextView) a.getView(0, null, parent);
        TextView current = (TextView) a.getView(1, null, parent);
        // The blank title falls back to the URI.
        assertEquals("t0.mp3", blank.getText().toString());
        // The current row, while Playing, gets a triangle prefix and bold type.
        assertEquals("\u25B6 Track 1", current.getText().toString());
        assertEquals(Typeface.BOLD, current.getTypeface().getStyle());
        // A null typeface counts as normal style, 0.
        assertEquals(Typeface.NORMAL, blank.getTypeface() == null ? 0 : blank.getTypeface().getStyle());
    }
}
