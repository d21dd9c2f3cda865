/*
 * Copies the chooser model's history records while holding the model's lock, then serializes the
 * copy as UTF-8 XML into the model's private file. Each record becomes one historical-record
 * element carrying its flattened component name, time and weight. These element and attribute
 * names are the ones ReadHistoryTask parses, so changing one side breaks the other.
 */
package com.Garvalix.Fares.Abbad;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a chooser model's history records to its file in the format ReadHistoryTask reads.
 */
final class PersistHistoryTask implements Runnable {

    private final IntentChooserModel owner;

    PersistHistoryTask(IntentChooserModel owner, byte unused) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Copying under the lock lets the slow file write run without holding it; records changed
        // meanwhile reach the file only on a later run.
        List<ActivityWeight> records;
        synchronized (owner.lock) {
            records = new ArrayList<>(owner.historicalRecords);
        }
        // MODE_PRIVATE truncates the file, so each run replaces the whole history rather than
        // appending to it.
        try (FileOutputStream out = owner.context.openFileOutput(owner.fileName, Context.MODE_PRIVATE)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "historical-records");
            for (ActivityWeight record : records) {
                serializer.startTag(null, "historical-record");
                serializer.attribute(null, "activity", record.component.flattenToString());
                serializer.attribute(null, "time", String.valueOf(record.time));
                serializer.attribute(null, "weight", String.valueOf(record.weight));
                serializer.endTag(null, "historical-record");
            }
            serializer.endTag(null, "historical-records");
            serializer.endDocument();
        } catch (IOException e) {
            // A write error is only printed; a partly written file then fails to parse in
            // ReadHistoryTask, which keeps the records it has.
            e.printStackTrace();
        }
    }
}
