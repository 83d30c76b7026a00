import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Keeps one record store open at a time and stores each record as a string. Errors are printed
 * and leave the store as it was.
 */
public class RecordStoreUtil {

    private RecordStore store;

    /**
     * Opens the named store, creating it when missing.
     */
    public void open(String name) {
        try {
            // true creates a missing store; on failure the field keeps its earlier value, possibly
            // null.
            this.store = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            if (this.store != null) {
                this.store.closeRecordStore();
                // Cleared so that a second close does nothing.
                this.store = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addRecord(String value) {
        try {
            // UTF-8 is used both ways, so readRecords gives back the same string.
            byte[] data = value.getBytes("UTF-8");
            // With no store open this throws; the error is only printed and nothing is added.
            this.store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the records' strings in the order they were added; empty when there are none.
     */
    public Vector readRecords() {
        Vector records = new Vector();
        try {
            // Whole stores are deleted, never single records, so the ids run from 1 without gaps.
            for (int id = 1; id < this.store.getNextRecordID(); id++) {
                records.addElement(new String(this.store.getRecord(id), "UTF-8"));
            }
        } catch (Exception e) {
            // A failing record ends the read; the records read so far are still returned.
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Deletes the named store with all its records; a missing store is left alone.
     */
    public static void deleteStore(String name) {
        try {
            // Throws for a missing or still open store; either way nothing is reported.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }
}
