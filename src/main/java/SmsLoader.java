/**
 * 短信计费配置 /bin/sms.txt 的读取。游戏里没有任何付费点读取它。
 */
public final class SmsLoader {
    /**
     * Holds the whole file text, or null when the file is missing.
     */
    public static String config;

    public static void load(String path) {
        config = TextUtil.readText(path);
    }
}
