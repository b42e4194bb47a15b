import javax.microedition.rms.RecordStore;

public class SaveStore {

    /**
     * The record's bytes, or null when the store or the record does not exist yet.
     */
    public byte[] read(String store, int id) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(store, false);
            try {
                return recordStore.getRecord(id);
            } finally {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens or creates the store, adds empty records until id exists, and sets it.
     */
    public void write(String store, int id, byte[] data) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(store, true);
            try {
                while (recordStore.getNextRecordID() <= id) {
                    recordStore.addRecord(null, 0, 0);
                }
                recordStore.setRecord(id, data, 0, data.length);
            } finally {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("save err:").append(id).toString());
        }
    }
}
