/*
 * Builds a two-pixel paletted PNG in memory and checks PngTools' palette edits. Brightness scaling
 * and colour replacement must give the expected palette colours. They must also write a correct
 * CRC for the PLTE chunk, so ImageIO can still read the result.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PngToolsTest {
    private static byte[] palettedPng() throws Exception {
        byte[] r = {(byte) 200, 0};
        byte[] g = {100, (byte) 255};
        byte[] b = {50, 0};
        // The palette has two entries at 1 bit per pixel: entry 0 is 0xc86432 and entry 1 is
        // 0x00ff00. Pixel 0 keeps index 0, and pixel 1 is set to index 1.
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(1, 2, r, g, b));
        image.getRaster().setSample(1, 0, 0, 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void assertPaletteCrc(byte[] png) {
        int i = new String(png, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("PLTE");
        // The four bytes before the chunk type hold the big-endian data length. The CRC covers the
        // type and the data (len + 4 bytes starting at the type) and is stored right after the
        // data.
        int len = ((png[i - 4] & 0xff) << 24) | ((png[i - 3] & 0xff) << 16) | ((png[i - 2] & 0xff) << 8) | (png[i - 1] & 0xff);
        CRC32 crc = new CRC32();
        crc.update(png, i, len + 4);
        int stored = ((png[i + 4 + len] & 0xff) << 24) | ((png[i + 5 + len] & 0xff) << 16) | ((png[i + 6 + len] & 0xff) << 8) | (png[i + 7 + len] & 0xff);
        assertEquals((int) crc.getValue(), stored);
    }

    @Test
    public void brightnessScalesThePaletteAndKeepsThePngValid() throws Exception {
        byte[] png = palettedPng();
        byte[] dark = PngTools.adjustBrightness(png, 50);
        assertPaletteCrc(dark);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(dark));
        // At 50 each channel is halved: 200, 100, 50 becomes 100, 50, 25 = 0x643219, and 255
        // becomes 127 = 0x7f. The input array still decodes to the old colour.
        assertEquals(0x643219, image.getRGB(0, 0) & 0xffffff);
        assertEquals(0x007f00, image.getRGB(1, 0) & 0xffffff);
        assertEquals(0xc86432, ImageIO.read(new ByteArrayInputStream(png)).getRGB(0, 0) & 0xffffff);
        assertNull(PngTools.adjustBrightness(null, 50));
    }

    @Test
    public void replacingAColourChangesOnlyThatPaletteEntry() throws Exception {
        // Only the entry matching 0x00ff00 is replaced. Its blue of 0xff is expected back as 0xfe,
        // and entry 0 keeps 0xc86432.
        byte[] png = PngTools.replacePixelColor(palettedPng(), new int[] {0x00ff00}, 0xff0000ff);
        assertPaletteCrc(png);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        assertEquals(0xc86432, image.getRGB(0, 0) & 0xffffff);
        assertEquals(0x0000fe, image.getRGB(1, 0) & 0xffffff);
        // With null in place of the colour list, entry 0 also comes out black.
        byte[] all = PngTools.replacePixelColor(palettedPng(), null, 0xff000000);
        assertEquals(0, ImageIO.read(new ByteArrayInputStream(all)).getRGB(0, 0) & 0xffffff);
    }
}
