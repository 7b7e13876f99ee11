/*
 * A full-screen canvas that runs the game loop on its own thread and routes input and painting
 * according to the static gameState. run repaints, waits for the paint to finish and then sleeps
 * before the next frame; while paused it idles in 2-second sleeps. paint and keyPressed switch on
 * gameState to draw, or to pass keys to, the logo, cover, game or chat screen. The popup dialog is
 * drawn on top of every screen and takes all keys while messageActive is set. The constructor
 * stores itself in the static instance, which the rest of the program uses for screen size, the
 * dialog and the game screen. paint and the game branch of keyPressed both synchronize on the
 * canvas, so a game key is never handled in the middle of a paint.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Incremented once per paint and reset to 0 when it reaches 32767, so it never goes negative.
     */
    public short frameCounter;
    private boolean running;
    public boolean paused;
    public long frameStartTime;
    public long frameEndTime;
    public long frameTime;
    /**
     * Measured frame rate: 1000 divided by the whole frame time in ms, including the sleep. It is
     * shown by the debug overlay.
     */
    public long fps;
    /**
     * Target ms per frame when Config.useFrameLimit is on, taken from Config.fps when the canvas
     * is built.
     */
    public short frameInterval;
    /**
     * Prevents a second loop thread. It is cleared when run returns, which lets startLoop create a
     * new thread.
     */
    public boolean threadStarted;
    /**
     * Selects what paint draws and where keys go. paint handles 0 and 7 as literals as well as the
     * GS_ constants.
     */
    public static byte gameState;
    public boolean messageActive;
    public LogoScreen logoScreen;
    public CoverScreen coverScreen;
    public GameCanvas2 gameScreen;
    public ChatScreen chatScreen;
    public PopupBox dialog;
    /**
     * Keys currently held down, in their converted form and with no duplicates. keyPressed adds to
     * it and keyReleased removes from it.
     */
    public int heldKeys[];
    public static Random random;
    public static GameCanvas instance;
    public static String debugText;
    public short screenWidth;
    public short screenHeight;

    /**
     * Screen size is adjusted to a supported layout: a width of 128 forces a height of 160, and a
     * width of 176 with a height under 220 becomes 208 (176 by 204 gives 176 by 208).
     * Main.initGame can override both values later from Config.screenSize.
     */
    public GameCanvas() {
        gameThread = null;
        setFullScreenMode(true);
        instance = this;
        frameInterval = (short) (1000 / Config.fps);
        running = false;
        paused = false;
        if (random == null) {
            random = new Random();
        }
        screenWidth = (short) super.getWidth();
        screenHeight = (short) super.getHeight();
        if (screenWidth == 128) {
            screenHeight = 160;
            return;
        }
        if (screenWidth == 176 && screenHeight < 220) {
            screenHeight = 208;
        }
    }

    /**
     * Returns the adjusted logical size instead of the real canvas size, so every layout uses the
     * same dimensions that paint clips to.
     */
    public final int getWidth() {
        return screenWidth;
    }

    public final int getHeight() {
        return screenHeight;
    }

    /**
     * running is set before the check, so calling this again only re-enables the flag while a
     * thread still exists.
     */
    public final void startLoop() {
        running = true;
        if (gameThread == null && !threadStarted) {
            gameThread = new Thread(this);
            gameThread.start();
            threadStarted = true;
        }
    }

    /**
     * run checks this flag at the top of each iteration, then exits and clears threadStarted.
     */
    public final void stopLoop() {
        running = false;
    }

    public final void hideNotify() {
        if (isShown()) { // MicroEmulator hides the canvas after showing it again when setCurrent repeats it
            return;
        }
        // Pausing makes run idle until showNotify or resumeApp clears the flag.
        paused = true;
        Main.self.stopMusic();
    }

    public final void showNotify() {
        paused = false;
        // Restarts the remembered track. Main.playMusic does nothing when music is disabled.
        Main.self.playMusic(Main.self.musicName, Main.self.musicLoop, Main.self.musicVolume);
    }

    /**
     * Order matters: the held-key list is updated first, then the debug toggles, then an open
     * dialog takes the key, and only after that does gameState route it.
     */
    public final void keyPressed(int i) {
        i = KeyCodes.toKey(i);
        if (!TextUtil.contains(heldKeys, i)) {
            heldKeys = TextUtil.addKey(heldKeys, i);
        }
        if (Config.allowDebug) // 设置debug参数
        {
            // With allowDebug on, key 42 toggles the debug overlay and key 35 toggles freeCamera.
            // These keys still go on to the dialog or the current screen.
            if (i == 42) {
                Config.debug = !Config.debug;
            } else if (i == 35) {
                Config.freeCamera = !Config.freeCamera;
            }
        }

        // While the dialog is shown it takes every key. Key 8 closes it on the last page and
        // otherwise pages down, key 1 scrolls up, key 6 scrolls down, and all other keys are
        // dropped.
        if (instance.messageActive) {
            if (i == 8) {
                if (instance.dialog.isLastPage()) {
                    instance.dialog.hide(true);
                    return;
                } else {
                    instance.dialog.scrollDown();
                    return;
                }
            } else if (i == 1) {
                instance.dialog.scrollUp();
                return;
            } else if (i == 6) {
                instance.dialog.scrollDown();
                return;
            } else {
                return;
            }
        }
        switch (gameState) {
            // Any key leaves the music prompt for the logo. Key 8 or the left soft key turns music
            // on, the right soft key turns it off, and any other key keeps the current setting.
            case GS_SOUND_SET:
                if (i == 8 || i == KeyCodes.keySoftLeft) {
                    Config.playMusicEnabled = true;
                } else if (i == KeyCodes.keySoftRight) {
                    Config.playMusicEnabled = false;
                }
                Main.self.showLogo();
                break;
            case GS_LOGO:
                if (logoScreen != null) {
                }
                break;
            case GS_COVER:
                if (coverScreen != null) {
                    coverScreen.handleKey(i);
                    break;
                }
                break;
            case GS_GAME:
                // Locks the same monitor as paint, so the game screen never changes state partway
                // through drawing.
                synchronized (this) {
                    if (gameScreen != null)
                    {
                        gameScreen.handleKey(i);
                    }
                }
                break;
            case GS_CHAT:
                if (chatScreen != null) {
                    ChatScreen.handleKey(i);
                }
                break;
        }
    }

    public final void keyReleased(int i) {
        i = KeyCodes.toKey(i);
        if (TextUtil.contains(heldKeys, i)) {
            heldKeys = TextUtil.removeKey(heldKeys, i);
        }
    }

    /**
     * Turns a tap into a soft key: k is 0 for none, 1 for left and 2 for right. The bottom corners
     * give 60 by 32 zones. Two more zones sit under a box centred on the screen. On 240 by 320:
     * margin is 30, l is 88 and i1 is 180, so the left zone is x 30 to 90 and the right zone is x
     * 150 to 210, both at y 201 to 233. The box zones win over the corner result.
     */
    public final void pointerPressed(int i, int j) {
        int k = 0;
        if (i > instance.screenWidth - 60 && j > instance.screenHeight - 32) {
            k = 2;
        } else if (i < 60 && j > instance.screenHeight - 32) {
            k = 1;
        }
        int margin = 30;
        if (instance.screenWidth < 240) {
            margin = 10;
        }
        int l = instance.screenHeight / 2 - 72;
        int i1 = instance.screenWidth;
        i1 -= margin * 2;
        if (i >= margin && i <= margin + 60 && j >= (l + 145) - 32 && j <= l + 145) {
            k = 1;
        } else if (i >= (margin + i1) - 60 && i <= margin + i1 && j >= (l + 145) - 32 && j <= l + 145) {
            k = 2;
        }
        // Mirrors the tap for swapped-soft-key models, matching how paint places the prompt
        // labels.
        if (Config.swapSoftKeys) {
            if (k == 2) {
                k = 1;
            } else if (k == 1) {
                k = 2;
            }
        }
        if (gameState == GS_SOUND_SET) {
            if (k == 1) {
                Config.playMusicEnabled = true;
            } else if (k == 2) {
                Config.playMusicEnabled = false;
            }
            Main.self.showLogo();
            return;
        }
        if (gameState == GS_GAME) {
            if (gameScreen != null) {
                // Every game tap starts a selection first; a tap on a soft-key zone then also
                // sends that soft key.
                gameScreen.beginSelect(i, j);
                if (k == 1) {
                    gameScreen.handleKey(KeyCodes.keySoftLeft);
                    return;
                } else if (k == 2) {
                    gameScreen.handleKey(KeyCodes.keySoftRight);
                    return;
                } else {
                    return;
                }
            }
        } else if (gameState == GS_COVER) {
            if (coverScreen != null) {
                if (k == 1) {
                    coverScreen.handleKey(KeyCodes.keySoftLeft);
                    return;
                } else if (k == 2) {
                    coverScreen.handleKey(KeyCodes.keySoftRight);
                    return;
                } else {
                    return;
                }
            }
        } else if (gameState == GS_CHAT && chatScreen != null) {
            if (k == 1) {
                ChatScreen.handleKey(KeyCodes.keySoftLeft);
                return;
            } else if (k == 2) {
                ChatScreen.handleKey(KeyCodes.keySoftRight);
                return;
            } else {
                return;
            }
        }
    }

    public final void pointerDragged(int i, int j) {
        if (gameState == GS_GAME && gameScreen != null) {
            gameScreen.dragSelect(i, j);
        }
    }

    public final void pointerReleased(int i, int j) {
        if (gameState == GS_GAME && gameScreen != null) {
            gameScreen.endSelect(i, j);
        }
    }

    /**
     * Each frame repaints, and serviceRepaints blocks until paint has finished. The loop then
     * sleeps a fixed 20 ms, or with the frame limit on only the rest of frameInterval. Example: a
     * 33 ms interval with a 13 ms paint sleeps 20 ms and gives an fps of about 30. A paint longer
     * than the interval gets no sleep.
     */
    public final void run() {
        do {
            if (!running) {
                break;
            }
            if (!paused) {
                frameStartTime = GameCanvas2.currentTime();
                repaint();
                serviceRepaints();
                frameEndTime = GameCanvas2.currentTime();
                if (!Config.useFrameLimit) {
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (frameEndTime - frameStartTime < frameInterval) {
                    try {
                        Thread.sleep(frameInterval - (frameEndTime - frameStartTime));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                frameTime = GameCanvas2.currentTime();
                // Skips the division when the clock has not moved, which avoids dividing by zero.
                if (frameTime > frameStartTime) {
                    fps = 1000L / (frameTime - frameStartTime);
                }
            } else {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (true);
        threadStarted = false;
    }

    /**
     * Reuses one PopupBox across calls, and the messageActive flag routes keys to it until it is
     * hidden.
     */
    public static void showDialog(String s, int i, int j) {
        if (instance.dialog == null) {
            instance.dialog = new PopupBox();
        }
        instance.dialog.show(s, i, j, true);
        instance.messageActive = true;
    }

    public final void paint(Graphics graphics) {
        synchronized (this) {
            graphics.setFont(TextUtil.font);
            // Clips to the logical size, which can be smaller than the real canvas after the
            // constructor or initGame adjust it.
            graphics.setClip(0, 0, instance.screenWidth, instance.screenHeight);
            switch (gameState) {
                // State 0 is set by Main.newGame when SaveData.storeOpens fails. It draws a fixed
                // two-line red message on white.
                case 0:
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, instance.screenWidth, instance.screenHeight);
                    graphics.setColor(0xff0000);
                    graphics.drawString("\u8BF7\u4F7F\u7528\u6B63\u7248", instance.screenWidth / 2, instance.screenHeight / 2, 33);
                    graphics.drawString("\u5E76\u5728\u624B\u673A\u4E0A\u6E38\u620F", instance.screenWidth / 2, instance.screenHeight / 2 + TextUtil.lineHeight, 33);
                    break;
                case GS_SOUND_SET:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, instance.screenWidth, instance.screenHeight);
                    // Anchor 33 is HCENTER plus BOTTOM. The labels below use 40 (RIGHT plus
                    // BOTTOM) and 36 (LEFT plus BOTTOM), and their corners swap along with the
                    // soft keys.
                    TextUtil.drawText(graphics, "\u662F\u5426\u5F00\u542F\u97F3\u4E50\uFF1F", instance.screenWidth / 2, instance.screenHeight / 2, 0xc96d13, 0xffffff, 33);
                    graphics.setColor(0xffffff);
                    if (Config.swapSoftKeys) {
                        graphics.drawString("\u662F", instance.screenWidth - 1, instance.screenHeight - 1, 40);
                        graphics.drawString("\u5426", 1, instance.screenHeight - 1, 36);
                    } else {
                        graphics.drawString("\u5426", instance.screenWidth - 1, instance.screenHeight - 1, 40);
                        graphics.drawString("\u662F", 1, instance.screenHeight - 1, 36);
                    }
                    break;
                case GS_LOGO:
                    if (logoScreen != null) {
                        logoScreen.paint(graphics);
                    }
                    break;
                case GS_COVER:
                    if (coverScreen != null) {
                        coverScreen.paint(graphics);
                    }
                    break;
                case GS_GAME:
                    if (gameScreen != null) {
                        gameScreen.drawGame(graphics);
                    }
                    break;
                case GS_CHAT:
                    if (chatScreen != null) {
                        ChatScreen.paint(graphics);
                    }
                    break;
                case 7:
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, instance.screenWidth, instance.screenHeight);
                    break;
            }
            // The dialog is painted after the screen so that it overlays it.
            if (messageActive) {
                if (instance.dialog != null && instance.dialog.active) {
                    instance.dialog.paint(graphics);
                }
            }
            if (Config.debug) {
                graphics.setColor(0xff0000);
                // The debug overlay shows free and total heap above the FPS line at the bottom
                // left.
                graphics.drawString((new StringBuffer()).append("\u5185\u5B58:").append(Runtime.getRuntime().freeMemory()).append("/").append(Runtime.getRuntime().totalMemory()).toString(), 2, instance.screenHeight - 2, 36);
                graphics.drawString((new StringBuffer()).append("FPS:").append(instance.fps).toString(), 2, instance.screenHeight - TextUtil.lineHeight - 2, 36);
            }
            if (debugText != null) {
                graphics.setColor(0);
                graphics.drawString(debugText, 0, instance.screenHeight / 2, 20);
            }
            frameCounter++;
            if (frameCounter >= 32767) {
                frameCounter = 0;
            }
        }
    }
    public static final byte GS_SOUND_SET = 1;
    public static final byte GS_LOGO = 2;
    public static final byte GS_COVER = 3;
    public static final byte GS_GAME = 4;
    public static final byte GS_CHAT = 6;
    public Thread gameThread;
}
