import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DateUtil {
    public static short baseYear = 2009;
    public static byte baseMonth = 1;
    public static byte baseDay = 1;
    public static short year = 2009;
    public static byte month = 1;
    public static byte day = 1;
    public static Image smallDigits;
    public static Image bigDigits;
    public static byte smallDigitWidth;
    public static byte dotSize;
    public static byte bigDigitWidth;
    public static byte bigDigitHeight;
    public static Calendar calendar;
    public static long timeMillis;

    static {
        DateUtil.smallDigits = TextUtil.loadImage("/gf/datenumber_small.png");
        DateUtil.bigDigits = TextUtil.loadImage("/gf/datenumber_big.png");
        DateUtil.smallDigitWidth = 11;
        DateUtil.dotSize = 12;
        DateUtil.bigDigitWidth = 16;
        DateUtil.bigDigitHeight = 18;
        DateUtil.calendar = Calendar.getInstance();
        DateUtil.calendar.set(1, DateUtil.year);
        DateUtil.calendar.set(2, DateUtil.month - 1);
        DateUtil.calendar.set(5, DateUtil.day);
        DateUtil.calendar.set(11, 0);
        DateUtil.calendar.set(12, 0);
        DateUtil.calendar.set(13, 0);
        DateUtil.calendar.set(14, 0);
        DateUtil.timeMillis = DateUtil.calendar.getTime().getTime();
    }
    
    public static void advanceDays(final int n) {
        DateUtil.timeMillis += n * 86400000;
        DateUtil.calendar.setTime(new Date(DateUtil.timeMillis));
        DateUtil.year = (short)DateUtil.calendar.get(1);
        DateUtil.month = (byte)(DateUtil.calendar.get(2) + 1);
        DateUtil.day = (byte)DateUtil.calendar.get(5);
    }
    
    public static void setMonthDay(final int n, final int n2) {
        DateUtil.calendar.set(1, DateUtil.year);
        DateUtil.calendar.set(2, n - 1);
        DateUtil.calendar.set(5, n2);
        DateUtil.calendar.set(11, 0);
        DateUtil.calendar.set(12, 0);
        DateUtil.calendar.set(13, 0);
        DateUtil.calendar.set(14, 0);
        DateUtil.timeMillis = DateUtil.calendar.getTime().getTime();
        DateUtil.month = (byte)(DateUtil.calendar.get(2) + 1);
        DateUtil.day = (byte)DateUtil.calendar.get(5);
    }
    
    public static short getDayNumber() {
        final Calendar instance = Calendar.getInstance();
        instance.set(1, DateUtil.baseYear);
        instance.set(2, DateUtil.baseMonth - 1);
        instance.set(5, DateUtil.baseDay);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        return (short)((DateUtil.timeMillis - instance.getTime().getTime()) / 86400000L + 1L);
    }
    
    // 1 if the given date lies before the current date, -1 if after, 0 if equal
    public static int compareDate(final int n, final int n2) {
        final Calendar instance = Calendar.getInstance();
        instance.set(1, DateUtil.year);
        instance.set(2, n - 1);
        instance.set(5, n2);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        if (instance.before(DateUtil.calendar)) {
            return 1;
        }
        if (instance.after(DateUtil.calendar)) {
            return -1;
        }
        return 0;
    }
    
    public static void drawDate(final Graphics graphics, final int n, final int n2) {
        graphics.setColor(16512995);
        final int n3 = DateUtil.smallDigitWidth + ((DateUtil.day > 9)? (DateUtil.bigDigitWidth * 2) : DateUtil.bigDigitWidth) + DateUtil.smallDigitWidth + ((DateUtil.month > 9)? (DateUtil.smallDigitWidth * 2) : DateUtil.smallDigitWidth);
        graphics.fillArc(n - n3 - 6, n2, DateUtil.dotSize, DateUtil.dotSize, 0, 360);
        graphics.fillRect(n - n3, n2, n3 + 10, DateUtil.dotSize);
        graphics.drawRegion(DateUtil.smallDigits, 121, 0, DateUtil.smallDigitWidth, DateUtil.dotSize, 0, n, n2, 24);
        TextUtil.drawNumber(graphics, DateUtil.day, n - DateUtil.smallDigitWidth, n2 - 6, DateUtil.bigDigits, DateUtil.bigDigitWidth, DateUtil.bigDigitHeight, 24);
        final int n4 = DateUtil.smallDigitWidth + ((DateUtil.day > 9)? (DateUtil.bigDigitWidth * 2) : DateUtil.bigDigitWidth);
        graphics.drawRegion(DateUtil.smallDigits, 110, 0, DateUtil.smallDigitWidth, DateUtil.dotSize, 0, n - n4, n2, 24);
        TextUtil.drawNumber(graphics, DateUtil.month, n - (n4 + DateUtil.smallDigitWidth), n2, DateUtil.smallDigits, DateUtil.smallDigitWidth, DateUtil.dotSize, 24);
    }
}
