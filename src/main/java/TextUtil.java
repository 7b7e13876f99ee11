/*
 * Static helpers shared by the game: reading a resource as UTF-8 text or as an image, and pulling
 * values out of key=value lines and marker-delimited sections. There is also splitting and number
 * parsing, copy-and-grow arrays, and text wrapping by pixel width. The drawing helpers cover
 * outlined text, digit strips, scroll bars and a box whose text scrolls by itself. Text is
 * expected to use CRLF line ends; most parsing helpers return null when the text, key or section
 * is missing, and number parsing treats null or blank as 0. The self-scrolling box keeps its state
 * in three static fields, so every box drawn through drawTextList shares one scroll position.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 文本与绘制工具：读取 /bin 下的数据文件（CRLF 行尾）并解析，
 * 数组小工具，描边文字、数字图、滚动条、自动滚动的文字框。
 */
public final class TextUtil {

    /**
     * Used for all wrapping and width measuring; lineHeight adds 2 px of spacing to the font
     * height.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static short lineHeight = (short) (font.getHeight() + 2);
    // 自动滚动文字框的状态：像素偏移、计时、停顿计数
    public static int scrollOffset;
    /**
     * Counts draws while scrolling; the offset moves on every second one.
     */
    public static int scrollTick;
    /**
     * Counts still draws at the start, then on up to twice the pause at the end.
     */
    public static int scrollPause;

    // ---------- 资源 ----------

    public static String readText(String path) {
        try {
            // A missing resource gives null.
            InputStream in = GameCanvas2.getResource(TextUtil.class, path);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Reads until read returns 0 or -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // Decoded as UTF-8, and a leading byte-order mark is dropped so a key on the first
            // line still matches at position 0.
            String s = new String(out.toByteArray(), "UTF-8");
            if (s.length() > 0 && s.charAt(0) == '\uFEFF') {
                s = s.substring(1);
            }
            return s;
        } catch (IOException e) {
            return null;
        }
    }

    public static Image loadImage(String path) {
        try {
            InputStream in = GameCanvas2.getResource(TextUtil.class, path);
            if (in == null) {
                return null;
            }
            // Any IOException gives null, like a missing file.
            Image image = Image.createImage(in);
            in.close();
            return image;
        } catch (IOException e) {
            return null;
        }
    }

    // ---------- key=value 行 ----------

    public static String getString(String text, String key) {
        if (text == null) {
            return null;
        }
        // Matches the key only at the very start or right after a newline, so key "size" does not
        // match inside "fontsize=". Example: "a=1\r\nb= 2 \r\n" with key b gives "2", trimmed. The
        // first matching line wins.
        String k = key + "=";
        int i = 0;
        if (!text.startsWith(k)) {
            i = text.indexOf("\n" + k);
            if (i < 0) {
                return null;
            }
            i++;
        }
        i += k.length();
        // Only CRLF ends the value; without one it runs to the end of the text.
        int end = text.indexOf("\r\n", i);
        return (end < 0 ? text.substring(i) : text.substring(i, end)).trim();
    }

    public static boolean getBool(String text, String key) {
        // Only the exact text true counts; a missing key or any other text gives false.
        return "true".equals(getString(text, key));
    }

    public static byte getByte(String text, String key) {
        // A missing key gives 0; values outside -128..127 wrap through the cast, so 200 becomes
        // -56.
        return parseByte(getString(text, key));
    }

    public static int readInt(String text, String key) {
        return toInt(getString(text, key));
    }

    public static short[] getShortArray(String text, String key) {
        // A missing key or blank value gives null.
        return splitShorts(getString(text, key), ",");
    }

    public static byte[] parseBytes(String text, String key) {
        // A missing key or blank value gives null; each number is cut to a byte.
        return splitBytes(getString(text, key), ",");
    }

    public static String[] getStringArray(String text, String key) {
        // A missing key gives null; the pieces are not trimmed, so "a, b" gives "a" and " b".
        return splitBy(getString(text, key), ",");
    }

    // ---------- 标记段落 ----------

    // text between the first start marker and the next end marker, without line ends around it
    public static String section(String text, String start, String end) {
        if (text == null) {
            return null;
        }
        // Uses the first start marker and the first end marker after it. Example:
        // "back:\r\nwall.png,0,0\r\nend" with back: and end gives "wall.png,0,0". A missing marker
        // gives null.
        int i = text.indexOf(start);
        if (i < 0) {
            return null;
        }
        i += start.length();
        int j = text.indexOf(end, i);
        if (j < 0) {
            return null;
        }
        return stripLineEnds(text.substring(i, j));
    }

    // every section between start and end markers, in order
    public static String[] splitBy(String text, String start, String end) {
        // Each search resumes after the previous end marker, so sections never overlap, and a
        // start without a later end stops the search. Null text gives an empty array, not null.
        Vector v = new Vector();
        int from = 0;
        while (text != null) {
            int i = text.indexOf(start, from);
            if (i < 0) {
                break;
            }
            i += start.length();
            int j = text.indexOf(end, i);
            if (j < 0) {
                break;
            }
            // Line ends just inside the markers are stripped, as in section.
            v.addElement(stripLineEnds(text.substring(i, j)));
            from = j + end.length();
        }
        return toStrings(v);
    }

    // the lines of a section; with a key separator each line gives what follows it
    public static String[] parseList(String text, String start, String end, String keySep) {
        String body = section(text, start, end);
        if (body == null) {
            return null;
        }
        // Blank lines are dropped. With keySep, everything up to and including its first
        // occurrence is cut off, so "=" turns "3=apple" into "apple"; lines without it are kept
        // whole.
        String[] lines = splitBy(body, "\r\n");
        Vector v = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.trim().length() == 0) {
                continue;
            }
            if (keySep != null && line.indexOf(keySep) >= 0) {
                line = line.substring(line.indexOf(keySep) + keySep.length());
            }
            v.addElement(line);
        }
        return toStrings(v);
    }

    // the lines of a section split into fields; an empty value gives a null row
    public static String[][] parseTable(String text, String start, String end, String keySep, String fieldSep) {
        String[] lines = parseList(text, start, end, keySep);
        if (lines == null) {
            return null;
        }
        String[][] rows = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            // Blank lines are already gone, so only a line cut to nothing by keySep, such as "k=",
            // is empty here; its row stays null.
            if (lines[i].length() > 0) {
                rows[i] = splitBy(lines[i], fieldSep);
            }
        }
        return rows;
    }

    public static short[][] parseShortRows(String text, String start, String end, String keySep) {
        // Fields are always split on commas, whatever separator other tables use.
        String[][] rows = parseTable(text, start, end, keySep, ",");
        if (rows == null) {
            return null;
        }
        short[][] result = new short[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            // A null row stays null; each field goes through parseShort, so blank fields become 0.
            for (int j = 0; rows[i] != null && j < rows[i].length; j++) {
                result[i] = appendShort(result[i], parseShort(rows[i][j]));
            }
        }
        return result;
    }

    public static byte[][] parseByteTable(String text, String start, String end, String keySep) {
        short[][] rows = parseShortRows(text, start, end, keySep);
        if (rows == null) {
            return null;
        }
        byte[][] result = new byte[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; rows[i] != null && j < rows[i].length; j++) {
                // Each value is cut to a byte and wraps outside -128..127.
                result[i] = appendByte(result[i], (byte) rows[i][j]);
            }
        }
        return result;
    }

    public static int[] parseIntList(String text, String start, String end, String keySep) {
        String[] lines = parseList(text, start, end, keySep);
        if (lines == null) {
            return null;
        }
        int[] result = new int[lines.length];
        for (int i = 0; i < lines.length; i++) {
            // Each line must hold a single integer; a blank line gives 0.
            result[i] = toInt(lines[i]);
        }
        return result;
    }

    public static byte[] parseByteList(String text, String start, String end) {
        // The whole section is read as one comma list of bytes; a missing section gives null.
        return splitBytes(section(text, start, end), ",");
    }

    // ---------- 拆分与数字 ----------

    public static String[] splitBy(String text, String sep) {
        if (text == null) {
            return null;
        }
        Vector v = new Vector();
        int from = 0;
        int i;
        // Every separator makes a split, so empty pieces are kept: "a,,b" gives a, "", b, and "a,"
        // gives a, "". Null text gives null.
        while ((i = text.indexOf(sep, from)) >= 0) {
            v.addElement(text.substring(from, i));
            from = i + sep.length();
        }
        v.addElement(text.substring(from));
        return toStrings(v);
    }

    public static short[] splitShorts(String text, String sep) {
        // Null or blank text gives null rather than an empty array.
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        String[] parts = splitBy(text, sep);
        short[] result = new short[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Pieces are trimmed before parsing; values outside the short range wrap, so 40000
            // becomes -25536.
            result[i] = parseShort(parts[i]);
        }
        return result;
    }

    public static byte[] splitBytes(String text, String sep) {
        short[] values = splitShorts(text, sep);
        if (values == null) {
            return null;
        }
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Cast to byte, wrapping outside -128..127.
            result[i] = (byte) values[i];
        }
        return result;
    }

    public static int toInt(String text) {
        if (text == null || text.trim().length() == 0) {
            return 0;
        }
        // Trims first, so " 12 " gives 12; any other text that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(text.trim());
    }

    public static short parseShort(String text) {
        // Wraps values outside the short range.
        return (short) toInt(text);
    }

    public static byte parseByte(String text) {
        return (byte) toInt(text);
    }

    private static String stripLineEnds(String s) {
        int i = 0;
        int j = s.length();
        // Removes only CR and LF at both ends; spaces stay.
        while (i < j && (s.charAt(i) == '\r' || s.charAt(i) == '\n')) {
            i++;
        }
        while (j > i && (s.charAt(j - 1) == '\r' || s.charAt(j - 1) == '\n')) {
            j--;
        }
        return s.substring(i, j);
    }

    private static String[] toStrings(Vector v) {
        String[] result = new String[v.size()];
        // Keeps the vector's order.
        v.copyInto(result);
        return result;
    }

    // ---------- 数组 ----------

    public static String[] appendItem(String[] array, String item) {
        // Null counts as empty; the input array is left as it is and a new array one longer is
        // returned.
        String[] result = new String[array == null ? 1 : array.length + 1];
        if (array != null) {
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = item;
        return result;
    }

    public static short[] appendShort(short[] array, int value) {
        short[] result = new short[array == null ? 1 : array.length + 1];
        if (array != null) {
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = (short) value;
        return result;
    }

    public static byte[] appendByte(byte[] array, byte value) {
        byte[] result = new byte[array == null ? 1 : array.length + 1];
        if (array != null) {
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = value;
        return result;
    }

    public static short[][] appendRow(short[][] rows, short[] row) {
        short[][] result = new short[rows == null ? 1 : rows.length + 1][];
        if (rows != null) {
            System.arraycopy(rows, 0, result, 0, rows.length);
        }
        result[result.length - 1] = row;
        return result;
    }

    public static int[] addKey(int[] keys, int key) {
        int[] result = new int[keys == null ? 1 : keys.length + 1];
        if (keys != null) {
            System.arraycopy(keys, 0, result, 0, keys.length);
        }
        result[result.length - 1] = key;
        return result;
    }

    public static int[] removeKey(int[] keys, int key) {
        // Drops every copy of key, and gives null rather than an empty array when nothing is left.
        int[] result = new int[0];
        for (int i = 0; keys != null && i < keys.length; i++) {
            if (keys[i] != key) {
                result = addKey(result, keys[i]);
            }
        }
        return result.length == 0 ? null : result;
    }

    public static short[] removeAt(short[] array, int index) {
        // An array of one or no items gives null whatever the index; otherwise index must be
        // within 0..length-1.
        if (array == null || array.length <= 1) {
            return null;
        }
        short[] result = new short[array.length - 1];
        System.arraycopy(array, 0, result, 0, index);
        // Copies the items before and after the index, closing the gap.
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }

    public static boolean contains(int[] array, int value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(short[] array, int value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean overlaps(short x1, short y1, short w1, short h1, short x2, short y2, short w2, short h2) {
        // Edges that only touch do not count: x 0 with width 10 and x 10 give false. The sums are
        // done in int, so short values cannot overflow here.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    // ---------- 文字换行 ----------

    // splits on the separator, then wraps each piece to the pixel width
    public static String[] splitLines(String text, String sep, int width) {
        if (text == null) {
            return null;
        }
        // Separator splits come first, so every piece starts a new line even if it would fit after
        // the previous one.
        String[] pieces = splitBy(text, sep);
        Vector v = new Vector();
        for (int p = 0; p < pieces.length; p++) {
            String piece = pieces[p];
            int start = 0;
            // Grows the piece one character at a time; once start..i-1 is wider than width, the
            // line ends before the last added character. The i > start + 1 check keeps at least
            // one character per line, so a character wider than width still moves on. Example: a
            // width fitting 3 characters breaks "abcde" into "abc" at i = 4, and "de" is added
            // after the loop.
            for (int i = 1; i <= piece.length(); i++) {
                if (i > start + 1 && font.substringWidth(piece, start, i - start) > width) {
                    v.addElement(piece.substring(start, i - 1));
                    start = i - 1;
                }
            }
            v.addElement(piece.substring(start));
        }
        return toStrings(v);
    }

    // ---------- 绘制 ----------

    // text with a one-pixel outline
    public static void drawText(Graphics g, String text, int x, int y, int color, int outline, int anchor) {
        // Draws the text four times in the outline color, shifted by one pixel each way, then once
        // in the main color on top; the graphics color is left set to color.
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    // one cell of a strip of equal cells
    public static void drawIcon(Graphics g, Image strip, int cellWidth, int cellHeight, int index, int x, int y, int anchor, int transform) {
        // Skips the draw when the cell would run past the strip's right edge; the height is not
        // checked.
        if (strip == null || index < 0 || (index + 1) * cellWidth > strip.getWidth()) {
            return;
        }
        g.drawRegion(strip, index * cellWidth, 0, cellWidth, cellHeight, transform, x, y, anchor);
    }

    // a number drawn from a strip of the digits 0-9
    public static void drawNumber(Graphics g, int value, int x, int y, Image digits, int digitWidth, int digitHeight, int anchor) {
        // The sign is dropped, so -42 draws as 42. The anchor is applied by hand because each
        // digit is drawn LEFT|TOP. Example: 120 with digit width 8 and a RIGHT anchor at x 100
        // starts at 100 - 24 = 76.
        String s = String.valueOf(Math.abs(value));
        int width = s.length() * digitWidth;
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= digitHeight;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= digitHeight / 2;
        }
        for (int i = 0; i < s.length(); i++) {
            drawIcon(g, digits, digitWidth, digitHeight, s.charAt(i) - '0', x + i * digitWidth, y, Graphics.LEFT | Graphics.TOP, 0);
        }
    }

    // style 1: a thin bar; style 2: a bar of the given width
    public static void drawScrollBar(Graphics g, int x, int y, int width, int height, int back, int front, int sizePercent, int posPercent, int style) {
        // Style 1 forces width 5 whatever is passed; other styles use the given width.
        if (style == 1) {
            width = 5;
        }
        g.setColor(back);
        g.fillRect(x, y, width, height);
        // The thumb is sizePercent of the height, at least 4 px, and its top moves over the
        // remaining height by posPercent. Example: height 100, 25 and 50 give a 25 px thumb at
        // (100 - 25) * 50 / 100 = 37.
        int size = height * sizePercent / 100;
        if (size < 4) {
            size = 4;
        }
        int pos = (height - size) * posPercent / 100;
        g.setColor(front);
        g.fillRect(x + 1, y + pos, width - 2, size);
    }

    public static void drawScrollBar(Graphics g, int x, int y, int height, int back, int front, int sizePercent, int posPercent, int style) {
        // The width defaults to 7.
        drawScrollBar(g, x, y, 7, height, back, front, sizePercent, posPercent, style);
    }

    // wrapped text in a box that scrolls by itself when it is taller than the box
    public static void drawWrapped(Graphics g, String text, int x, int y, int width, int height, int pause) {
        // Builds and wraps a new list on every call, splitting at '|'.
        TextList list = new TextList();
        list.add(text, width, "|", 0xffffff);
        drawTextList(g, list, x, y, width, height, 0, pause);
    }

    public static void drawTextList(Graphics g, TextList list, int x, int y, int width, int height, int firstLine, int pause) {
        if (list == null || list.lines == null) {
            return;
        }
        // Height of the lines from firstLine on, used to decide whether to scroll.
        int total = (list.lines.length - firstLine) * lineHeight;
        // The clip is saved so it can be restored after clipping to the box.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, width, height);
        for (int i = firstLine; i < list.lines.length; i++) {
            // colors must run parallel to lines, as TextList.add keeps them.
            g.setColor(list.colors[i]);
            g.drawString(list.lines[i], x, y + (i - firstLine) * lineHeight - scrollOffset, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(cx, cy, cw, ch);
        // Text that fits is drawn still and sets the shared offset to 0.
        if (total <= height) {
            scrollOffset = 0;
            return;
        }
        // wait, scroll a pixel every other frame, wait again at the end, then start over
        if (scrollOffset < total - height) {
            // Example with pause 30: 30 draws still, then one pixel every second draw until the
            // offset reaches total - height, 30 more draws still, and then all three counters
            // reset to the top.
            if (scrollPause < pause) {
                scrollPause++;
            } else if (++scrollTick % 2 == 0) {
                scrollOffset++;
            }
        } else if (scrollPause < pause * 2) {
            scrollPause++;
        } else {
            scrollOffset = 0;
            scrollTick = 0;
            scrollPause = 0;
        }
    }
}
