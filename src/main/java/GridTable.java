import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画表，读自 /av 或 /map/map_build 下的 .av 文本文件（CRLF 行尾）：
 * <pre>
 * img=a.png,b.png                       图片名，与 .av 文件在同一目录
 * frame=0,0,0,24,40,-12,-40|0,-10,-6,20,6;1,-12,-40,24,40
 * row=0,1                               一行（方向或动作）依次播放的帧号
 * </pre>
 * 一帧是若干图片区域（图片号, 源x, 源y, 宽, 高, 相对x, 相对y，以分号隔开），
 * 竖线后是矩形（种类, x, y, 宽, 高）：种类 0 是脚下（碰撞），种类 1 是身体（够得着、交谈、热点）。
 */
public final class GridTable {
    private String folder;
    private String[] imageNames;
    private Image[] images;
    private short[][] parts;
    private short[][] rects;
    private short[][] rows;

    public final boolean load(String path) {
        String text = TextUtil.readText(path);
        if (text == null) {
            return false;
        }
        folder = path.substring(0, path.lastIndexOf('/') + 1);
        String[] lines = TextUtil.splitBy(text, "\r\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("img=")) {
                imageNames = TextUtil.splitBy(line.substring(4), ",");
            } else if (line.startsWith("frame=")) {
                String[] halves = TextUtil.splitBy(line.substring(6), "|");
                parts = TextUtil.appendRow(parts, numbers(halves[0]));
                rects = TextUtil.appendRow(rects, halves.length > 1 ? numbers(halves[1]) : null);
            } else if (line.startsWith("row=")) {
                rows = TextUtil.appendRow(rows, TextUtil.splitShorts(line.substring(4), ","));
            }
        }
        return parts != null && rows != null;
    }

    private static short[] numbers(String list) {
        return TextUtil.splitShorts(list.replace(';', ','), ",");
    }

    // swaps image names (role.txt's body changes), then loads the images into the cache group
    public final void applyTables(String[] from, String[] to, boolean mirrored, int group) {
        for (int i = 0; from != null && to != null && i < from.length && i < to.length; i++) {
            for (int j = 0; j < imageNames.length; j++) {
                if (imageNames[j].equals(from[i])) {
                    imageNames[j] = to[i];
                }
            }
        }
        images = new Image[imageNames.length];
        for (int j = 0; j < imageNames.length; j++) {
            images[j] = ImageCache.load(folder + imageNames[j], group);
        }
    }

    // the box around the first frame's image regions: x, y, width, height from the anchor
    public final short[] getBounds() {
        short[] p = parts[0];
        int left = p[5];
        int top = p[6];
        int right = p[5] + p[3];
        int bottom = p[6] + p[4];
        for (int k = 7; k < p.length; k += 7) {
            left = Math.min(left, p[k + 5]);
            top = Math.min(top, p[k + 6]);
            right = Math.max(right, p[k + 5] + p[k + 3]);
            bottom = Math.max(bottom, p[k + 6] + p[k + 4]);
        }
        return new short[] {(short) left, (short) top, (short) (right - left), (short) (bottom - top)};
    }

    public final int getRowCount() {
        return rows.length;
    }

    public final int getRowLength(int row) {
        return row >= 0 && row < rows.length ? rows[row].length : 0;
    }

    // the rectangles of one kind in the frame at (row, column), placed at x, y
    public final short[] getCellRects(short row, short col, short x, short y, int kind, boolean mirrored) {
        return getRects(rows[row][col], x, y, kind, mirrored);
    }

    // the rectangles of one kind in a frame of the file, placed at x, y
    public final short[] getRects(int frame, short x, short y, int kind, boolean mirrored) {
        short[] r = rects[frame];
        short[] result = null;
        for (int k = 0; r != null && k < r.length; k += 5) {
            if (r[k] == kind) {
                result = TextUtil.appendShort(result, mirrored ? x - r[k + 1] - r[k + 3] : x + r[k + 1]);
                result = TextUtil.appendShort(result, y + r[k + 2]);
                result = TextUtil.appendShort(result, r[k + 3]);
                result = TextUtil.appendShort(result, r[k + 4]);
            }
        }
        return result;
    }

    public final void draw(Graphics g, short row, short col, short x, short y, boolean mirrored) {
        if (row < 0 || row >= rows.length || col < 0 || col >= rows[row].length) {
            return;
        }
        short[] p = parts[rows[row][col]];
        for (int k = 0; k < p.length; k += 7) {
            Image image = images == null ? null : images[p[k]];
            if (image != null) {
                int dx = mirrored ? -p[k + 5] - p[k + 3] : p[k + 5];
                g.drawRegion(image, p[k + 1], p[k + 2], p[k + 3], p[k + 4], mirrored ? 2 : 0, x + dx, y + p[k + 6], Graphics.LEFT | Graphics.TOP);
            }
        }
    }
}
