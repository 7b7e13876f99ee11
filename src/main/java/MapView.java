/*
 * Holds one scene map read by load: its size, the image lists of the ground and front layers, and
 * the blocked rectangles. The caller draws the ground layer with draw(g, x, y) before the people
 * and drawFront after them, and both are shifted by the viewport corner set through setViewport.
 * isBlocked tests moving rectangles against the block list. reset drops the layers and blocks but
 * keeps the size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 场景地图，读自 /map 下的文本文件（CRLF 行尾）：
 * <pre>
 * size=480,480
 * back:          地面层图片（图片名,x,y），画在人物下面
 * wall.png,0,0
 * end
 * front:         前景层图片，画在人物上面
 * end
 * block:         走不过去的矩形（x,y,宽,高）
 * 0,0,480,40
 * end
 * </pre>
 */
public final class MapView {
    public short width;
    public short height;
    private String[][] back;
    private String[][] front;
    private short[][] blocks;
    private short viewX;
    private short viewY;

    public final void load(String path) {
        String text = TextUtil.readText(path);
        // Precondition: the file must exist and have a size line, because size[0] is read without
        // a check.
        short[] size = TextUtil.getShortArray(text, "size");
        width = size[0];
        height = size[1];
        // Each row is image name, x, y in map pixels; the images are fetched from ImageCache group
        // 0 only when drawn.
        back = TextUtil.parseTable(text, "back:", "end", null, ",");
        front = TextUtil.parseTable(text, "front:", "end", null, ",");
        blocks = TextUtil.parseShortRows(text, "block:", "end", null);
    }

    public final void reset() {
        back = null;
        front = null;
        blocks = null;
    }

    /**
     * Only the top-left corner is kept; width and height are not used.
     */
    public final void setViewport(short x, short y, short w, short h) {
        viewX = x;
        viewY = y;
    }

    public final void draw(Graphics g, int x, int y) {
        drawLayer(g, back, x, y);
    }

    public final void drawFront(Graphics g, int x, int y) {
        drawLayer(g, front, x, y);
    }

    private void drawLayer(Graphics g, String[][] layer, int x, int y) {
        // Shifts the origin so map point (viewX, viewY) lands on screen point (x, y). Example:
        // view 100,50 drawn at 0,0 puts an image placed at map 120,60 at screen 20,10.
        g.translate(x - viewX, y - viewY);
        for (int i = 0; layer != null && i < layer.length; i++) {
            Image image = ImageCache.load("/map/" + layer[i][0]);
            if (image != null) {
                g.drawImage(image, TextUtil.toInt(layer[i][1]), TextUtil.toInt(layer[i][2]), Graphics.LEFT | Graphics.TOP);
            }
        }
        // Undoes the translation exactly, so later drawing uses the caller's origin again.
        g.translate(viewX - x, viewY - y);
    }

    // debug: the blocked rectangles
    public final void draw(Graphics g) {
        // Drawn in the current origin, without the viewport shift used by the layers.
        g.setColor(0xff00ff);
        for (int i = 0; blocks != null && i < blocks.length; i++) {
            g.drawRect(blocks[i][0], blocks[i][1], blocks[i][2], blocks[i][3]);
        }
    }

    // whether any of the rectangles (groups of x, y, width, height) overlaps a blocked one
    public final boolean isBlocked(short[] rects) {
        // Rectangles come in groups of four and the loop stops at the first overlap; null rects or
        // no blocks give false.
        for (int k = 0; rects != null && k < rects.length; k += 4) {
            for (int i = 0; blocks != null && i < blocks.length; i++) {
                if (TextUtil.overlaps(rects[k], rects[k + 1], rects[k + 2], rects[k + 3], blocks[i][0], blocks[i][1], blocks[i][2], blocks[i][3])) {
                    return true;
                }
            }
        }
        return false;
    }
}
