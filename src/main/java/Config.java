/**
 * Loads game settings from two text resources into static fields that the rest of the program
 * reads directly. loadConfig reads /bin/config.txt through TextUtil to set image, music and debug
 * flags, the device model and the screen size. It then derives screenType from that size,
 * optionally overrides fps, and turns on swapSoftKeys for a fixed list of model names. Next it
 * reads /bin/keyset.txt and replaces a KeyCodes entry only where the file gives a non-zero value,
 * so the KeyCodes defaults survive for any key the file leaves out. loadConfig runs after the
 * GameCanvas constructor in Main.initGame, so that constructor computes its frame interval from
 * the default fps of 30.
 */
public final class Config {

    public static boolean cutMapImg;
    public static boolean cutSpLibImg;
    public static boolean cutImg;
    public static boolean allowMusic;
    public static boolean playMusicEnabled = false;
    public static boolean notUseMusicClose;
    public static boolean allowDebug;
    public static boolean debug;
    public static String model;
    public static short[] screenSize;
    public static String rmsNames[];
    public static String crackKeys[];

    public Config() {
    }

    public static void loadConfig() {
        String s = TextUtil.readText("/bin/config.txt");
        cutMapImg = TextUtil.getBool(s, "cutMapImg");
        cutSpLibImg = TextUtil.getBool(s, "cutSpLibImg");
        cutImg = TextUtil.getBool(s, "cutImg");
        allowMusic = TextUtil.getBool(s, "allowMusic");
        // The value read here does not last, because the allowMusic branch below always sets
        // playMusicEnabled equal to allowMusic.
        playMusicEnabled = TextUtil.getBool(s, "playMusic");
        TextUtil.getByte(s, "musicVolumn");
        notUseMusicClose = TextUtil.getBool(s, "notUseMusicClose");
        TextUtil.getBool(s, "useTouchScreen");
        allowDebug = TextUtil.getBool(s, "alowDebug");
        debug = TextUtil.getBool(s, "debug");
        model = TextUtil.getString(s, "model");
        screenSize = TextUtil.getShortArray(s, "screenSize");
        // Must follow the screenSize assignment, because computeScreenType reads screenSize.
        computeScreenType();
        TextUtil.getByte(s, "rmsCount");
        rmsNames = TextUtil.getStringArray(s, "rmsName");
        TextUtil.getString(s, "modelNo");
        crackKeys = TextUtil.getStringArray(s, "crack");
        // Only a positive byte replaces the default of 30, so a missing entry or a value of 0
        // keeps the default.
        byte fpsNum = TextUtil.getByte(s, "fps");
        if (fpsNum > 0) {
            fps = fpsNum;
        }
        // model can be null when the entry is absent, so it is checked before any equals call.
        if (model != null) {
            if (model.equals("L6") || model.equals("L7") || model.equals("E2") || model.equals("E680") || model.equals("V8") || model.equals("K1")) {
                swapSoftKeys = true;
            }
        }
        if (Config.allowMusic) {
            playMusicEnabled = true;
        } else {
            playMusicEnabled = false;
        }
        String s1 = TextUtil.readText("/bin/keyset.txt");
        // Every named key lookup below follows the same rule: a result of 0 counts as not
        // configured and keeps the existing KeyCodes value.
        byte keyTemp = TextUtil.getByte(s1, "\u4E0A");
        if (keyTemp != 0) {
            KeyCodes.keyUp = keyTemp;
        }
        keyTemp = TextUtil.getByte(s1, "\u4E0B");
        if (keyTemp != 0) {
            KeyCodes.keyDown = keyTemp;
        }
        keyTemp = TextUtil.getByte(s1, "\u5DE6");
        if (keyTemp != 0) {
            KeyCodes.keyLeft = keyTemp;
        }
        keyTemp = TextUtil.getByte(s1, "\u53F3");
        if (keyTemp != 0) {
            KeyCodes.keyRight = keyTemp;
        }
        keyTemp = TextUtil.getByte(s1, "\u786E\u5B9A");
        if (keyTemp != 0) {
            KeyCodes.keyFire = keyTemp;
        }
        keyTemp = TextUtil.getByte(s1, "\u5DE6\u8F6F");
        if (keyTemp != 0) {
            KeyCodes.keySoftLeft = keyTemp;
        }
        keyTemp = TextUtil.getByte(s1, "\u53F3\u8F6F");
        if (keyTemp != 0) {
            KeyCodes.keySoftRight = keyTemp;
        }
        // Rows between "number:" and "end" are split on "=". Row k replaces KeyCodes.keyTable[k],
        // and a null row keeps that slot's default.
        byte keyRows[][] = TextUtil.parseByteTable(s1, "number:", "end", "=");
        for (int k = 0; keyRows != null && k < keyRows.length; k++) {
            if (keyRows[k] != null) {
                KeyCodes.keyTable[k] = keyRows[k];
            }
        }
        keyTemp = TextUtil.getByte(s1, "\u661F\u53F7");
        if (keyTemp != 0) {
            KeyCodes.keyStar = keyTemp;
        }
        keyTemp = TextUtil.getByte(s1, "\u4E95\u53F7");
        if (keyTemp != 0) {
            KeyCodes.keyHash = keyTemp;
        }
    }

    /**
     * Maps known width and height pairs to codes 0 to 9. For example 176 by 208 gives 4 and 128 by
     * 160 gives 7. A null size or 240 by 320 gives 0, and any other size leaves screenType
     * unchanged.
     */
    private static void computeScreenType() {
        if (screenSize == null || screenSize[0] == 240 && screenSize[1] == 320) {
            screenType = 0;
            return;
        }
        if (screenSize[0] == 320 && screenSize[1] == 240) {
            screenType = 1;
            return;
        }
        if (screenSize[0] == 208 && screenSize[1] == 208) {
            screenType = 2;
            return;
        }
        if (screenSize[0] == 176 && screenSize[1] == 220) {
            screenType = 3;
            return;
        }
        if (screenSize[0] == 176 && screenSize[1] == 208) {
            screenType = 4;
            return;
        }
        if (screenSize[0] == 176 && screenSize[1] == 205) {
            screenType = 5;
            return;
        }
        if (screenSize[0] == 176 && screenSize[1] == 204) {
            screenType = 6;
            return;
        }
        if (screenSize[0] == 128 && screenSize[1] == 160) {
            screenType = 7;
            return;
        }
        if (screenSize[0] == 128 && screenSize[1] == 149) {
            screenType = 8;
            return;
        }
        if (screenSize[0] == 128 && screenSize[1] == 128) {
            screenType = 9;
            return;
        }
    }

    static {
        String spDirs[] =
                {
                    "map", "bin", "gf", "av"
                };
        String spFiles[] =
                {
                    "/map/map.pak", "/bin/bin.pak", "/gf/gf.pak", "/av/av.pak"
                };
    }

    public static boolean freeCamera = false;
    public static byte defaultSize = 8;

    public static byte screenType = 0;
    public static boolean swapSoftKeys;
    public static boolean useFrameLimit;
    /**
     * Target frames per second. GameCanvas turns it into a frame interval of 1000 / fps ms, so 30
     * gives 33 ms.
     */
    public static byte fps = 30;
    public static byte scrollBarStyle = 0;
}
