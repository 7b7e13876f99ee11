/*
 * MIDlet entry point that owns the canvas and the background music and switches between the
 * top-level screens. The first startApp creates a GameCanvas2 with this MIDlet and starts its
 * thread; later calls resume instead. initGame builds the GameCanvas, loads Config, applies
 * screen-size overrides and starts on the music prompt or the logo. The screen-switch methods stop
 * the static music player, drop the previous screen and set GameCanvas.gameState. playMusic
 * records the track name, loop and volume so that pauseApp, resumeApp and the canvas's show and
 * hide handlers can stop and restart it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet {

    public static Display disp;
    public GameCanvas gameCanvas;
    public static Main self;
    /**
     * A static player separate from bgm. Every screen switch below stops and releases it first.
     */
    public static MusicPlayer music;
    public static byte noAttackFrame = 30;
    /**
     * The player used by playMusic. stopMusic releases it and sets it to null, while pauseMusic
     * only stops it.
     */
    public MusicPlayer bgm;
    public String musicName;
    public byte musicLoop;
    public byte musicVolume;
    /**
     * Tells the first startApp apart from later calls, which only resume.
     */
    public static int startCount = 0;

    public void showSoundSet() {
        GameCanvas.gameState = GameCanvas.GS_SOUND_SET;
    }

    public void showLogo() {
        gameCanvas.logoScreen = new LogoScreen();
        GameCanvas.gameState = GameCanvas.GS_LOGO;
    }

    /**
     * Frees the game and logo screens and clears ImageCache. It then requests collection and waits
     * 200 ms before building the cover, to give memory a chance to be reclaimed.
     */
    public void showCover() {
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
        gameCanvas.gameScreen = null;
        gameCanvas.logoScreen = null;
        ImageCache.clear();
        System.gc();
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        gameCanvas.coverScreen = new CoverScreen();
        gameCanvas.coverScreen.show();
        GameCanvas.gameState = GameCanvas.GS_COVER;

    }

    public void returnCover() {
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
        gameCanvas.gameScreen = null;
        gameCanvas.logoScreen = null;
        ImageCache.clear();
        System.gc();
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        gameCanvas.coverScreen = new CoverScreen();
        // Unlike showCover, this resumes the cover and restarts the cover track with loop -1.
        gameCanvas.coverScreen.resume();
        GameCanvas.gameState = GameCanvas.GS_COVER;
        self.playMusic("/music/slamstart.mid", -1, 100);
    }

    public void newGame() {
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
        gameCanvas.coverScreen = null;
        ImageCache.clear();
        System.gc();
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // If the store cannot be opened, state 0 shows the fixed message screen instead of
        // starting a game.
        if (SaveData.storeOpens()) {
            gameCanvas.gameScreen = new GameCanvas2();
            gameCanvas.gameScreen.loadAsync();
            GameCanvas.gameState = GameCanvas.GS_GAME;
        } else {
            GameCanvas.gameState = 0;
        }
    }

    public void continueGame(int i) {
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
        gameCanvas.coverScreen = null;
        gameCanvas.gameScreen = new GameCanvas2();
        // Saved data is loaded and chat state for slot i is restored before the game screen starts
        // loading. This path does not clear ImageCache.
        GameData.loadAll();
        ChatScreen.restore(i);
        gameCanvas.gameScreen.loadAsync();
        GameCanvas.gameState = GameCanvas.GS_GAME;
    }

    public void startApp() throws MIDletStateChangeException {
        if (startCount == 0) {
            new GameCanvas2(this).startThread();
            startCount++;
        } else {
            resumeApp();
        }
    }

    /**
     * The loop idles while paused. stopMusic releases the player, but musicName is kept so
     * resumeApp can restart the track.
     */
    public void pauseApp() {
        if (gameCanvas != null) {
            gameCanvas.paused = true;
            stopMusic();
        }
    }

    /**
     * Stops the loop, then waits 200 ms so the thread can see the cleared flag before the MIDlet
     * is destroyed.
     */
    public void destroyApp(boolean flag) throws MIDletStateChangeException {
        if (gameCanvas != null) {
            gameCanvas.stopLoop();
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        notifyDestroyed();
    }

    /**
     * Does nothing when music is disabled, so no track is recorded. An existing player is stopped
     * and released before the new track loads into it. Loop and volume are stored as bytes: 100
     * and -1 fit unchanged.
     */
    public void playMusic(String s, int i, int j) {
        if (!Config.playMusicEnabled) {
            return;
        }
        if (bgm == null) {
            bgm = new MusicPlayer();
        } else {
            bgm.stop();
            bgm.release();
        }
        bgm.load(s);
        bgm.setLoop(i);
        bgm.setVolume(j);
        bgm.play();
        musicName = s;
        musicLoop = (byte) i;
        musicVolume = (byte) j;
    }

    public void stopMusic() {
        if (bgm != null) {
            bgm.stop();
            bgm.release();
            bgm = null;
        }
    }

    /**
     * Restarts the current player without reloading the track. After stopMusic, bgm is null and
     * this does nothing.
     */
    public void playMusic() {
        if (bgm != null) {
            bgm.play();
        }
    }

    public void pauseMusic() {
        if (bgm != null) {
            bgm.stop();
        }
    }

    /**
     * The canvas is built before loadConfig, so its frame interval uses the default fps. The
     * listed models get 3 extra pixels of line height.
     */
    public void initGame() {
        self = this;
        disp = Display.getDisplay(this);
        gameCanvas = new GameCanvas();
        Config.loadConfig();
        if (Config.model.equals("L7") || Config.model.equals("E398") || Config.model.equals("L6") || Config.model.equals("K1") || Config.model.equals("V600")) {
            TextUtil.lineHeight += 3;
        }
        SmsLoader.load("/bin/sms.txt");
        // A positive configured width or height replaces the size chosen in the GameCanvas
        // constructor. A zero keeps it.
        if (Config.screenSize != null) {
            if (Config.screenSize[0] > 0) {
                gameCanvas.screenWidth = Config.screenSize[0];
            }
            if (Config.screenSize[1] > 0) {
                gameCanvas.screenHeight = Config.screenSize[1];
            }
        }
        if (Config.allowMusic) {
            showSoundSet();
        } else {
            showLogo();
        }
        // The loop starts before the canvas becomes current. paint only draws what gameState
        // selects, so the screen is already chosen.
        gameCanvas.startLoop();
        disp.setCurrent(gameCanvas);
    }

    public void resumeApp() throws MIDletStateChangeException {
        if (gameCanvas != null) {
            gameCanvas.paused = false;
            disp.setCurrent(gameCanvas);
            // musicName is null until a track has played with music enabled, and then no track
            // restarts.
            if (musicName != null) {
                playMusic(musicName, musicLoop, musicVolume);
            }
        }
    }

    public void onStart() {
        initGame();
    }

    public void onResume() {
        try {
            resumeApp();
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }
}
