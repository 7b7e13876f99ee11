// png adjust brightness and color replacement.
public final class PngTools {

    /**
     * Lookup table for the table-driven CRC-32 that PNG chunk checksums use; it is filled once by
     * the static block and only read by computeCrc.
     */
    private static int[] crcTable = new int[256];

    static {
        // Each entry is the CRC of one byte value, built by eight shift steps that XOR in the
        // reflected CRC-32 polynomial whenever the low bit is set.
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                if ((c & 0x1) == 1) {
                    c = 0xedb88320 ^ (c >>> 1);
                } else {
                    c >>>= 1;
                }
                // Rewritten on every inner pass, so the value left after the eighth pass is the
                // one kept.
                crcTable[n] = c;
            }
        }
    }

    /**
     * Adjust the brightness of a png image.
     * @param datas png file bytes
     * @param brightness value range : 0~100
     * @return a modified copy of datas, or null if datas is null
     */
    public static byte[] adjustBrightness(byte[] datas, int brightness) {
        if (datas == null) {
            return null;
        }
        // Works on a copy, which is returned unchanged when no palette chunk is found.
        byte[] brightnessdatas = new byte[datas.length];
        System.arraycopy(datas, 0, brightnessdatas, 0, datas.length);

        int[] paletteBlock = null;
        if ((paletteBlock = findPaletteBlock(brightnessdatas)) == null) {
            return brightnessdatas;
        }

        // One palette entry is three bytes, R, G and B; the chunk length is expected to be a
        // multiple of three, as PNG requires.
        for (int i = paletteBlock[0]; i < paletteBlock[0] + paletteBlock[1]; i += 3) {

            short r = (short) (brightnessdatas[i + 0] & 0xff);
            short g = (short) (brightnessdatas[i + 1] & 0xff);
            short b = (short) (brightnessdatas[i + 2] & 0xff);

            if (brightness <= 100) {
                // Scales each channel by brightness percent, e.g. 200 * 50 / 100 = 100; values 0
                // to 100 keep results in 0 to 255, and values above 100 leave both the palette and
                // the CRC untouched.
                brightnessdatas[i + 0] = (byte) (r * brightness / 100);
                brightnessdatas[i + 1] = (byte) (g * brightness / 100);
                brightnessdatas[i + 2] = (byte) (b * brightness / 100);
            }
        }

        if (brightness <= 100) {
            int crc = 0;
            // The CRC covers the 4 type bytes plus the data, hence start - 4 and length + 4. It is
            // stored big-endian in the 4 bytes after the data, from start + size to start + size +
            // 3.
            crc = computeCrc(brightnessdatas, paletteBlock[0] - 4, paletteBlock[1] + 4);
            brightnessdatas[paletteBlock[0] - 1 + paletteBlock[1] + 4] = (byte) (crc >>> 0);
            brightnessdatas[paletteBlock[0] - 1 + paletteBlock[1] + 3] = (byte) (crc >>> 8);
            brightnessdatas[paletteBlock[0] - 1 + paletteBlock[1] + 2] = (byte) (crc >>> 16);
            brightnessdatas[paletteBlock[0] - 1 + paletteBlock[1] + 1] = (byte) (crc >>> 24);
        }

        return brightnessdatas;
    }

    /**
     * Replace the pixel's color  of a png image.
     * @param datas png file bytes
     * @param colors palette colors to replace, or null to blend every palette entry
     * @param newcolor replacing color
     * @return a modified copy of datas, or null if datas is null
     */
    public static byte[] replacePixelColor(byte[] datas, int[] colors, int newcolor) {
        if (datas == null) {
            return null;
        }
        byte[] modifydatas = new byte[datas.length];
        System.arraycopy(datas, 0, modifydatas, 0, datas.length);

        int[] paletteBlock = null;
        if ((paletteBlock = findPaletteBlock(modifydatas)) == null) {
            return modifydatas;
        }

        // newcolor is read as ARGB; its alpha a0 sets how much of the new color replaces each
        // affected palette entry.
        short a0 = (short) (newcolor >>> 24 & 0xff);
        short r0 = (short) (newcolor >> 16 & 0xff);
        short g0 = (short) (newcolor >> 8 & 0xff);
        short b0 = (short) (newcolor & 0xff);
        for (int i = paletteBlock[0]; i < paletteBlock[0] + paletteBlock[1]; i += 3) {

            short r1 = (short) (modifydatas[i + 0] & 0xff);
            short g1 = (short) (modifydatas[i + 1] & 0xff);
            short b1 = (short) (modifydatas[i + 2] & 0xff);

            if (colors != null) {
                for (int j = 0; j < colors.length; j++) {
                    // Entries of colors are compared on RGB only; their top byte is ignored.
                    short r2 = (short) ((colors[j] & 0x00ff0000) >> 16);
                    short g2 = (short) ((colors[j] & 0x0000ff00) >> 8);
                    short b2 = (short) (colors[j] & 0x000000ff);
                    // The blend is (new * a0 + old * (255 - a0)) >> 8: a0 = 255, r0 = 255 and r1 =
                    // 0 give 65025 >> 8 = 254, while a0 = 0 and r1 = 200 give 51000 >> 8 = 199.
                    if (r2 == r1 && g2 == g1 && b2 == b1) {
                        // replace color and exit loop.
                        modifydatas[i + 0] = (byte) (((r0 * a0) + (r1 * (255 - a0))) >> 8);
                        modifydatas[i + 1] = (byte) (((g0 * a0) + (g1 * (255 - a0))) >> 8);
                        modifydatas[i + 2] = (byte) (((b0 * a0) + (b1 * (255 - a0))) >> 8);
                        // Stops at the first match, so duplicates in colors do not blend the same
                        // entry twice.
                        break;
                    }
                }
            } else {
                modifydatas[i + 0] = (byte) (((r0 * a0) + (r1 * (255 - a0))) >> 8);
                modifydatas[i + 1] = (byte) (((g0 * a0) + (g1 * (255 - a0))) >> 8);
                modifydatas[i + 2] = (byte) (((b0 * a0) + (b1 * (255 - a0))) >> 8);
            }

        }

        // Update CRC for PLTE chunk
        int crc = 0;
        // Recomputed even when no entry matched, using the same offsets as adjustBrightness.
        crc = computeCrc(modifydatas, paletteBlock[0] - 4, paletteBlock[1] + 4);
        modifydatas[paletteBlock[0] + paletteBlock[1] + 3] = (byte) (crc >>> 0);
        modifydatas[paletteBlock[0] + paletteBlock[1] + 2] = (byte) (crc >>> 8);
        modifydatas[paletteBlock[0] + paletteBlock[1] + 1] = (byte) (crc >>> 16);
        modifydatas[paletteBlock[0] + paletteBlock[1]] = (byte) (crc >>> 24);

        return modifydatas;
    }

    private static int[] findPaletteBlock(byte[] datas) {
        if (datas == null) {
            return null;
        }
        // Type bytes of the PLTE chunk as lowercase hex strings, compared with the output of
        // Integer.toHexString; a negative byte gives an eight-digit string and never matches.
        // stopSearch holds the IDAT type, which ends the search without a palette.
        String[] search = new String[]{"50", "4c", "54", "45"};
        String[] stopSearch = new String[]{"49", "44", "41", "54"};
        // Shared by both sequences: a byte advances it when it equals the next byte of either one,
        // and any other byte resets it to zero.
        int matchCount = 0;

        int paletteStart = -1, paletteSize = -1;
        int i = 0;
        while (i < datas.length) {
            String current = Integer.toHexString(datas[i]);
            if (current.equals(search[matchCount])) {
                matchCount++;
                // Data starts right after the fourth type byte at i; the big-endian length is the
                // 4 bytes at i - 7 to i - 4, just before the type.
                if (matchCount >= 4) {
                    // Color chunk is found
                    paletteStart = i + 1;

                    // chunk length is stored in the 4 bytes before the chunk type
                    paletteSize = ((datas[i - 3 - 4] & 0xff) << 24)
                            + ((datas[i - 3 - 3] & 0xff) << 16)
                            + ((datas[i - 3 - 2] & 0xff) << 8)
                            + (datas[i - 3 - 1] & 0xff);
                    break;
                }
            } else if (current.equals(stopSearch[matchCount])) {
                matchCount++;
                if (matchCount >= 4) {
                    // IDAT chunk is found, exit loop.
                    paletteStart = -1;
                    paletteSize = -1;
                    break;
                }
            } else {
                if (matchCount != 0) {
                    matchCount = 0;
                }
            }
            i++;
        }
        // Returns {data offset, data length}, or null if IDAT came first or neither chunk type was
        // found.
        if (paletteStart == -1) {
            // Color table is not found
            return null;
        }
        return new int[]{paletteStart, paletteSize};
    }

    private static int computeCrc(byte[] bytes, int start, int length) {
        int crc = 0xffffffff;
        for (int i = 0; i < length; i++) {
            // The byte is sign-extended, but masking after the XOR keeps only the low 8 bits, so
            // the index stays 0 to 255; the result is the final complement of the running value.
            crc = crcTable[(crc ^ bytes[start + i]) & 0xff] ^ (crc >>> 8);
        }
        return ~crc;
    }
}
