/**
 * 多行彩色文字：每段文字按宽度换行后追加，TextUtil.drawTextList 绘制。
 */
public final class TextList {
    public String[] lines;
    public int[] colors;

    // wraps the text to the width (after splitting on the separator, if any) and appends its lines
    public final void add(String text, int width, String separator, int color) {
        String[] wrapped = TextUtil.splitLines(text, separator == null ? "\r\n" : separator, width);
        for (int i = 0; wrapped != null && i < wrapped.length; i++) {
            lines = TextUtil.appendItem(lines, wrapped[i]);
            colors = TextUtil.addKey(colors, color);
        }
    }
}
