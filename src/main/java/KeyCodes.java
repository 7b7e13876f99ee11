/**
 * 手机按键码。默认是 MicroEmulator 的键值，Config.loadConfig 按 /bin/keyset.txt 覆盖。
 * toKey 把按键码换成游戏比较的值：1 上, 6 下, 2 左, 5 右, 8 确定, 软键原值, 数字 '0'-'9', 42 *, 35 #。
 */
public final class KeyCodes {
    /**
     * Public and not final, so these codes can be replaced at run time; compare against the
     * fields, not fixed numbers.
     */
    public static byte keyUp = -1;
    public static byte keyDown = -2;
    public static byte keyLeft = -3;
    public static byte keyRight = -4;
    public static byte keyFire = -5;
    public static byte keySoftLeft = -6;
    public static byte keySoftRight = -7;
    public static byte keyStar = 42;
    public static byte keyHash = 35;
    /**
     * Row d lists every key code that stands for digit d; a row may hold several codes or be null.
     */
    public static byte[][] keyTable = {{48}, {49}, {50}, {51}, {52}, {53}, {54}, {55}, {56}, {57}};

    /**
     * Fixed keys are checked first, so a code equal to both keyFire and a digit code gives 8.
     * Example: code 52 matches keyTable[4] and returns '0' + 4, which is 52 again. Unknown codes,
     * soft keys included, come back unchanged.
     */
    public static int toKey(int code) {
        if (code == keyUp) {
            return 1;
        }
        if (code == keyDown) {
            return 6;
        }
        if (code == keyLeft) {
            return 2;
        }
        if (code == keyRight) {
            return 5;
        }
        if (code == keyFire) {
            return 8;
        }
        if (code == keyStar) {
            return 42;
        }
        if (code == keyHash) {
            return 35;
        }
        for (int d = 0; d < keyTable.length; d++) {
            for (int i = 0; keyTable[d] != null && i < keyTable[d].length; i++) {
                if (keyTable[d][i] == code) {
                    return '0' + d;
                }
            }
        }
        return code;
    }
}
