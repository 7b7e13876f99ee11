/*
 * Draws a framed pop-up message box with the MIDP lcdui API and runs its life cycle. show() stores
 * the mode, lays the box out for the screen width, starts the optional timer and splits the text
 * into lines. paint() is then called each frame: it draws the frame for the mode, the visible page
 * of lines and any prompt, icons or scrollbar, and it closes a timed, auto-dismissing box once the
 * time runs out. scrollUp and scrollDown move firstLine, and hide closes the box early. Closing
 * writes shared GameCanvas.instance state (dialog, messageActive) and may notify the game screen's
 * event manager.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// pop up message and dialog
public final class PopupBox {
    /**
     * Set by show; cleared by hide and by the timeout check in paint.
     */
    public boolean active;
    /**
     * paint closes a timed box on its own only when this is true; otherwise the box stays open
     * after the timeout.
     */
    private boolean autoDismiss = true;
    /**
     * Corner piece drawn four times with flips; its size also sets where the border lines start
     * and the minimum banner height. hide sets it to null and only the constructor loads it, so
     * painting modes 0 to 2 after hide needs a new PopupBox.
     */
    public Image cornerImage;
    /**
     * Its width widens the box and indents single-page text; it is also drawn as the scrollbar end
     * caps.
     */
    public Image ballImage;

    /**
     * Modes 0 and 1 are a light framed paged box, 0 with a text prompt and scrollbar and 1 with
     * confirm/back icons. Mode 2 is a one-line scrolling banner, mode 3 a dark paged panel with a
     * scrollbar, and mode 4 a dark panel showing only the first line centered. Other values lay
     * out and draw nothing.
     */
    public byte mode;
    public short lineHeight = TextUtil.lineHeight;
    public String[] lines;

    /**
     * false when show gets a timeout of zero or less; the box then waits and shows its continue
     * prompt or icons on the last page.
     */
    public boolean timed = true;
    /**
     * Stored through a short cast in show, so values above 32767 wrap; it is compared with the
     * elapsed time in GameCanvas2.currentTime() units.
     */
    public int timeout = 0;
    public long startTime = 0;
    /**
     * Pixel width passed to TextUtil.splitLines; set by layoutBox for modes 0, 1, 3 and 4.
     */
    public short wrapWidth;
    public byte textPadding = 8;
    /**
     * Box height measured in lines.
     */
    public byte cellUnit = 8;
    public short boxX;
    public short boxY;
    public short boxWidth;
    public short boxHeight;
    public short textScrollX = 0;
    /**
     * Computed once from cellUnit at construction (8 - 2 = 6), so later changes to cellUnit do not
     * change it.
     */
    public byte linesPerPage = (byte) (cellUnit - 2);
    /**
     * Index of the top visible line, kept between 0 and lines.length - linesPerPage by scrollUp
     * and scrollDown.
     */
    public byte firstLine = 0;

    public PopupBox() {
        cornerImage = TextUtil.loadImage("/gf/bianjiao.png");
        ballImage = TextUtil.loadImage("/pub/ball.png");
        // Only the first two images are kept; the results of these two loads are discarded.
        TextUtil.loadImage("/gf/queding.png");
        TextUtil.loadImage("/gf/fanhui.png");
    }

    /**
     * Modes 0, 1, 3 and 4 pick a wrap width and padding for known screen widths. They then size
     * the box as the wrap width plus padding on both sides plus the ball width beyond 11 pixels,
     * lineHeight * cellUnit tall, and center it. E.g. a 240-wide screen gives wrapWidth 190 and
     * padding 10, so with an 11-pixel ball boxWidth = 210 and boxX = 15.
     */
    private void layoutBox() {
        if (mode == 0 || mode == 1 || mode == 3 || mode == 4) {
            if (GameCanvas.instance.screenWidth == 240) {
                wrapWidth = (short) (GameCanvas.instance.screenWidth - 50);
                textPadding = 10;
            } else if (GameCanvas.instance.screenWidth == 320) {
                wrapWidth = 146;
                textPadding = 8;
            } else if (GameCanvas.instance.screenWidth == 208) {
                wrapWidth = (short) (GameCanvas.instance.screenWidth - 40);
                textPadding = 8;
            } else if (GameCanvas.instance.screenWidth == 176) {
                wrapWidth = (short) (GameCanvas.instance.screenWidth - 30);
                textPadding = 8;
            } else {
                wrapWidth = (short) (GameCanvas.instance.screenWidth - 30);
                textPadding = 6;
            }
            boxWidth = (short) (wrapWidth + 2 * textPadding + (ballImage.getWidth() - 11));
            boxHeight = (short) (lineHeight * cellUnit);
            boxX = (short) ((GameCanvas.instance.screenWidth - boxWidth) / 2);
            boxY = (short) ((GameCanvas.instance.screenHeight - boxHeight) / 2);
        } else if (mode == 2) {
            boxWidth = (short) (GameCanvas.instance.screenWidth - 8);
            boxHeight = (short) (lineHeight + 4);
            if (lineHeight + 4 < 2 * cornerImage.getHeight()) {
                boxHeight = (short) (2 * cornerImage.getHeight());
            }
            boxX = (short) ((GameCanvas.instance.screenWidth - boxWidth) / 2);
            boxY = (short) ((GameCanvas.instance.screenHeight - boxHeight) / 2);
            textScrollX = (short) (boxX + 6);
        }
    }

    /**
     * layoutBox must run before the text is split, since splitLines uses the wrapWidth it sets.
     */
    public final void show(String text, int timeout, int mode, boolean autoDismiss) {
        this.mode = (byte) mode;
        this.autoDismiss = autoDismiss;
        layoutBox();
        active = true;
        // A positive timeout starts the clock at the current time; zero or less makes the box wait
        // for input.
        if (timeout > 0) {
            this.timed = true;
            this.timeout = (short) timeout;
            this.startTime = GameCanvas2.currentTime();
        } else {
            this.timed = false;
        }

        if (this.mode == 0 || this.mode == 1 || this.mode == 3 || this.mode == 4) {
            this.lines = TextUtil.splitLines(text, "|", this.wrapWidth);
        } else if (this.mode == 2) {
            this.lines = new String[1];
            this.lines[0] = text;
        }
    }

    /**
     * Draws the frame first, then the text for the mode, then checks the timer. The mode 0
     * scrollbar comes last, so it is skipped on the frame where the box closes and lines has been
     * set to null.
     */
    public final void paint(Graphics g) {
        if (this.mode == 0 || this.mode == 1) {
            final byte corner = (byte) this.cornerImage.getWidth();
            final byte off = (byte) this.cornerImage.getHeight();

            // Orange fill inset 5 pixels, leaving room for the five border stripes drawn next.
            g.setColor(0xf2a43f);
            g.fillRect(this.boxX + 5, this.boxY + 5, this.boxWidth - 10, this.boxHeight - 10);

            // Five one-pixel stripes per edge, outermost first: three light, one dark orange and
            // one mid orange. Side lines stop off pixels from each end and top/bottom lines stop
            // corner pixels from each end, where the corner images are drawn.
            for (int wi = 0; wi < 5; wi++) {
                if (wi < 3) {
                    g.setColor(0xfff9da);
                } else if (wi == 3) {
                    g.setColor(0xed7628);
                } else if (wi == 4) {
                    g.setColor(0xf09b3e);
                }

                g.drawLine(this.boxX + wi, this.boxY + off, this.boxX + wi, this.boxY + this.boxHeight - off);
                g.drawLine(this.boxX + this.boxWidth - 1 - wi, this.boxY + off,
                        this.boxX + this.boxWidth - 1 - wi, this.boxY + this.boxHeight - off);
                g.drawLine(this.boxX + corner, this.boxY + wi, this.boxX + this.boxWidth - corner, this.boxY + wi);
                g.drawLine(this.boxX + corner, this.boxY + this.boxHeight - 1 - wi,
                        this.boxX + this.boxWidth - corner, this.boxY + this.boxHeight - 1 - wi);
            }

            g.drawImage(this.cornerImage, this.boxX, this.boxY, Graphics.LEFT | Graphics.TOP);
            // Transforms 2, 3 and 1 are the MIDP mirror, rotate-180 and mirror-rotate-180
            // transforms, which turn the single top-left corner image into the top-right,
            // bottom-right and bottom-left corners.
            g.drawRegion(this.cornerImage, 0, 0,
                    this.cornerImage.getWidth(), this.cornerImage.getHeight(), 2,
                    this.boxX + this.boxWidth, this.boxY, Graphics.RIGHT | Graphics.TOP);
            g.drawRegion(this.cornerImage, 0, 0,
                    this.cornerImage.getWidth(), this.cornerImage.getHeight(), 3,
                    this.boxX + this.boxWidth, this.boxY + this.boxHeight, Graphics.RIGHT | Graphics.BOTTOM);
            g.drawRegion(this.cornerImage, 0, 0,
                    this.cornerImage.getWidth(), this.cornerImage.getHeight(), 1,
                    this.boxX, this.boxY + this.boxHeight, Graphics.LEFT | Graphics.BOTTOM);

            // grey marks on the middle third of the side borders
            g.setColor(0xa9a9a9);
            // Middle third of the side between the corners: boxHeight 128 and corner height 10
            // give (128 - 20) / 3 = 36, so the grey runs from boxY + 46 to boxY + 82.
            short sideLen = (short) ((this.boxHeight - 2 * off) / 3);
            for (int wi = 0; wi < 3; wi++) {
                g.drawLine(this.boxX + wi, this.boxY + off + sideLen,
                        this.boxX + wi, this.boxY + this.boxHeight - off - sideLen);
                g.drawLine(this.boxX + this.boxWidth - 1 - wi, this.boxY + off + sideLen,
                        this.boxX + this.boxWidth - 1 - wi, this.boxY + this.boxHeight - off - sideLen);
            }

        } else if (this.mode == 2) {
            // Same frame as modes 0 and 1, without the grey side marks.
            final byte corner = (byte) this.cornerImage.getWidth();
            final byte off = (byte) this.cornerImage.getHeight();

            g.setColor(0xf2a43f);
            g.fillRect(this.boxX + 5, this.boxY + 5, this.boxWidth - 10, this.boxHeight - 10);

            for (int wi = 0; wi < 5; wi++) {
                if (wi < 3) {
                    g.setColor(0xfff9da);
                } else if (wi == 3) {
                    g.setColor(0xed7628);
                } else if (wi == 4) {
                    g.setColor(0xf09b3e);
                }

                g.drawLine(this.boxX + wi, this.boxY + off, this.boxX + wi, this.boxY + this.boxHeight - off);
                g.drawLine(this.boxX + this.boxWidth - 1 - wi, this.boxY + off,
                        this.boxX + this.boxWidth - 1 - wi, this.boxY + this.boxHeight - off);
                g.drawLine(this.boxX + corner, this.boxY + wi, this.boxX + this.boxWidth - corner, this.boxY + wi);
                g.drawLine(this.boxX + corner, this.boxY + this.boxHeight - 1 - wi,
                        this.boxX + this.boxWidth - corner, this.boxY + this.boxHeight - 1 - wi);
            }

            g.drawImage(this.cornerImage, this.boxX, this.boxY, Graphics.LEFT | Graphics.TOP);
            g.drawRegion(this.cornerImage, 0, 0,
                    this.cornerImage.getWidth(), this.cornerImage.getHeight(), 2,
                    this.boxX + this.boxWidth, this.boxY, Graphics.RIGHT | Graphics.TOP);
            g.drawRegion(this.cornerImage, 0, 0,
                    this.cornerImage.getWidth(), this.cornerImage.getHeight(), 3,
                    this.boxX + this.boxWidth, this.boxY + this.boxHeight, Graphics.RIGHT | Graphics.BOTTOM);
            g.drawRegion(this.cornerImage, 0, 0,
                    this.cornerImage.getWidth(), this.cornerImage.getHeight(), 1,
                    this.boxX, this.boxY + this.boxHeight, Graphics.LEFT | Graphics.BOTTOM);
        } else if (this.mode == 3 || this.mode == 4) {
            MainMenuScreen.drawDarkPanel(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        }

        if (this.mode == 0) {
            // The page count rounds up: 13 lines at 6 per page give 2 full pages plus 1 line, so
            // 3.
            byte numOfPages = (byte) (this.lines.length / this.linesPerPage);
            byte moreLines = (byte) (this.lines.length % this.linesPerPage);
            if (moreLines > 0) {
                numOfPages = (byte) (numOfPages + 1);
            }

            // A single page is indented by half the ball width; with several pages the scrollbar
            // sits on the right, so the plain padding is used.
            byte off = (byte) (this.textPadding + this.ballImage.getWidth() / 2);
            if (numOfPages > 1) {
                off = this.textPadding;
            }

            g.setColor(0x333333);
            // Draws at most linesPerPage lines from firstLine; row k sits at boxY + lineHeight / 2
            // + k * lineHeight.
            for (int i = this.firstLine; i < this.firstLine + this.linesPerPage && i < this.lines.length; i++) {
                g.drawString(this.lines[i], this.boxX + off, this.boxY + this.lineHeight / 2
                        + (i - this.firstLine) * this.lineHeight, Graphics.LEFT | Graphics.TOP);
            }

            if (!this.timed && isLastPage()) {
                // The continue prompt goes one row below the last text row, and only while the box
                // waits for input with the last page shown.
                TextUtil.drawText(g, "\u786e\u5b9a\u952e\u7ee7\u7eed", GameCanvas.instance.screenWidth >> 1, this.boxY + this.lineHeight / 2 + this.linesPerPage * this.lineHeight, 0xa7c4fa, 0x192c41, Graphics.HCENTER | Graphics.TOP);
            }
        } else if (this.mode == 1) {
            byte numOfPages = (byte) (this.lines.length / this.linesPerPage);
            byte moreLines = (byte) (this.lines.length % this.linesPerPage);
            if (moreLines > 0) {
                numOfPages = (byte) (numOfPages + 1);
            }

            byte off = (byte) (this.textPadding + this.ballImage.getWidth() / 2);
            if (numOfPages > 1) {
                off = this.textPadding;
            }

            g.setColor(0x333333);
            for (int i = this.firstLine; i < this.firstLine + this.linesPerPage && i < this.lines.length; i++) {
                g.drawString(this.lines[i], this.boxX + off, this.boxY + this.lineHeight / 2
                        + (i - this.firstLine) * this.lineHeight, Graphics.LEFT | Graphics.TOP);
            }

            if (!this.timed && isLastPage()) {
                drawArrows(g);
            }
        } else if (this.mode == 2) {
            // lines[0] holds the whole banner text, measured to choose between centering and
            // scrolling.
            int textWidth = TextUtil.font.stringWidth(this.lines[0]);
            byte yOff = 2;
            // When the box was enlarged to fit the corners, the text is centered vertically:
            // lineHeight 16 and corner height 12 give 20 < 24, so yOff = (24 - 16) / 2 = 4.
            if (this.lineHeight + 4 < 2 * this.cornerImage.getHeight()) {
                yOff = (byte) ((2 * this.cornerImage.getHeight() - this.lineHeight) / 2);
            }
            g.setColor(0x333333);
            // 小于一屏
            if (textWidth <= GameCanvas.instance.screenWidth) {
                g.drawString(this.lines[0], GameCanvas.instance.screenWidth >> 1, this.boxY + yOff, Graphics.HCENTER | Graphics.TOP);
            } else {
                // The clip is saved and restored around the banner so later drawing on this
                // Graphics is not cut to the box interior.
                int oldClipX = g.getClipX();
                int oldClipY = g.getClipY();
                int oldClipWidth = g.getClipWidth();
                int oldClipHeight = g.getClipHeight();

                g.setClip(this.boxX + 6, this.boxY, this.boxWidth - 12, this.boxHeight);
                g.drawString(this.lines[0], this.textScrollX, this.boxY + yOff, Graphics.LEFT | Graphics.TOP);

                g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
                // Once the text has moved fully past the left edge it restarts at the right inner
                // edge; otherwise it moves left 2 pixels per paint call, so the scroll speed
                // follows the frame rate.
                if (this.textScrollX < this.boxX - textWidth) {
                    this.textScrollX = (short) (this.boxX + this.boxWidth - 12);
                }
                this.textScrollX = (short) (this.textScrollX - 2);
            }
        } else if (this.mode == 3 || this.mode == 4) {
            short numOfLines = (short) this.lines.length;
            byte numOfPages = (byte) (numOfLines / this.linesPerPage);
            byte moreLines = (byte) (numOfLines % this.linesPerPage);
            if (moreLines > 0) {
                numOfPages = (byte) (numOfPages + 1);
            }

            byte off = (byte) (this.textPadding + this.ballImage.getWidth() / 2);
            if (numOfPages > 1) {
                off = this.textPadding;
            }

            g.setColor(0xffffff);
            if (this.mode == 3) {
                for (int i = this.firstLine; i < this.firstLine + this.linesPerPage && i < numOfLines; i++) {
                    g.drawString(this.lines[i], this.boxX + off, this.boxY + this.lineHeight / 2
                            + (i - this.firstLine) * this.lineHeight, Graphics.LEFT | Graphics.TOP);
                }
            } else if (this.mode == 4) {
                TextUtil.drawText(g, this.lines[0], GameCanvas.instance.screenWidth >> 1, this.boxY + this.lineHeight / 2, 0xffc62b, 0xc66107, Graphics.HCENTER | Graphics.TOP);
            }

            if (!this.timed && isLastPage()) {
                drawArrows(g);
            }

            // Thumb size and position are percentages: 12 lines, 6 per page and firstLine 3 give
            // size 6 * 100 / 12 = 50 and position 3 * 100 / 6 = 50. More than one page means
            // lines.length > linesPerPage, so the divisor is positive.
            if (this.mode == 3 && numOfPages > 1) {
                TextUtil.drawScrollBar(g, this.boxX + this.boxWidth - 1 - 7, this.boxY, this.boxHeight, 0x360e0e, 0xffeb6c, this.linesPerPage * 100 / numOfLines, this.firstLine * 100 / (numOfLines - this.linesPerPage), 1);
            }
        }

        if (this.timed && this.autoDismiss) {
            // Once the elapsed time reaches timeout the box closes: its state is cleared, the
            // event manager is told if a game screen exists, and the canvas drops its dialog and
            // message flag. The return skips the code below, which reads lines.
            if (GameCanvas2.currentTime() - this.startTime >= this.timeout) {
                this.active = false;
                this.lines = null;
                this.timeout = 0;
                this.startTime = 0;
                if (GameCanvas.instance.gameScreen != null) {
                    GameCanvas.instance.gameScreen.eventManager.messageClosed(0);
                }
                GameCanvas.instance.dialog = null;
                GameCanvas.instance.messageActive = false;
                return;
            }
        }

        if (this.mode == 0) {
            byte numOfPages = (byte) (this.lines.length / this.linesPerPage);
            byte moreLines = (byte) (this.lines.length % this.linesPerPage);
            if (moreLines > 0) {
                numOfPages = (byte) (numOfPages + 1);
            }

            // Drawn after the text, so the bar lies on top of it.
            if (numOfPages > 1) {
                drawScrollbar(g);
            }
        }
    }

    public final void scrollUp() {
        if (this.firstLine > 0) {
            this.firstLine--;
        }
    }

    /**
     * Advances only while at least linesPerPage lines remain from the new top line, so firstLine
     * stops at lines.length - linesPerPage; e.g. 10 lines at 6 per page stop at 4.
     */
    public final void scrollDown() {
        short numLines = (short) this.lines.length;

        if (numLines - (this.firstLine + 1) > this.linesPerPage - 1 && this.firstLine + 1 < numLines) {
            this.firstLine++;
        }
    }

    /**
     * True when the lines from firstLine to the end fit on one page; 10 lines at firstLine 4 with
     * 6 per page give 4 + 6 >= 10.
     */
    public final boolean isLastPage() {
        boolean lastPage = false;
        short numLines = (short) this.lines.length;

        if (this.firstLine + this.linesPerPage >= numLines) {
            lastPage = true;
        }
        return lastPage;
    }

    /**
     * Acts only on an active box and also drops both images, so a framed box needs new images to
     * paint again. With conf true a running event manager is notified and the canvas dialog is
     * cleared; with conf false only messageActive is cleared.
     */
    public final void hide(boolean conf) {
        if (this.active) {
            this.cornerImage = null;
            this.ballImage = null;
            this.active = false;
            this.lines = null;
            this.timeout = 0;
            this.startTime = 0;
            if (conf) {
                if (GameCanvas.instance.gameScreen.eventManager.running) {
                    GameCanvas.instance.gameScreen.eventManager.messageClosed(0);
                }
                GameCanvas.instance.dialog = null;
            }
            GameCanvas.instance.messageActive = false;
        }
    }

    /**
     * Its only caller, paint, invokes it only when there are more lines than fit on a page, which
     * keeps the divisor of scrollY positive.
     */
    private void drawScrollbar(Graphics g) {
        int numOfLines = this.lines.length;
        byte startIndex = this.firstLine;
        byte ballWidth = (byte) this.ballImage.getWidth();
        byte ballHeight = (byte) this.ballImage.getHeight();
        int scrollbarX = this.boxX + this.boxWidth - ballWidth;
        int scrollbarY = this.boxY + ballHeight - 2;
        // The track length is boxHeight - 2 * ballHeight + 4, and the two steps below grow it by 6
        // and move it up 3. E.g. boxHeight 128 and a 16-pixel ball give 106 pixels starting at
        // boxY + 11.
        int scrollbarHeight = this.boxY + this.boxHeight - ballHeight - (this.boxY + ballHeight) + 4;

        scrollbarY = scrollbarY - 3;
        scrollbarHeight += 6;

        int smallLen = this.linesPerPage * 100 / numOfLines;
        int scrollY = startIndex * 100 / (numOfLines - this.linesPerPage);

        // Style 0 draws a white guide line, a ball-wide bar and ball images as end caps at the top
        // and bottom right corners. Any other style draws the narrower bar 9 pixels inside the
        // right edge.
        if (Config.scrollBarStyle == 0) {
            // draw scroll bar
            g.setColor(0xffffff);
            g.drawLine(scrollbarX, scrollbarY - 2, scrollbarX, scrollbarY + scrollbarHeight + 4);
            TextUtil.drawScrollBar(g, scrollbarX, scrollbarY, ballWidth, scrollbarHeight, 0x360e0e, 0xffeb6c, smallLen, scrollY, 2);

            // draw scroll arrow
            g.drawImage(this.ballImage, this.boxX + this.boxWidth, this.boxY, Graphics.RIGHT | Graphics.TOP);
            g.drawImage(this.ballImage, this.boxX + this.boxWidth, this.boxY + this.boxHeight, Graphics.RIGHT | Graphics.BOTTOM);
        } else {
            TextUtil.drawScrollBar(g, this.boxX + this.boxWidth - 5 - 4, scrollbarY, scrollbarHeight, 0x360e0e, 0xffeb6c, smallLen, scrollY, 1);
        }
    }

    /**
     * Confirm icon at the bottom-left corner, back icon at the bottom-right corner.
     */
    private void drawArrows(Graphics g) {
        MainMenuScreen.drawConfirmIcon(g, this.boxX, this.boxY + this.boxHeight, true);
        MainMenuScreen.drawBackIcon(g, this.boxX + this.boxWidth, this.boxY + this.boxHeight, true);
    }
}
