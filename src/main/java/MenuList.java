import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * A list of up to twelve strings kept in a record store, so that it outlives a restart.
 */
public final class MenuList {

    /**
     * Only the first twelve records are read back. add does not check this limit, so any records
     * beyond it are stored but never returned.
     */
    private static final int MAX_ITEMS = 12;

    private final String storeName;
    /** Number of items found by the last getItems. */
    public int count;

    public MenuList(String storeName) {
        this.storeName = storeName;
        this.count = 0;
    }

    /** Returns the stored strings in the order added, null after the last; sets count. */
    public final String[] getItems() {
        // The array always has twelve slots; callers must stop at count or at the first null.
        String[] items = new String[MAX_ITEMS];
        count = 0;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            try {
                // Record ids grow as records are added; clear removes the store, so they start
                // again at 1.
                for (int id = 1; id < store.getNextRecordID() && count < MAX_ITEMS; id++) {
                    try {
                        byte[] data = store.getRecord(id);
                        items[count++] = new String(data, 0, data.length, "UTF-8");
                    } catch (InvalidRecordIDException e) {
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("Can`t read " + storeName + ": " + e.toString());
        }
        return items;
    }

    /** Removes every item. */
    public final void clear() {
        try {
            // A store that does not exist yet counts as already cleared.
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
            System.out.println("Can`t clear " + storeName + ": " + e.toString());
        }
    }

    /** Adds an item after the others. */
    public final void add(String item) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            try {
                // UTF-8 here matches the decoding in getItems.
                byte[] data = item.getBytes("UTF-8");
                store.addRecord(data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("Can`t write " + storeName + ": " + e.toString());
        }
    }
}
