/*
 * Tests the text helpers against the bundled config and key files and against inline strings. It
 * covers key=value lookups, sections between start and end markers, number parsing, array append
 * and remove helpers, rectangle overlap, and wrapping lines to a pixel width. Game.start runs once
 * before all the tests.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextUtilTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test
    public void keyValueLinesMatchWholeKeysAtLineStarts() {
        String config = TextUtil.readText("/bin/config.txt");
        assertTrue(config.indexOf("\r\n") > 0);
        assertTrue(TextUtil.getBool(config, "playMusic"));
        assertFalse(TextUtil.getBool(config, "debug"));
        assertEquals(30, TextUtil.getByte(config, "fps"));
        // 'Music' occurs only inside 'playMusic', not at the start of a line, so the lookup gives
        // null; a missing numeric key gives 0.
        assertNull(TextUtil.getString(config, "Music"));
        assertEquals(0, TextUtil.getByte(config, "missing"));
        String role = "x=10,20\r\ndefaultPos=2\r\ndir=0,3\r\ndays=1-5,8-9\r\n";
        assertArrayEquals(new short[] {10, 20}, TextUtil.getShortArray(role, "x"));
        assertArrayEquals(new byte[] {0, 3}, TextUtil.parseBytes(role, "dir"));
        assertArrayEquals(new String[] {"1-5", "8-9"}, TextUtil.getStringArray(role, "days"));
        assertNull(TextUtil.getShortArray(role, "y"));
        // A key right after a bare \n, with no \r before it, is still found.
        assertEquals("1", TextUtil.getString("\nx=1\r\n", "x"));
    }

    @Test
    public void sectionsListsAndTables() {
        String text = "a:\r\n1=one\r\n2=\r\n\r\n3=x=y\r\nend\r\nt:\r\n1\tA\t\r\n2\tB\tbee\r\nend\r\n"
                + "player:\r\np1\r\nend\r\nplayer:\r\np2\r\nend\r\n";
        // Each value is whatever follows the first '=', so an empty value stays '' and '3=x=y'
        // gives 'x=y'; the blank line inside the section yields no entry.
        assertArrayEquals(new String[] {"one", "", "x=y"}, TextUtil.parseList(text, "a:", "end", "="));
        String[][] rows = TextUtil.parseTable(text, "a:", "end", "=", ",");
        // Row 2 has an empty value, so its table row is null rather than an empty array.
        assertNull(rows[1]);
        String[][] table = TextUtil.parseTable(text, "t:", "end", null, "\t");
        // A trailing tab keeps an empty last cell, so the row has three cells.
        assertArrayEquals(new String[] {"1", "A", ""}, table[0]);
        assertEquals("bee", table[1][2]);
        assertArrayEquals(new String[] {"p1", "p2"}, TextUtil.splitBy(text, "player:", "end"));
        assertNull(TextUtil.section(text, "zz:", "end"));
        assertNull(TextUtil.parseList(text, "zz:", "end", "="));
    }

    @Test
    public void numberRowsAndSplits() {
        String keys = TextUtil.readText("/bin/keyset.txt");
        byte[][] digits = TextUtil.parseByteTable(keys, "number:", "end", "=");
        assertEquals(10, digits.length);
        assertEquals(57, digits[9][0]);
        short[][] rows = TextUtil.parseShortRows("bag:\r\n3,2\r\n-1,40\r\nend", "bag:", "end", null);
        assertArrayEquals(new short[] {-1, 40}, rows[1]);
        assertArrayEquals(new int[] {255, 65280}, TextUtil.parseIntList("c:\r\n1=255\r\n2=65280\r\nend", "c:", "end", "="));
        // The markers need not sit on their own lines.
        assertArrayEquals(new byte[] {1, 2, 3}, TextUtil.parseByteList("roles:1,2,3rolesEnd", "roles:", "rolesEnd"));
        assertNull(TextUtil.splitShorts("", ","));
        assertEquals(0, TextUtil.toInt(" "));
        assertEquals(-7, TextUtil.parseByte(" -7 "));
    }

    @Test
    public void arrayHelpers() {
        short[] a = TextUtil.appendShort(null, 5);
        a = TextUtil.appendShort(a, 6);
        a = TextUtil.appendShort(a, 7);
        // Removing index 1 from {5,6,7} leaves {5,7}; removing the only element gives null instead
        // of an empty array.
        assertArrayEquals(new short[] {5, 7}, TextUtil.removeAt(a, 1));
        assertNull(TextUtil.removeAt(new short[] {1}, 0));
        int[] keys = TextUtil.addKey(TextUtil.addKey(null, 1), 8);
        assertTrue(TextUtil.contains(keys, 8));
        assertArrayEquals(new int[] {8}, TextUtil.removeKey(keys, 1));
        assertNull(TextUtil.removeKey(new int[] {8}, 8));
        assertTrue(TextUtil.overlaps((short) 0, (short) 0, (short) 10, (short) 10, (short) 9, (short) 9, (short) 5, (short) 5));
        // Moving the second rectangle to 10,0 puts it flush against the first without overlapping
        // it, and that case gives false.
        assertFalse(TextUtil.overlaps((short) 0, (short) 0, (short) 10, (short) 10, (short) 10, (short) 0, (short) 5, (short) 5));
    }

    @Test
    public void linesWrapToThePixelWidthAfterTheSeparator() {
        // The text before '|' becomes its own line, and the long remainder is broken up so each
        // line fits within 60 pixels in the shared font.
        String[] lines = TextUtil.splitLines("第一行|第二行很长很长很长很长很长很长很长很长", "|", 60);
        assertEquals("第一行", lines[0]);
        assertTrue(lines.length > 2);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(TextUtil.font.stringWidth(lines[i]) <= 60);
        }
    }
}
