/*
 * Keeps strings in a MIDP record store, one record per string; open must run first to set the
 * store that append, readAll and close use. Errors from the record-store calls are printed, not
 * rethrown.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStoreWrapper {

    private RecordStore store;

    public final void open(final String a_storeName) {
        try {
            this.store = RecordStore.openRecordStore(a_storeName, true);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public final void close() {
        try {
            this.store.closeRecordStore();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public final void append(final String a_record) {
        final byte[] b = a_record.getBytes();
        try {
            this.store.addRecord(b, 0, b.length);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public final Vector readAll() {
        final Vector all = new Vector();
        try {
            byte[] b = new byte[20];

            for (int i = 1; i <= this.store.getNumRecords(); i++) {
                // The buffer starts at 20 bytes and grows only for a larger record, so one array
                // is reused; len then trims leftover bytes, e.g. a 5-byte record read after a
                // 30-byte one decodes only its 5 bytes.
                if (this.store.getRecordSize(i) > b.length) {
                    b = new byte[this.store.getRecordSize(i)];
                }
                final int len = this.store.getRecord(i, b, 0);
                all.addElement(new String(b, 0, len));
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        return all;
    }
}
