/*
 * Keeps one current calendar date (year, month, day, and midnight milliseconds) in shared static
 * state, moves it by whole days or to a month and day, and draws it with digit strip images. The
 * static block fixes the start date at midnight, so calendar and timeMillis stay aligned from the
 * outset. advanceDays and setMonthDay each rewrite timeMillis first and then refresh the year,
 * month and day fields from calendar. getDayNumber and compareDate read that state. drawDate
 * renders it right-aligned.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DateUtil {
    /**
     * Reference date for getDayNumber; this date counts as day 1.
     */
    public static short baseYear = 2009;
    public static byte baseMonth = 1;
    public static byte baseDay = 1;
    public static short year = 2009;
    public static byte month = 1;
    public static byte day = 1;
    public static Image smallDigits;
    public static Image bigDigits;
    public static byte smallDigitWidth;
    public static byte smallDigitHeight;
    public static byte bigDigitWidth;
    public static byte bigDigitHeight;
    public static Calendar calendar;
    public static long timeMillis;

    static {
        smallDigits = TextUtil.loadImage("/gf/datenumber_small.png");
        bigDigits = TextUtil.loadImage("/gf/datenumber_big.png");
        smallDigitWidth = 11;
        smallDigitHeight = 12;
        bigDigitWidth = 16;
        bigDigitHeight = 18;
        // The time fields are set to zero so that timeMillis is an exact midnight, and whole-day
        // steps stay on day boundaries.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        timeMillis = calendar.getTime().getTime();
    }
    
    public static void advanceDays(int days) {
        // Days are converted at 86400000 ms each, and the calendar then derives the new fields, so
        // month and year rollover come from Calendar.
        timeMillis += days * 86400000;
        calendar.setTime(new Date(timeMillis));
        year = (short)calendar.get(Calendar.YEAR);
        month = (byte)(calendar.get(Calendar.MONTH) + 1);
        day = (byte)calendar.get(Calendar.DAY_OF_MONTH);
    }
    
    public static void setMonthDay(int month, int day) {
        // Keeps the current year; Calendar normalises out-of-range input, so the stored month and
        // day are read back from it rather than copied.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        timeMillis = calendar.getTime().getTime();
        DateUtil.month = (byte)(calendar.get(Calendar.MONTH) + 1);
        DateUtil.day = (byte)calendar.get(Calendar.DAY_OF_MONTH);
    }
    
    public static short getDayNumber() {
        Calendar base = Calendar.getInstance();
        base.set(Calendar.YEAR, baseYear);
        base.set(Calendar.MONTH, baseMonth - 1);
        base.set(Calendar.DAY_OF_MONTH, baseDay);
        base.set(Calendar.HOUR_OF_DAY, 0);
        base.set(Calendar.MINUTE, 0);
        base.set(Calendar.SECOND, 0);
        base.set(Calendar.MILLISECOND, 0);
        // Whole days elapsed since the base date plus one; e.g. with the default base, January 3
        // gives 2 + 1 = 3.
        return (short)((timeMillis - base.getTime().getTime()) / 86400000L + 1L);
    }
    
    // 1 if the given date lies before the current date, -1 if after, 0 if equal
    public static int compareDate(int month, int day) {
        // Built at midnight in the current year, so it can be compared with calendar at day
        // granularity.
        Calendar date = Calendar.getInstance();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month - 1);
        date.set(Calendar.DAY_OF_MONTH, day);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        if (date.before(calendar)) {
            return 1;
        }
        if (date.after(calendar)) {
            return -1;
        }
        return 0;
    }
    
    public static void drawDate(Graphics graphics, int right, int top) {
        graphics.setColor(16512995);
        // Total width of the date group, built from right to left; e.g. day 5, month 12 gives 11 +
        // 16 + 11 + 22 = 60.
        int width = smallDigitWidth + ((day > 9)? (bigDigitWidth * 2) : bigDigitWidth) + smallDigitWidth + ((month > 9)? (smallDigitWidth * 2) : smallDigitWidth);
        // A circle at the left end and a rectangle running 10 px past right form the backdrop
        // behind the digits.
        graphics.fillArc(right - width - 6, top, smallDigitHeight, smallDigitHeight, 0, 360);
        graphics.fillRect(right - width, top, width + 10, smallDigitHeight);
        // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so every piece is placed by its right edge,
        // moving leftwards.
        graphics.drawRegion(smallDigits, 121, 0, smallDigitWidth, smallDigitHeight, 0, right, top, 24);
        // The day uses the big digits, shifted left by one small glyph and raised 6 px to sit over
        // the taller glyphs.
        TextUtil.drawNumber(graphics, day, right - smallDigitWidth, top - 6, bigDigits, bigDigitWidth, bigDigitHeight, 24);
        int dayWidth = smallDigitWidth + ((day > 9)? (bigDigitWidth * 2) : bigDigitWidth);
        graphics.drawRegion(smallDigits, 110, 0, smallDigitWidth, smallDigitHeight, 0, right - dayWidth, top, 24);
        TextUtil.drawNumber(graphics, month, right - (dayWidth + smallDigitWidth), top, smallDigits, smallDigitWidth, smallDigitHeight, 24);
    }
}
