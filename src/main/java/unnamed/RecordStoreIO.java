/*
 * Serializes values into a byte buffer and stores it as one record store record, and reads a
 * record back as a stream. Writing is beginWrite, then write calls, then saveRecord; reading is
 * openRecord, then read calls in the same type order they were written, then endRead. There is one
 * static write buffer and one static read stream, so only one save and one load can be in progress
 * at a time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class RecordStoreIO {
    private static ByteArrayOutputStream outBuffer;
    private static DataOutputStream outStream;
    private static ByteArrayInputStream inBuffer;
    private static DataInputStream inStream;

    public static void beginWrite() {
        outBuffer = new ByteArrayOutputStream();
        outStream = new DataOutputStream(outBuffer);
    }

    public static void saveRecord(String storeName, int recordId) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            byte[] payload = outBuffer.toByteArray();
            // -1 appends a new record, and the printed id is the one the store returns; any other
            // id is zero-based and shifted by one, because record store ids start at 1.
            if (recordId == -1) {
                recordId = store.addRecord(payload, 0, payload.length);
            } else {
                store.setRecord(recordId + 1, payload, 0, payload.length);
            }
            System.out.println(new StringBuffer().append("存档id:").append(recordId).toString());
            store.closeRecordStore();
            // The buffers are closed only on success, so a failed save leaves the written data in
            // place until beginWrite runs again.
            outBuffer.close();
            outStream.close();
        } catch (Throwable thrown) {
            // Any failure is rethrown unchecked, with no rollback, once the store is closed.
            close(store);
            throw sneakyThrow(thrown);
        }
    }

    public static void writeBoolean(boolean val) throws IOException {
        outStream.writeBoolean(val);
    }

    public static void writeInt(int val) throws IOException {
        outStream.writeInt(val);
    }

    public static void writeBooleans(boolean[] arr) throws IOException {
        for (int i = 0; i < arr.length; ++i) {
            outStream.writeBoolean(arr[i]);
        }
    }

    public static void writeInts(int[] arr) throws IOException {
        for (int i = 0; i < arr.length; ++i) {
            outStream.writeInt(arr[i]);
        }
    }

    public static boolean openRecord(String storeName, int recordId) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // On an empty store the streams are cleared and false is returned, so the caller must
            // not read.
            if (store.getNumRecords() > 0) {
                int recordSize = store.getSize();
                int count = store.getNumRecords();
                // The buffer length is the store's getSize divided by its record count; 400 bytes
                // across 4 records gives 100 bytes for the record read here.
                byte[] buf = new byte[recordSize / count];
                // recordId is zero-based like in saveRecord, so 0 reads record 1.
                store.getRecord(recordId + 1, buf, 0);
                store.closeRecordStore();
                inBuffer = new ByteArrayInputStream(buf);
                inStream = new DataInputStream(inBuffer);
                return true;
            }
            store.closeRecordStore();
            inBuffer = null;
            inStream = null;
            return false;
        } catch (Throwable thrown) {
            close(store);
            throw sneakyThrow(thrown);
        }
    }

    /** Closes a store that a failed call left open. */
    private static void close(RecordStore store) {
        try {
            if (store != null) store.closeRecordStore();
        } catch (Throwable ignored) {
        }
    }

    public static void endRead() throws IOException {
        inBuffer.close();
        inStream.close();
    }

    public static boolean readBoolean() throws IOException {
        return inStream.readBoolean();
    }

    public static int readInt() throws IOException {
        return inStream.readInt();
    }

    /**
     * count must match the number of booleans written at this point, or the following reads shift.
     */
    public static boolean[] readBooleans(int count) throws IOException {
        boolean[] arr = new boolean[count];
        for (int i = 0; i < count; ++i) {
            arr[i] = inStream.readBoolean();
        }
        return arr;
    }

    public static int[] readInts(int count) throws IOException {
        int[] arr = new int[count];
        for (int i = 0; i < count; ++i) {
            arr[i] = inStream.readInt();
        }
        return arr;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
