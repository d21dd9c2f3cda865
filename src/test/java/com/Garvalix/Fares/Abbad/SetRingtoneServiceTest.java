/*
 * Runs SetRingtoneService on the test thread with an intent carrying an asset audio item, an asset
 * folder and the ringtone type, then judges the outcome by the last broadcast it sent. The success
 * test follows the default ringtone URI into the media store and checks the row's flags. It also
 * checks that the copied file sits in a Ringtones folder and has the same length as the asset. The
 * failure test names a folder that holds no such asset and expects the error action.
 */
package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Prefix shared by the service's extra keys and its broadcast actions; both the extras and the
     * expected actions are built by appending a name to it.
     */
    private static final String P = "com.Garvalix.Fares.Abbad.SetRingtoneService.";
    private static final String FOLDER = "Audio86961/playlist_515310_530702_86961";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * create() followed by handleIntent() does the IntentService work synchronously, so every
     * broadcast is already recorded when this returns.
     */
    private String run(String folder) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(P + "AUDIO_ITEM", new AudioItem("tone.mp3", "Tone", "", TrackType.ASSET))
                .putExtra(P + "AUDIO_FOLDER", folder)
                .putExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast decides the result; if the service sent none, the index is -1
        // and get throws, failing the test.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void assetBecomesDefaultRingtone() throws Exception {
        assertEquals(P + "RINGTONE_SET", run(FOLDER));
        // Querying the URI that is now the default proves the service inserted a media store row
        // and registered it.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        Cursor row = app.getContentResolver().query(uri, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_RINGTONE)));
        // The tone must be flagged for ringtone use only, not as an alarm.
        assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_ALARM)));
        File copy = new File(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
        assertTrue(copy.getParent().endsWith("/Ringtones"));
        // Equal lengths show the whole asset was copied, not a truncated part.
        assertEquals(app.getAssets().openFd(FOLDER + "/tone.mp3").getLength(), copy.length());
    }

    @Test
    public void missingAssetBroadcastsError() {
        // The folder holds no tone.mp3, so opening the asset fails and the service must report it.
        assertEquals(P + "ERROR", run("missing"));
    }
}
