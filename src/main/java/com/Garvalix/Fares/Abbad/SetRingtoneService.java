/*
 * Handles each request on the IntentService worker thread. It opens the track as an asset, file or
 * URL, builds a MediaStore audio row flagged for the chosen sound type, and streams the bytes into
 * that row's file. It then makes the row the system default for the type. From Android 10 on, the
 * row is inserted and written through its content stream; earlier, a file in the public folder is
 * written directly and its path is stored in the row. Any IOException turns the reply into ERROR.
 */
package com.Garvalix.Fares.Abbad;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification or alarm sound. The track (AUDIO_ITEM: an asset
 * under AUDIO_FOLDER, a local file or a URL to download) is copied to the public folder for
 * RINGTONE_TYPE, entered in MediaStore as that kind of sound and set as the default through
 * RingtoneManager. Replies with the RINGTONE_SET or ERROR broadcast.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Every extra name and reply action is this prefix plus a short name, for example PREFIX +
     * "ERROR".
     */
    private static final String PREFIX = "com.Garvalix.Fares.Abbad.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type defaults to ringtone. Any value other than notification or alarm also
        // picks the ringtones folder, but that value is still passed to RingtoneManager.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = "RINGTONE_SET";

        try {
            String folderName = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
            // The copied file is named after the last URI path segment, and its extension drives
            // the guessed MIME type; for example, a URL ending in /call.mp3 gives the name
            // call.mp3.
            String name = Uri.parse(item.getUri()).getLastPathSegment();
            // The source stream opens before any row is inserted, so a missing source fails
            // without touching MediaStore.
            InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri())
                    : item.getUri().startsWith("/") ? new FileInputStream(item.getUri()) : new URL(item.getUri()).openStream();
            ContentValues values = new ContentValues();
            Uri row;
            OutputStream out;

            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
            // Exactly one of the three flags is true when the type is one of the three
            // RingtoneManager constants.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            try {
                // From Android 10 on, MediaStore places the file in the public folder itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, folderName);
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                    row = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    out = getContentResolver().openOutputStream(row);
                } else {
                    File to = new File(Environment.getExternalStoragePublicDirectory(folderName), name);

                    // Creates the public folder if it is absent, since FileOutputStream does not
                    // create parent directories.
                    to.getParentFile().mkdirs();
                    values.put(MediaStore.MediaColumns.DATA, to.getAbsolutePath());
                    row = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    out = new FileOutputStream(to);
                }
                byte[] buffer = new byte[8192];

                try {
                    try {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        // Closing in finally releases the output even when the copy fails, before
                        // the row is deleted.
                        out.close();
                    }
                } catch (IOException e) {
                    // A failed copy deletes the inserted row so no half-written sound stays
                    // listed; rethrowing leads to the ERROR reply.
                    getContentResolver().delete(row, null, null);
                    throw e;
                }
            } finally {
                // Once opened, the source stream is closed on every path, including a failed
                // insert or copy.
                in.close();
            }
            // Reached only after a complete copy, so the default never points at a partial file.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, row);
        } catch (IOException e) {
            result = "ERROR";
        }
        Intent reply = new Intent(PREFIX + result);

        // A receiver's intent filter must declare the DEFAULT category to match this broadcast.
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(reply);
    }
}
