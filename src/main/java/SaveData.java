/** Placeholder: the start-up issue fills this class (the save storage check). */
public final class SaveData {
    public static boolean hasSave() {
        return false;
    }
}
