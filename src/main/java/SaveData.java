import javax.microedition.rms.RecordStore;

/**
 * 存档存储：config.txt 的 rmsName 指定的记录仓库。
 */
public final class SaveData {
    // whether the save store opens on this phone (it is made when absent)
    public static boolean storeOpens() {
        try {
            // The store is closed straight away. Only whether opening it throws is used.
            RecordStore.openRecordStore(Config.rmsNames[0], true).closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
