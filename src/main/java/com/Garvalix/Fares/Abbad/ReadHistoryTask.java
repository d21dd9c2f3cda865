/*
 * Parses the history file written by PersistHistoryTask with a pull parser, building an
 * ActivityWeight from the activity, time and weight attributes of each historical-record start
 * tag. The model's records are swapped for the parsed list only after the whole file parses, under
 * the model's lock. Trimming and re-sorting are then posted to the model's handler.
 */
package com.Garvalix.Fares.Abbad;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a chooser model's history file, replaces its records and re-ranks them on the model's
 * handler. A missing file leaves the records as they are.
 */
final class ReadHistoryTask implements Runnable {

    final IntentChooserModel owner;

    ReadHistoryTask(IntentChooserModel owner, byte unused) {
        this.owner = owner;
    }

    @Override
    public void run() {
        List<ActivityWeight> records = new ArrayList<>();
        try (FileInputStream in = owner.context.openFileInput(owner.fileName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                    // A missing or non-numeric time or weight throws a RuntimeException, which the
                    // catch below treats like a malformed file.
                    records.add(new ActivityWeight(parser.getAttributeValue(null, "activity"),
                            Long.parseLong(parser.getAttributeValue(null, "time")),
                            Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                }
            }
        } catch (FileNotFoundException e) {
            // No file means nothing was saved yet, so nothing is logged and the current records
            // are kept.
            return;
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            e.printStackTrace();
            // Any error discards everything parsed so far, so the records are never replaced by a
            // partial list.
            return;
        }
        // Clearing and refilling within one hold of the lock means no other thread sees the list
        // empty in between.
        synchronized (owner.lock) {
            owner.historicalRecords.clear();
            owner.historicalRecords.addAll(records);
        }
        owner.handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (owner.lock) {
                    // trimHistory edits the shared list and so takes the lock.
                    owner.trimHistory();
                }
                owner.sortActivities();
            }
        });
    }
}
