/*
 * Runs a scene-based game screen and a start-up splash built into the same canvas. loadAsync
 * starts a thread that runs loadScene, which rebuilds the map, buildings, actors and event script
 * while raising loadProgress. Meanwhile drawScene paints a progress bar. Once loading ends, state
 * becomes 2 and phase 1, and each drawGame call updates the camera, the name popup, events, actors
 * and keys before painting by state and phase. Most world data is shared through static GameData
 * fields and GameCanvas.instance. The second half decrypts a bundled resource with an RC4-style
 * cipher keyed by a SHA-1 digest, shows its image until a time budget runs out, then starts Main
 * and raises the static counter that gates currentTime, getResource and currentDisplayable.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameCanvas2 extends Canvas implements Runnable {

	public byte state; // 1,加载中,2,游戏画面,3,结束画面
	public byte phase; // 1,游戏版面,3,菜单,4,面板,6,商店,7,擂台
	public boolean showingMenu; // 反应窗显示状态
	/**
	 * Raised by the loading thread in steps (0, 20, 30, 80, 90, 100). drawScene copies it into
	 * displayProgress each painted loading frame to size the progress bar.
	 */
	private byte loadProgress;
	// 地图宽度和高度
	public short mapWidth, mapHeight;
	/**
	 * Pixels added on each axis to centre a map smaller than the screen. It is half the spare
	 * space, or zero when the map fills the screen.
	 */
	public byte offsetX;
	public byte offsetY;
	/**
	 * Top-left corner of the view in map pixels. updateCamera and centerCamera clamp it to the
	 * range 0 to map size minus screen size.
	 */
	public short cameraX;
	public short cameraY;

	/**
	 * The first entry of GameData.roleList whose padded frame box overlaps the player's reach box.
	 * checkActorHit recomputes it, and it is null when nothing overlaps.
	 */
	public CharacterSprite hitTarget;
	public MessageBox2 dialog;
	public Panel panel;
	public MainMenuScreen pad;
	public Notice notice;
	public ShopScreen menuPanel;
	public Arena arena;
	/**
	 * Reset to -1 at the end of loadScene. While it is negative, reloading the same map counts as
	 * the same place. A positive value picks spawn entry eventId - 1 in loadSceneActors.
	 */
	public static byte eventId; // 出生点编号
	/**
	 * While set, drawScene blacks out the screen and counts sleepTimer down once per painted
	 * frame. At zero it advances the date by one day and fires event 0.
	 */
	public boolean sleeping;
	public byte sleepTimer;
	/**
	 * Map name of the previous load. When it matches the new map and eventId is negative,
	 * samePlace is set and the existing EventManager is kept.
	 */
	public String lastMap;
	public boolean samePlace;
	/**
	 * Animated sprite loaded once and drawn in map coordinates over the scene. It is advanced
	 * every second frame.
	 */
	public SelectionGrid emotionSprite;
	public MapView mapView;
	public ObjectLayer objectLayer;

	/**
	 * Chooses what the camera follows. When false it follows the player; when true, pointerMode 0
	 * follows pointerX/pointerY and pointerMode 1 follows the pointer object.
	 */
	public boolean followingPointer;
	public byte pointerMode;
	public GameObject pointer;
	public short pointerX;
	public short pointerY;
	/**
	 * When false, updateCamera fires event 0 as soon as the camera stops moving on both axes, then
	 * sets it back to true.
	 */
	public boolean cameraCentered;
	public SceneLayer effects;
	public EventManager eventManager;
	/**
	 * Forces loadScene to build a fresh EventManager even when samePlace is true. It is cleared
	 * once that is done.
	 */
	public boolean newScene;
	public String[] tips;
	/**
	 * Parsed once from the tips file and cached for every later load. tips holds one random entry
	 * wrapped to the screen width minus 20.
	 */
	public static String[] tipsList;

	/**
	 * Scene-name popup. It plays its animation once, then stays up for popupDuration milliseconds
	 * (1000 by default) before drawGame clears it.
	 */
	public SelectionGrid popup;
	public boolean popupShown;
	public long popupStartTime;
	public short popupDuration;

	/**
	 * True until the first loadScene finishes. Only that first load runs GameData.loadAll, unless
	 * a chat restore is pending.
	 */
	public boolean firstFrame;
	public byte displayProgress;
	/**
	 * Progress images used only while the loading thread runs. loadAsync's thread sets them first
	 * and nulls them after loadScene returns.
	 */
	public Image loadingBack;
	public Image loadingFront;
	/**
	 * Energy gauge images. If either fails to load, drawScene falls back to a text readout.
	 */
	public Image energyFull;
	public Image energyEmpty;
	/**
	 * End-story lines, read and wrapped on the first state-3 frame and reused afterwards.
	 */
	public String[] storyLines;
	/**
	 * Spawn coordinates of the player entry from the scene role file. The debug overlay marks each
	 * one with a numbered cross.
	 */
	public short[] spawnX;
	public short[] spawnY;
	/**
	 * Removal animation state. drawGame blinks leavingActor every second frame while
	 * leaveCountdown runs down from 10, then removes it from objectLayer.
	 */
	public boolean leaving;
	public byte leaveCountdown;
	public CharacterSprite leavingActor;
	/**
	 * Direction key code treated as held by handleKeys, in addition to the real held keys.
	 * endSelect resets it to 0.
	 */
	public int keyOverride;
	/**
	 * Corners of the debug selection rectangle in map coordinates. They are written by
	 * beginSelect, dragSelect and endSelect, and normalised before drawing.
	 */
	public int selX1;
	public int selY1;
	public int selX2;
	public int selY2;

	/**
	 * Starts with the camera marked as centred, a one-second popup hold and firstFrame set, so the
	 * first load runs the full data load.
	 */
	public GameCanvas2() {
		this.cameraCentered = true;
		this.popupDuration = (short) 1000;
		this.firstFrame = true;

	}

	/**
	 * Rebuilds the whole scene for GameData.sceneId on the calling thread (loadAsync's worker).
	 * The order matters: the map size must be known before offsets and camera are computed, and
	 * actors must exist before events fire.
	 */
	public final void loadScene() {
		Main.self.stopMusic();
		this.loadProgress = 0;
		this.clearWorld();
		String str;

		// A pending chat restore skips the full data reload, so the restored state is not
		// overwritten.
		if (this.firstFrame && !ChatScreen.pendingRestore) {
			GameData.loadAll();
		}

		if (GameCanvas2.tipsList == null) {
			str = TextUtil.readText("/bin/tips.txt");
			if (str != null) {
				GameCanvas2.tipsList = TextUtil.parseList(str, "tip:",
						"end", "=");
			}
		}

		// Picks one cached tip at random to show on the loading screen.
		if (GameCanvas2.tipsList != null) {
			int index = Math.abs(GameCanvas.random.nextInt())
					% GameCanvas2.tipsList.length;
			this.tips = TextUtil.splitLines(GameCanvas2.tipsList[index], "\r\n",
					GameCanvas.instance.screenWidth - 20);
		}

		if (this.emotionSprite == null) {
			this.emotionSprite = new SelectionGrid();
			this.emotionSprite.load("/av/em.av");
			this.emotionSprite.visible = false;
		}

		this.loadProgress = 20;
		this.cameraX = 0;
		this.cameraY = 0;

		// A MapView is reused across loads. It is reset, and the collector is given a moment
		// before the new map is loaded, to keep peak memory down.
		if (this.mapView == null) {
			this.mapView = new MapView();
		} else {
			this.mapView.reset();
			System.gc();

			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Scene ids are 1-based, so every per-scene table is indexed with sceneId - 1.
		this.mapView.load(GameData.sceneData[GameData.sceneId - 1]);
		this.mapWidth = this.mapView.width;
		this.mapHeight = this.mapView.height;
		this.samePlace = false;

		// Example: reloading the same map after an in-map action leaves eventId at -1, so
		// samePlace becomes true. Entering it through a numbered spawn point sets eventId above 0,
		// so it does not.
		if (this.lastMap != null
				&& this.lastMap.equals(GameData.sceneData[GameData.sceneId - 1])
				&& GameCanvas2.eventId < 0) {
			this.samePlace = true;
		}

		this.lastMap = GameData.sceneData[GameData.sceneId - 1];
		this.loadProgress = 30;
		this.offsetX = 0;

		// Example: with a 240-pixel screen and a 200-pixel map, offsetX = (240 - 200) >> 1 = 20,
		// centring the map.
		if (this.mapWidth < GameCanvas.instance.screenWidth) {
			this.offsetX = (byte) (GameCanvas.instance.screenWidth
					- this.mapWidth >> 1);
		}

		this.offsetY = 0;

		if (this.mapHeight < GameCanvas.instance.screenHeight) {
			this.offsetY = (byte) (GameCanvas.instance.screenHeight
					- this.mapHeight >> 1);
		}

		this.loadProgress = 80;
		this.objectLayer = new ObjectLayer();

		if (GameData.buildingData[GameData.sceneId - 1] != null) {
			this.objectLayer.loadBuildings(
					GameData.buildingData[GameData.sceneId - 1], "/map/map_build/");
		}

		// Actor creation also sets GameData.roles[0] and GameData.roleList, which updateCamera,
		// checkActorHit and handleKeys read every frame.
		CharacterSprite[] actors = this.loadSceneActors();

		for (int i = 0; actors != null && i < actors.length; i++) {
			this.objectLayer.add(actors[i]);
		}

		this.loadProgress = 90;

		// The event script is recreated only for a different place or when newScene forces it.
		// Otherwise the existing manager keeps its progress.
		if (!this.samePlace || this.newScene) {
			this.eventManager = new EventManager();
			this.eventManager.load("/bin/scene" + GameData.sceneId
					+ "event.txt", GameData.version);
			this.newScene = false;

			if (EventManager.dateEvents == null) {
				EventManager.loadDateEvents("/bin/dateEvent.txt");
			}
		}

		this.effects = new SceneLayer();
		// The camera snaps straight to the player here; updateCamera eases toward it from then on.
		this.centerCamera();
		// Resetting to -1 makes the next reload of this map count as the same place unless a spawn
		// point is set again.
		GameCanvas2.eventId = -1;
		this.eventManager.fire(0);

		// Music plays only when enabled and the scene has a non-empty track name, looping with -1
		// at volume 100.
		if (Config.playMusicEnabled && GameData.musicData != null
				&& GameData.musicData[GameData.sceneId - 1] != null
				&& !GameData.musicData[GameData.sceneId - 1].equals("")) {
			Main.self.playMusic(GameData.musicData[GameData.sceneId - 1], -1, 100);
		}

		this.notice = new Notice();
		this.notice.setText(Notice.defaultText);
		this.notice.start();
		if (this.energyFull == null) {
			this.energyFull = TextUtil.loadImage("/gf/enegy_full.png");
		}

		if (this.energyEmpty == null) {
			this.energyEmpty = TextUtil.loadImage("/gf/enegy_empty.png");
		}

		// The image cache is cleared and the collector run once more after all scene images are
		// loaded, followed by a short pause.
		ImageCache.clear();
		System.gc();

		try {
			Thread.sleep(200L);
		} catch (InterruptedException ex) {
		}

		// Setting popupShown makes drawGame show the scene-name popup and hold back events until
		// the popup is gone.
		this.popupShown = true;
		this.loadProgress = 100;
		this.firstFrame = false;
	}

	/**
	 * Switches scene by id and reloads it in the background.
	 */
	public final void setLevel(int level) {
		GameData.sceneId = (byte) level;
		this.loadAsync();
	}

	/**
	 * Closes any open dialog and clears the current hit target and selection, hiding the reaction
	 * menu.
	 */
	public final void release() {
		if (this.dialog != null) {
			this.dialog.close();
			this.dialog = null;
		}

		this.hitTarget = null;
		KeyHandler.selectedTarget = null;
		this.showingMenu = false;
	}

	/**
	 * Starts a background load unless one is already running (state 1). drawScene shows the
	 * loading screen while state is 1.
	 */
	public final void loadAsync() {
		if (this.state != 1) {
			this.loadProgress = 0;
			this.state = 1;

			new Runnable() {

				// The anonymous Runnable starts its own thread from its instance initializer, so
				// creating it is enough to begin loading.
				public Thread thread;
				private final GameCanvas2 outer;

				{
					this.outer = GameCanvas2.this;
					this.thread = null;
					this.thread = new Thread(this);
					this.thread.start();
				}

				// Sets state 2 and phase 1 only after loadScene has returned, so the game screen
				// never draws a half-built scene.
				public final void run() {
					this.outer.loadingBack = TextUtil.loadImage("/gf/sword.gf");
					this.outer.loadingFront = TextUtil.loadImage("/gf/swordred.gf");
					this.outer.loadScene();
					this.outer.displayProgress = 0;
					// Resets loadProgress through the static setter so the next load starts its
					// bar from zero.
					GameCanvas2.setTurnByte(this.outer, (byte) 0);
					this.outer.state = 2;
					this.outer.phase = 1;
					this.outer.loadingBack = null;
					this.outer.loadingFront = null;
				}
			};
		}
	}

	/**
	 * Drops references to the previous scene's objects, roles, dialog, held keys and popup so they
	 * can be collected before the next map loads.
	 */
	private void clearWorld() {
		ImageCache.clear();
		this.followingPointer = false;
		this.objectLayer = null;
		GameData.roleList = null;
		this.dialog = null;
		GameCanvas.instance.heldKeys = null;
		this.spawnX = null;
		this.spawnY = null;
		this.popup = null;
		this.popupStartTime = 0L;
		System.gc();

		try {
			Thread.sleep(200L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Per-frame update, then paint. Game logic runs only in state 2 with phase 1. Painting happens
	 * every frame when Config.useFrameLimit is set, otherwise on even frames.
	 */
	public final void drawGame(Graphics g) {
		if (this.state == 2 && this.phase == 1) {
			this.updateCamera();

			// The popup steps through a small state machine. With no NPC name for the scene it is
			// skipped. Otherwise it is created, advanced one cell every second frame until the
			// last cell, timestamped, and finally dropped once popupDuration has passed.
			if (this.popupShown) {
				if (GameData.npcNames[GameData.sceneId - 1] == null
						|| GameData.npcNames[GameData.sceneId - 1].equals("")) {
					this.popupShown = false;
				} else if (this.popup == null) {
					this.popup = new SelectionGrid();
					this.popup.load("/av/tanchukuang.av");
					this.popup.setPosition(GameCanvas.instance.screenWidth / 2,
							GameCanvas.instance.screenHeight / 2);
				} else if (this.popup.columnIndex < this.popup.getCellCount() - 1) {
					if (GameCanvas.instance.frameCounter % 2 == 0) {
						this.popup.advance(false);
					}
				} else if (this.popupStartTime == 0L) {
					this.popupStartTime = currentTime();
				} else {
					if (currentTime() - this.popupStartTime > this.popupDuration) {
						this.popup = null;
						this.popupShown = false;
					}
				}
			} else {
				// The event script advances only when no reaction menu or message is showing. A
				// switch to the cover state during that update ends the frame early.
				if (!GameCanvas.instance.gameScreen.showingMenu
						&& !GameCanvas.instance.messageActive) {
					if (this.eventManager != null) {
						this.eventManager.update();
					}

					if (GameCanvas.gameState == GameCanvas.GS_COVER) {
						return;
					}
				}

				// Hit checks, enter/exit zones and date events run only when the event manager has
				// nothing pending.
				if (!this.eventManager.hasPending) {
					this.checkActorHit();
					this.eventManager.checkEnter(GameData.roles[0].getFrameBounds(1));
					this.eventManager.checkExit(GameData.roles[0].getFrameBounds(1));
					this.eventManager.runDateEvents(DateUtil.month, DateUtil.day);
				}
			}

			this.updateHitActors();
			this.tickActors();
			this.handleKeys();
			// Starting from 10, the actor's visibility toggles on nine even frames. On the tenth
			// the actor is hidden, removed from the layer, and event 0 fires to continue the
			// script.
			if (this.leaving && GameCanvas.instance.frameCounter % 2 == 0) {
				this.leaveCountdown = (byte) (this.leaveCountdown - 1);
				if (this.leaveCountdown > 0) {
					this.leavingActor.visible = !this.leavingActor.visible;
				} else {
					this.leavingActor.visible = false;
					this.leavingActor.removable = true;
					if (this.objectLayer != null) {
						this.objectLayer.remove(this.leavingActor);
					}

					this.leavingActor = null;
					this.leaving = false;
					this.eventManager.fire(0);
				}
			}

			if (this.effects != null) {
				this.effects.updateObjects();
			}
		}

		if (Config.useFrameLimit || GameCanvas.instance.frameCounter % 2 == 0) {
			this.drawScene(g);
		}

	}

	/**
	 * Paints by state: 1 is the loading screen, 2 the game (map or a full-screen panel chosen by
	 * phase), 3 the end story.
	 */
	private void drawScene(Graphics g) {
		int i;
		int j;
		String str;
		int k;
		int i1;

		if (this.state == 1) {
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.instance.screenWidth,
					GameCanvas.instance.screenHeight);
			this.displayProgress = this.loadProgress;
			// The front image is revealed from the left through a clip. Example: a 120-pixel-wide
			// image at 50 percent clips to 60 pixels.
			if (this.loadingBack != null && this.loadingFront != null) {
				g.drawImage(this.loadingBack, GameCanvas.instance.screenWidth / 2,
						GameCanvas.instance.screenHeight / 2, 3);
				g.setClip(GameCanvas.instance.screenWidth / 2 - this.loadingFront
						.getWidth() / 2, GameCanvas.instance.screenHeight / 2
						- this.loadingFront.getHeight() / 2, this.loadingFront
						.getWidth()
						* this.displayProgress / 100, this.loadingFront
						.getHeight());
				g.drawImage(this.loadingFront, GameCanvas.instance.screenWidth / 2,
						GameCanvas.instance.screenHeight / 2, 3);
				g.setClip(0, 0, GameCanvas.instance.screenWidth,
						GameCanvas.instance.screenHeight);
			} else {
				if (this.loadProgress == 100) {
					this.displayProgress = 100;
				}

				// Fallback bar when the images are missing. It spans from 20 pixels in on each
				// side, and its red part is j * displayProgress / 100 long.
				j = (short) (GameCanvas.instance.screenWidth - 40);
				int x1=(GameCanvas.instance.screenWidth - j) / 2;
				int x2=(GameCanvas.instance.screenWidth + j) / 2;
				int y1=GameCanvas.instance.screenHeight - 20;
				int x3=(GameCanvas.instance.screenWidth - j) / 2;
				g.setColor(16776960);
				g.drawLine(x1,y1,x2,y1);
				g.setColor(16711680);
				g.drawLine(x3,y1,(GameCanvas.instance.screenWidth-j)/2+j*this.displayProgress/100,y1);
				// The tip lines are centred vertically as a block around the screen's middle.
				if (this.tips != null) {
					k = GameCanvas.instance.screenHeight / 2 - this.tips.length
							* TextUtil.lineHeight / 2;
					g.setColor(6160368);

					for (i1 = 0; i1 < this.tips.length; ++i1) {
						g.drawString(this.tips[i1], 10, k + i1
								* TextUtil.lineHeight, 20);
					}
				}
			}

			return;
		}

		if (this.state == 2) {
			g.setColor(GameData.bgColors[GameData.sceneId - 1]);
			g.setClip(0, 0, GameCanvas.instance.screenWidth,
					GameCanvas.instance.screenHeight);
			g.fillRect(0, 0, GameCanvas.instance.screenWidth,
					GameCanvas.instance.screenHeight);
			// The map is drawn for phase 1, and for phase 3 while the menu pad is on screen 0, so
			// that menu sits over the map. Other phases draw their own full-screen panel instead.
			if (this.phase != 1
					&& (this.phase != 3 || this.pad == null || this.pad.screen != 0)) {
				if (this.phase == 4) {
					if (this.panel != null) {
						this.panel.draw(g);
					}
				} else if (this.phase == 6) {
					if (this.menuPanel != null) {
						this.menuPanel.paint(g);
					}
				} else if (this.phase == 7 && this.arena != null) {
					this.arena.draw(g);
				}
			} else {
				// Drawing is shifted by the centring offset. The map and object layer already know
				// the camera from their viewport set in updateCamera, so they draw at 0,0.
				g.translate(this.offsetX, this.offsetY);
				if (this.mapView != null) {
					this.mapView.draw(g, 0, 0);
				}

				if (this.objectLayer != null) {
					this.objectLayer.drawObjects(g, 0, 0);
				}

				if (this.mapView != null) {
					this.mapView.drawFront(g, 0, 0);
				}

				// The emotion sprite works in map coordinates, so the camera shift is applied just
				// for it and then undone.
				g.translate(-this.cameraX, -this.cameraY);
				if (this.emotionSprite != null) {
					this.emotionSprite.draw(g);
					if (GameCanvas.instance.frameCounter % 2 == 0) {
						this.emotionSprite.advance(true);
					}
				}

				g.translate(this.cameraX, this.cameraY);
				if (this.effects != null) {
					this.effects.drawObjects(g, 0, 0);
				}

				// The gauge fills from the bottom by clipping the full image. Example: with a
				// 40-pixel image, energy 30 and maxEnergy 100, 12 rows show, starting at y = 1 +
				// 28.
				if (this.energyFull != null && this.energyEmpty != null) {
					g.drawImage(this.energyEmpty, 1, 1, 20);
					j = this.energyFull.getWidth();
					int i2 = this.energyFull.getHeight() * GameData.energy
							/ GameData.maxEnergy;
					g.setClip(1, 1 + (this.energyFull.getHeight() - i2),
								j, i2);
					g.drawImage(this.energyFull, 1, 1, 20);
					g.setClip(0, 0, GameCanvas.instance.screenWidth,
								GameCanvas.instance.screenHeight);
					if (Config.allowDebug) {
						TextUtil.drawText(g, new StringBuffer().append("好感 ").append(GameData.favor).toString(), 1,
								1 + this.energyFull.getHeight(), 16777215,
								16280126, 20);
					}
				} else {
					TextUtil.drawText(g, new StringBuffer().append("精力 ").append(GameData.energy).toString(), 5, 5, 16777215,
							16280126, 20);
					if (Config.allowDebug) {
						TextUtil.drawText(g, new StringBuffer().append("好感 ").append(GameData.favor).toString(), 5,
								5 + TextUtil.lineHeight, 16777215,
								16280126, 20);
					}
				}

				// The centring shift is undone before screen-fixed items (date, popup, soft-key
				// icon, notice) are drawn.
				g.translate(-this.offsetX, -this.offsetY);
				g.setClip(0, 0, GameCanvas.instance.screenWidth,
						GameCanvas.instance.screenHeight);
				DateUtil.drawDate(g, GameCanvas.instance.screenWidth - 5, 10);
				if (this.popupShown && this.popup != null) {
					this.popup.draw(g);
					// The scene name is drawn only once the popup animation has reached its last
					// cell.
					if (this.popup.columnIndex == this.popup.getCellCount() - 1) {
						TextUtil.drawText(g, GameData.npcNames[GameData.sceneId
								- 1], GameCanvas.instance.screenWidth / 2,
								GameCanvas.instance.screenHeight / 2
										+ TextUtil.lineHeight / 2, 16762411,
								13000967, 33);
					}
				}

				// The confirm icon goes to the right corner when soft keys are swapped, otherwise
				// to the left. The back icon below uses the opposite corner.
				if (Config.swapSoftKeys) {
					MainMenuScreen.drawConfirmIcon(g,
							GameCanvas.instance.screenWidth - 1,
							GameCanvas.instance.screenHeight - 1, false);
				} else {
					MainMenuScreen.drawConfirmIcon(g, 1,
							GameCanvas.instance.screenHeight - 1, true);
				}

				if (GameCanvas.instance.frameCounter % 3 == 0) {
					this.objectLayer.animate();
				}

				if (this.notice != null && this.notice.isShowing()) {
					this.notice.draw(g);
				}
			}

			// The message box draws over whatever the phase painted.
			if (this.showingMenu && this.dialog != null && this.dialog.active) {
				this.dialog.draw(g);
			}

			if (this.phase == 3) {
				if (this.pad != null) {
					this.pad.paint(g);
				}

				if (this.pad != null && this.pad.screen == 0) {
					if (Config.swapSoftKeys) {
						MainMenuScreen.drawBackIcon(g, 1,
								GameCanvas.instance.screenHeight - 1, false);
					} else {
						MainMenuScreen.drawBackIcon(g,
								GameCanvas.instance.screenWidth - 1,
								GameCanvas.instance.screenHeight - 1, true);
					}
				}
			}

			if (this.sleeping) {
				g.setColor(0);
				g.setClip(0, 0, GameCanvas.instance.screenWidth,
						GameCanvas.instance.screenHeight);
				g.fillRect(0, 0, GameCanvas.instance.screenWidth,
						GameCanvas.instance.screenHeight);
				g.setColor(16777215);
				g.drawString("睡觉....过了一天", GameCanvas.instance.screenWidth / 2,
						GameCanvas.instance.screenHeight / 2, 17);
				// The sleep screen is timed in painted frames, not milliseconds.
				this.sleepTimer = (byte) (this.sleepTimer - 1);
				if (this.sleepTimer <= 0) {
					this.sleeping = false;
					DateUtil.advanceDays(1);
					this.eventManager.fire(0);
				}
			}

			// Debug drawing comes after the scene. Object layer bookkeeping runs last, once
			// everything is painted.
			this.drawDebug(g);
			if (this.objectLayer != null) {
				this.objectLayer.updateObjects();
			}
		} else if (this.state == 3) {
			// Reads the section between the endStory markers once and wraps it to the screen width
			// minus 10.
			if (this.storyLines == null) {
				str = TextUtil
						.readText("/bin/story.txt");
				this.storyLines = TextUtil.splitLines(TextUtil.section(
						str, "endStory:", "endStoryEnd"), "\r\n",
						GameCanvas.instance.screenWidth - 10);
			}

			g.setColor(0);
			g.setClip(0, 0, GameCanvas.instance.screenWidth,
					GameCanvas.instance.screenHeight);
			g.fillRect(0, 0, GameCanvas.instance.screenWidth,
					GameCanvas.instance.screenHeight);
			g.setClip(0, 0, GameCanvas.instance.screenWidth,
					GameCanvas.instance.screenHeight);
			g.setColor(16776960);

			for (i = 0; this.storyLines != null && i < this.storyLines.length; ++i) {
				g.drawString(this.storyLines[i], 5, 5 + i
						* TextUtil.font.getHeight(), 20);
			}

			g.setColor(16777215);
			g.drawString("完", GameCanvas.instance.screenWidth / 2,
					GameCanvas.instance.screenHeight - 5, 33);
		}

	}

	/**
	 * Steps every moving character toward its target. objectType 1 marks sprites that are
	 * CharacterSprite instances, which makes the casts valid.
	 */
	private void updateHitActors() {
		for (int i = 0; this.objectLayer != null && this.objectLayer.sprites != null
				&& i < this.objectLayer.sprites.length; ++i) {
			if (this.objectLayer.sprites[i] != null
					&& this.objectLayer.sprites[i].objectType == 1
					&& ((CharacterSprite) this.objectLayer.sprites[i]).moving) {
				((CharacterSprite) this.objectLayer.sprites[i]).moveToTarget();
			}
		}

	}

	/**
	 * Updates started characters with roleId above 1. Actors with lower role ids are not updated
	 * here.
	 */
	private void tickActors() {
		for (int i = 0; this.objectLayer != null && this.objectLayer.sprites != null
				&& i < this.objectLayer.sprites.length; ++i) {
			if (this.objectLayer.sprites[i] != null
					&& this.objectLayer.sprites[i].objectType == 1
					&& ((CharacterSprite) this.objectLayer.sprites[i]).roleId > 1
					&& ((CharacterSprite) this.objectLayer.sprites[i]).started) {
				((CharacterSprite) this.objectLayer.sprites[i]).update();
			}
		}

	}

	/**
	 * Finds the character the player is facing, if any, while no event is busy and the map phase
	 * is active.
	 */
	private void checkActorHit() {
		if (this.eventManager.busy) {
			return;
		}

		if (this.phase == 1 && GameData.roles[0] != null) {
			this.hitTarget = null;
			short[] reach = GameData.roles[0].getReachBox();

			for (int i = 0; GameData.roleList != null
					&& i < GameData.roleList.length; ++i) {
				if (GameData.roleList[i] != null) {
					short[] bounds = GameData.roleList[i].getFrameBounds(1);
					if (bounds != null) {
						// Grows each frame box by 5 pixels on every side (x and y back 5, width
						// and height up 10) so near misses still count as hits.
						bounds[0] -= 5;
						bounds[1] -= 5;
						bounds[2] += 10;
						bounds[3] += 10;
						if (reach != null
								&& bounds != null
								&& TextUtil.overlaps(reach[0], reach[1], reach[2], reach[3],
										bounds[0], bounds[1], bounds[2], bounds[3])) {
							this.hitTarget = GameData.roleList[i];
							return;
						}
					}
				}
			}
		}

	}

	/**
	 * Eases the camera toward its target by at most 6 pixels per axis per frame. Example: from 0
	 * toward 20, cameraX goes 6, 12, 18, then 20. In free-camera mode the position is left to
	 * handleKeys.
	 */
	private void updateCamera() {
		if (!Config.freeCamera) {
			short cx = 0;
			short cy = 0;
			if (this.followingPointer) {
				if (this.pointerMode == 0) {
					cx = (short) (this.pointerX - GameCanvas.instance.screenWidth / 2);
					cy = (short) (this.pointerY - GameCanvas.instance.screenHeight / 2);
				} else if (this.pointerMode == 1) {
					cx = (short) (this.pointer.x - GameCanvas.instance.screenWidth / 2);
					cy = (short) (this.pointer.y - GameCanvas.instance.screenHeight / 2);
				}
			} else {
				cx = (short) (GameData.roles[0].x - GameCanvas.instance.screenWidth / 2);
				cy = (short) (GameData.roles[0].y - GameCanvas.instance.screenHeight / 2);
			}

			// The target is clamped to the map. If the map is smaller than the screen, the upper
			// limit goes negative and is raised back to 0.
			if (cx < 0) {
				cx = 0;
			} else if (cx > this.mapWidth
					- GameCanvas.instance.screenWidth) {
				cx = (short) (this.mapWidth - GameCanvas.instance.screenWidth);
				if (cx < 0) {
					cx = 0;
				}
			}

			if (cy < 0) {
				cy = 0;
			} else if (cy > this.mapHeight
					- GameCanvas.instance.screenHeight) {
				cy = (short) (this.mapHeight - GameCanvas.instance.screenHeight);
				if (cy < 0) {
					cy = 0;
				}
			}

			// An axis counts as stopped when it did not move this frame. Both must be stopped to
			// report the camera as centred.
			boolean xStopped = false;
			boolean yStopped = false;
			if (this.cameraX < cx
					&& this.cameraX < this.mapWidth
							- GameCanvas.instance.screenWidth) {
				this.cameraX = (short) (this.cameraX + 6);
				if (this.cameraX > cx) {
					this.cameraX = cx;
				}
			} else if (this.cameraX > cx && this.cameraX > 0) {
				this.cameraX = (short) (this.cameraX - 6);
				if (this.cameraX < cx) {
					this.cameraX = cx;
				}
			} else {
				xStopped = true;
			}

			if (this.cameraY < cy
					&& this.cameraY < this.mapHeight
							- GameCanvas.instance.screenHeight) {
				this.cameraY = (short) (this.cameraY + 6);
				if (this.cameraY > cy) {
					this.cameraY = cy;
				}
			} else if (this.cameraY > cy && this.cameraY > 0) {
				this.cameraY = (short) (this.cameraY - 6);
				if (this.cameraY < cy) {
					this.cameraY = cy;
				}
			} else {
				yStopped = true;
			}

			if (xStopped && yStopped && !this.cameraCentered) {
				this.cameraCentered = true;
				this.eventManager.fire(0);
			}
		}

		// The final camera position is pushed to the map, objects and effects every frame,
		// including in free-camera mode, so they cull and draw for the current view.
		if (this.mapView != null) {
			this.mapView.setViewport(this.cameraX, this.cameraY,
					GameCanvas.instance.screenWidth,
					GameCanvas.instance.screenHeight);
		}

		if (this.objectLayer != null) {
			this.objectLayer.setOffset(this.cameraX, this.cameraY,
					GameCanvas.instance.screenWidth,
					GameCanvas.instance.screenHeight);
		}

		if (this.effects != null) {
			this.effects.setOffset(this.cameraX, this.cameraY,
					GameCanvas.instance.screenWidth,
					GameCanvas.instance.screenHeight);
		}

	}

	/**
	 * Sets the camera straight onto the player with the same clamping as updateCamera, without
	 * easing.
	 */
	private void centerCamera() {
		if (GameData.roles[0] != null) {
			this.cameraX = (short) (GameData.roles[0].x - GameCanvas.instance.screenWidth / 2);
			this.cameraY = (short) (GameData.roles[0].y - GameCanvas.instance.screenHeight / 2);
		}

		if (this.cameraX < 0) {
			this.cameraX = 0;
		} else if (this.cameraX > this.mapWidth
				- GameCanvas.instance.screenWidth) {
			this.cameraX = (short) (this.mapWidth - GameCanvas.instance.screenWidth);
			if (this.cameraX < 0) {
				this.cameraX = 0;
			}
		}

		if (this.cameraY < 0) {
			this.cameraY = 0;
		} else if (this.cameraY > this.mapHeight
				- GameCanvas.instance.screenHeight) {
			this.cameraY = (short) (this.mapHeight - GameCanvas.instance.screenHeight);
			if (this.cameraY < 0) {
				this.cameraY = 0;
			}
		}

	}

	/**
	 * Debug overlay. Each block translates into map coordinates (minus camera, plus offset) and
	 * back, so the net transform is unchanged afterwards.
	 */
	private void drawDebug(Graphics g) {
		if (Config.debug) {
			g.translate(-this.cameraX, -this.cameraY);
			g.translate(this.offsetX, this.offsetY);
			if (this.mapView != null) {
				this.mapView.draw(g);
			}

			if (this.objectLayer != null) {
				this.objectLayer.draw(g);
			}

			int x;
			int i;
			for (x = 0; this.eventManager.hotspots != null
					&& x < this.eventManager.hotspots.length; ++x) {
				// Hotspots whose id is in GameData.unlockedIds are drawn in a slightly darker
				// shade than the rest.
				if (TextUtil.contains(GameData.unlockedIds,
						this.eventManager.hotspots[x].id)) {
					g.setColor(15658734);
				} else {
					g.setColor(16777215);
				}

				g.drawRect(this.eventManager.hotspots[x].rect[0],
							this.eventManager.hotspots[x].rect[1],
							this.eventManager.hotspots[x].rect[2],
							this.eventManager.hotspots[x].rect[3]);
				g.drawString(
						String.valueOf(this.eventManager.hotspots[x].label),
						this.eventManager.hotspots[x].rect[0],
						this.eventManager.hotspots[x].rect[1], 20);
			}

			if (this.spawnX != null && this.spawnY != null) {
				g.setColor(16776960);

				// Each spawn point gets a 30-pixel cross labelled with its 1-based number, the
				// same number eventId uses.
				for (x = 0; x < this.spawnX.length; ++x) {
					g.drawLine(this.spawnX[x] - 15, this.spawnY[x],
								this.spawnX[x] + 15, this.spawnY[x]);
					g.drawLine(this.spawnX[x], this.spawnY[x] - 15,
								this.spawnX[x], this.spawnY[x] + 15);
					g.drawString(String.valueOf(x + 1), this.spawnX[x] + 1,
							this.spawnY[x] - 1, 36);
				}
			}

			g.translate(-this.offsetX, -this.offsetY);
			g.translate(this.cameraX, this.cameraY);
			if (GameData.roles[0] != null) {
				short[] aw = GameData.roles[0].getFrameBounds(0);
				g.translate(-this.cameraX, -this.cameraY);
				g.translate(this.offsetX, this.offsetY);
				g.setColor(255);

				// getFrameBounds(0) returns x, y, width and height groups of four, one rectangle
				// per group.
				for (i = 0; aw != null && i < aw.length; i += 4) {
					g.drawRect(aw[i], aw[i + 1], aw[i + 2], aw[i + 3]);
				}

				g.translate(-this.offsetX, -this.offsetY);
				g.translate(this.cameraX, this.cameraY);
			}

			g.setColor(16777215);
			// The selection is normalised so a drag in any direction gives a positive width and
			// height.
			int left = this.selX1 < this.selX2 ? this.selX1
					: this.selX2;
			int top = this.selY1 < this.selY2 ? this.selY1
					: this.selY2;
			int right = this.selX2 > this.selX1 ? this.selX2
					: this.selX1;
			int bottom = this.selY2 > this.selY1 ? this.selY2
					: this.selY1;
			g.translate(-this.cameraX, -this.cameraY);
			g.translate(this.offsetX, this.offsetY);
			g.drawRect(left, top, right - left, bottom - top);
			g.setColor(0);
			// The label is drawn twice, black offset by one pixel and then white, to give it a
			// shadow.
			g.drawString(new StringBuffer().append("(").append(left).append(",")
					.append(top).append(",").append(right - left).append(",")
					.append(bottom - top).append(")").toString(), left + 1, bottom + 1, 20);
			g.setColor(16777215);
			g.drawString(new StringBuffer().append("(").append(left).append(",")
					.append(top).append(",").append(right - left).append(",")
					.append(bottom - top).append(")").toString(), left, bottom, 20);
			g.translate(-this.offsetX, -this.offsetY);
			g.translate(this.cameraX, this.cameraY);
			g.setColor(16777215);
			g.drawString(new StringBuffer().append("场景").append(GameData.sceneId).toString(),
					GameCanvas.instance.screenWidth / 2,
					GameCanvas.instance.screenHeight / 2, 33);
		}

	}

	/**
	 * Routes one key press. Nothing happens while the scene-name popup is up. Debug keys come
	 * first; then state 2 sends the key to the pad, shop, arena or KeyHandler by phase, and state
	 * 3 closes the application.
	 */
	public final void handleKey(int key) {
		if (this.popupShown) {
			return;
		}

		if (Config.allowDebug) {
			if (key == '1') {
				this.newScene = true;
				this.loadAsync();
			} else if (key == '7') {
				// Fixed test battle. Split on commas with cursor 1, battleResult reads own side
				// "1/2/3/6/7" from index 2, opponent level 6 from index 4, and opposing side
				// "4/5/8/9/10" from index 5.
				String str = "战斗,3,1/2/3/6/7,8,6,4/5/8/9/10,0,1";
				String[] ary = TextUtil.splitBy(str, ",");
				GameCanvas.instance.gameScreen.battleResult(ary, 1);
				GameCanvas.instance.messageActive = false;
				this.showingMenu = false;
				System.out.println("300K战斗测试1");
			} else if (key == '9') {
				String str = "战斗,1,1,2,6,2,2,2";
				String[] ary = TextUtil.splitBy(str, ",");
				GameCanvas.instance.gameScreen.battleResult(ary, 1);
				GameCanvas.instance.messageActive = false;
				this.showingMenu = false;
				System.out.println("300K战斗测试2");
			}
		}

		if (this.state == 2) {
			if (this.phase == 3) {
				if (this.pad != null) {
					this.pad.handleKey(key);
				}

				return;
			}

			if (this.phase == 6) {
				if (this.menuPanel != null) {
					this.menuPanel.onKey(key);
				}

				return;
			}

			// Every phase other than 3, 6 and 7 uses the general KeyHandler.
			if (this.phase != 7) {
				KeyHandler.handleKey(key);
				return;
			}

			if (this.arena != null) {
				this.arena.handleKey(key);
			}
		} else if (this.state == 3) {
			try {
				Main.self.destroyApp(true);
			}
			catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Polls held keys once per frame. In free-camera mode one arrow moves the camera by
	 * Config.defaultSize, and the early returns limit it to one axis per frame. Otherwise the
	 * player walks.
	 */
	private void handleKeys() {
		if (!this.popupShown) {
			if (Config.freeCamera) {
				if (TextUtil.contains(GameCanvas.instance.heldKeys, 2)) {
					this.cameraX = (short) (this.cameraX - Config.defaultSize);
					return;
				}

				if (TextUtil.contains(GameCanvas.instance.heldKeys, 5)) {
					this.cameraX = (short) (this.cameraX + Config.defaultSize);
					return;
				}

				if (TextUtil.contains(GameCanvas.instance.heldKeys, 1)) {
					this.cameraY = (short) (this.cameraY - Config.defaultSize);
					return;
				}

				if (TextUtil.contains(GameCanvas.instance.heldKeys, 6)) {
					this.cameraY = (short) (this.cameraY + Config.defaultSize);
					return;
				}
			} else if (this.phase == 1 && !this.eventManager.busy
					&& GameData.roles[0] != null) {
				// Key codes map to directions in priority order: 2 gives direction 2, 5 gives 3, 1
				// gives 1, and 6 gives 0. keyOverride counts as held. With no direction, the
				// player shows frame 0.
				if (TextUtil.contains(GameCanvas.instance.heldKeys, 2) || this.keyOverride == 2) {
					GameData.roles[0].setDirection(2);
					GameData.roles[0].advance();
				} else if (TextUtil.contains(GameCanvas.instance.heldKeys, 5) || this.keyOverride == 5) {
					GameData.roles[0].setDirection(3);
					GameData.roles[0].advance();
				} else if (TextUtil.contains(GameCanvas.instance.heldKeys, 1) || this.keyOverride == 1) {
					GameData.roles[0].setDirection(1);
					GameData.roles[0].advance();
				} else if (TextUtil.contains(GameCanvas.instance.heldKeys, 6) || this.keyOverride == 6) {
					GameData.roles[0].setDirection(0);
					GameData.roles[0].advance();
				} else if (!this.eventManager.busy) {
					GameData.roles[0].setFrame(0);
				}
			}

		}
	}

	/**
	 * Builds the scene's characters from its role file. Only the phaseAll section is used, with
	 * one roleN block per id listed between the roles markers. The result is null when the file or
	 * section is missing or no role qualifies.
	 */
	private CharacterSprite[] loadSceneActors() {
		CharacterSprite[] actors = null;
		byte sceneId = GameData.sceneId;
		String str = TextUtil.readText("/bin/scene"+sceneId+"role.txt");
		if (str == null) {
			return null;
		}

		str= TextUtil.section(str,"phaseAll:","phaseAllEnd");
		if (str == null) {
			return actors;
		}

		byte[] idList = TextUtil.parseByteList(str,"roles:","rolesEnd");
		Vector vector = new Vector();

			for (int i = 0; i < idList.length; i++) {
				String role = TextUtil.section(str, new StringBuffer().append("role").append(idList[i]).append(":").toString(), new StringBuffer().append("role").append(idList[i]).append("End").toString());

				if (role != null) {
					byte type = TextUtil.getByte(role, "spriteType");
					short[] xs = TextUtil.getShortArray(role, "x");
					short[] ys = TextUtil.getShortArray(role, "y");
					byte pos = TextUtil.getByte(role, "defaultPos");
					byte roleId = idList[i];
					byte[] dirs = TextUtil.parseBytes(role, "dir");
					String[] ds = TextUtil.getStringArray(role, "days");
					short[][] days = (short[][]) null;
					// Each days entry is a "from-to" pair. Example: "3-7" gives {3, 7}, so day
					// numbers 3 to 7 keep the role.
					if (ds != null) {
						days = new short[ds.length][];
						for (int j = 0; j < days.length; j++) {
							days[j] = TextUtil.splitShorts(ds[j], "-");
						}
					}
					byte walk = TextUtil.getByte(role, "walk");
					short[] range = TextUtil.getShortArray(role, "range");
					// spriteType 1 is the player. Its coordinate lists double as the spawn points
					// shown by the debug overlay.
					if (type == 1) {
						this.spawnX = xs;
						this.spawnY = ys;
					}

					if (type == 1) {
						if (days != null) {
							boolean match = false;
							for (int j = 0; j < days.length; j++) {
								if (DateUtil.getDayNumber() >= days[j][0] && DateUtil.getDayNumber() <= days[j][1]) {
									match = true;
									break;
								}
							}
							if (!match) {
								continue;
							}
						}
						if (GameData.roles == null) {
							GameData.roles = new CharacterSprite[1];
						}
						// Body names not ending in .png, .gf or .ps load as an animation grid,
						// with optional body-change tables. The others load as a single cached
						// image.
						if (!GameData.roleBodies[roleId - 1].toLowerCase().endsWith(".png") && !GameData.roleBodies[roleId - 1].toLowerCase().endsWith(".gf") && !GameData.roleBodies[roleId - 1].toLowerCase().endsWith(".ps")) {
							SelectionGrid grid = new SelectionGrid();
							if (GameData.bodyChanges[roleId - 1] != null) {
								String[] firstTable = TextUtil.splitBy(GameData.bodyChanges[roleId - 1][0], "/");
								String[] secondTable = TextUtil.splitBy(GameData.bodyChanges[roleId - 1][1], "/");
								grid.loadWithTables(GameData.roleBodies[roleId - 1], firstTable, secondTable, 0);
							} else {
								grid.load(GameData.roleBodies[roleId - 1]);
							}
							GameData.roles[0] = new CharacterSprite(grid);
							GameData.roles[0].roleId = roleId;
							GameData.roles[0].name = GameData.roleNames[roleId - 1];
						} else {
							GameData.roles[0] = new CharacterSprite(ImageCache.load(GameData.roleBodies[roleId - 1]));
						}

						// Example: with eventId 2 and three spawn entries, the player starts at
						// xs[1], ys[1] facing dirs[1]. If eventId is beyond the list, defaultPos
						// (1-based) is used instead.
						if (GameCanvas2.eventId > 0) {
							boolean found = false;
							for (int j = 0; j < xs.length; j++) {
								if (j + 1 == GameCanvas2.eventId) {
									GameData.roles[0].setPosition(xs[j], ys[j]);
									GameData.roles[0].setDirection(dirs[j]);
									found = true;
									break;
								}
							}

							if (!found) {
								GameData.roles[0].setPosition(xs[pos - 1], ys[pos - 1]);
								GameData.roles[0].setDirection(dirs[pos - 1]);
							}
						} else {
								GameData.roles[0].setPosition(xs[pos - 1], ys[pos - 1]);
								GameData.roles[0].setDirection(dirs[pos - 1]);
						}
						vector.addElement(GameData.roles[0]);
						// A pending chat restore puts the player back at the saved position and
						// facing. The flag is then cleared so this happens only once.
						if (ChatScreen.pendingRestore) {
							GameData.roles[0].setPosition(GameData.player.x, GameData.player.y);
							GameData.roles[0].setDirection(GameData.player.facing);
							ChatScreen.pendingRestore = false;
						}
					} else if (!TextUtil.contains(GameData.departedRoleIds, roleId)) {
						if (days != null) {
							boolean match = false;
							for (int j = 0; j < days.length; j++) {
								if (DateUtil.getDayNumber() >= days[j][0] && DateUtil.getDayNumber() <= days[j][1]) {
									match = true;
									break;
								}
							}
							if (!match) {
								continue;
							}
						}
						boolean cachedHitActor = false;
						// A role already in roleList is reused. It is moved to its saved place if
						// one exists, otherwise to its first coordinate; its facing is kept in
						// that case.
						for (int j = 0; GameData.roleList != null && j < GameData.roleList.length; j++) {
							if (GameData.roleList[j] != null && GameData.roleList[j].roleId == roleId) {
								short[] row;
								row = GameData.findSavedPlace(roleId);
								if (row != null) {
									GameData.roleList[j].setPosition(row[0], row[1]);
									GameData.roleList[j].setDirection(row[2]);
								} else {
									GameData.roleList[j].setPosition(xs[0], ys[0]);
								}
								cachedHitActor = true;
								vector.addElement(GameData.roleList[j]);
								break;
							}
						}

						if (!cachedHitActor && GameData.roleBodies[roleId - 1] != null && !GameData.roleBodies[roleId - 1].equals("")) {
							if (!Config.useFrameLimit) {
								System.gc();
								try {
									Thread.sleep(200L);
								}
								catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// roleList grows by exactly one slot per newly created role, and the
							// new sprite is stored in the last slot.
							if (GameData.roleList == null) {
								GameData.roleList = new CharacterSprite[1];
							} else {
								CharacterSprite[] grown = new CharacterSprite[GameData.roleList.length + 1];
								System.arraycopy(GameData.roleList, 0, grown, 0, GameData.roleList.length);
								GameData.roleList = grown;
							}
							CharacterSprite sprite2;
							if (!GameData.roleBodies[roleId - 1].toLowerCase().endsWith(".png") && !GameData.roleBodies[roleId - 1].toLowerCase().endsWith(".gf") && !GameData.roleBodies[roleId - 1].toLowerCase().endsWith(".ps")) {
								SelectionGrid grid = new SelectionGrid();
								if (GameData.bodyChanges[roleId - 1] != null) {
									String[] firstTable = TextUtil.splitBy(GameData.bodyChanges[roleId - 1][0], "/");
									String[] secondTable = TextUtil.splitBy(GameData.bodyChanges[roleId - 1][1], "/");
									grid.loadWithTables(GameData.roleBodies[roleId - 1], firstTable, secondTable, 0);
								} else {
									grid.load(GameData.roleBodies[roleId - 1]);
								}
								sprite2 = new CharacterSprite(grid);
							} else {
								sprite2 = new CharacterSprite(ImageCache.load(GameData.roleBodies[roleId - 1]));
							}
							sprite2.roleId = roleId;
							sprite2.name = GameData.roleNames[roleId - 1];
							short[] row;
							row = GameData.findSavedPlace(roleId);
							if (row != null) {
								sprite2.setPosition(row[0], row[1]);
								sprite2.setDirection(row[2]);
							} else {
								sprite2.setPosition(xs[0], ys[0]);
								sprite2.setDirection(dirs[0]);
							}

							// walk 1 makes the role wander inside its range at speed 2. Other
							// values leave it standing.
							if (walk == 1) {
								sprite2.active = true;
								sprite2.limits = range;
								sprite2.speed2 = 2;
							} else {
								sprite2.active = false;
							}
							sprite2.activate();
							GameData.roleList[GameData.roleList.length - 1] = sprite2;
							vector.addElement(sprite2);
						}
					}
				}
			}
		if (vector.size() > 0) {
			actors = new CharacterSprite[vector.size()];
			vector.copyInto(actors);
		}
		// Saved places are cleared after use, so they only affect this one load.
		GameData.savedPlaces = null;
		return actors;
	}

	/**
	 * Marks a role as gone for good and removes it with the blink animation if it is on screen. If
	 * it is not on screen, the script continues at once with event 0.
	 */
	public final void roleLeaves(int roleId) {
		if (!TextUtil.contains(GameData.departedRoleIds, roleId)) {
			GameData.departedRoleIds = TextUtil.appendShort(GameData.departedRoleIds, roleId);
		}

		this.leavingActor = null;

		// The scan stops at the first empty slot. If several sprites share the role id, the last
		// one found leaves.
		for (int i = 0; this.objectLayer != null && this.objectLayer.sprites != null && i < this.objectLayer.sprites.length && this.objectLayer.sprites[i] != null; ++i) {
			if (this.objectLayer.sprites[i].roleId == roleId) {
				this.leavingActor = (CharacterSprite) this.objectLayer.sprites[i];
			}
		}

		if (this.leavingActor != null) {
			// The countdown of 10 is consumed in drawGame every second frame.
			this.leaveCountdown = 10;
			this.leaving = true;
		} else {
			this.eventManager.fire(0);
		}

	}

	/**
	 * Opens a message box with the script lines from nextLine onward. If none remain, its lines
	 * are null.
	 */
	public final void openDialog(String[] line, int nextLine) {
		this.dialog = new MessageBox2();
		Vector vector = new Vector();
		String[] array = null;

		for (int i = nextLine; i < line.length; i++) {
			vector.addElement(line[i]);
		}
		if (vector.size() > 0) {
			array = new String[vector.size()];
			vector.copyInto(array);
		}

		this.dialog.lines = array;
		this.dialog.current = 0;
		this.dialog.layout();
		this.dialog.active = true;
		this.showingMenu = true;
	}

	/**
	 * Decides a battle by comparing weighted stat totals. Only the first opposing id is used: it
	 * picks a 1-based record from the player list file to build the opponent. More than one own id
	 * makes it a team match for rewards.
	 */
	public final void battleResult(String[] line, int cursor) {
		boolean teamMatch = false;
		String ownSide = line[cursor + 1];
		short opponentLevel = (short) TextUtil.toInt(line[cursor + 3]);
		String opposingSide = line[cursor + 4];

		short[] ownIds = TextUtil.splitShorts(ownSide, "/");
		short[] opposingIds = TextUtil.splitShorts(opposingSide, "/");
		if (ownIds.length > 1) {
			teamMatch = true;
		}
		String allPlayers = TextUtil.readText("/bin/allPlayer.txt");
		String[] playerRecords = TextUtil.splitBy(allPlayers, "player:", "end");
		CharacterSprite charA = GameData.player;
		CharacterSprite charB = new CharacterSprite(playerRecords[opposingIds[0] - 1]);
		short[] selfTotal = new short[10];
		short[] compTotal = new short[10];
		short[] selfWeight = new short[10];
		short[] compWeight = new short[10];

		// Category 0 uses stat 0 with a fixed weight of 10. Categories 1 to 9 use stats 2 to 10.
		// Each weight comes from the highest skill experience in a matching tree divided by 6,
		// then levelToIndex. Example: a best exp of 14 gives 14 / 6 = 2, which maps to weight 11.
		for (int i = 0; i < 10; i++) {
			switch (i) {
			case 0:
				selfTotal[i] = charA.getTotalStat(0);
				compTotal[i] = charB.getTotalStat(0);
				selfWeight[i] = 10;
				compWeight[i] = 10;
				break;
			case 1:
				selfTotal[i] = charA.getTotalStat(2);
				compTotal[i] = charB.getTotalStat(2);
				short[] anA = skillExps(charA.skillLevels[1]);
				selfWeight[i] = (short) levelToIndex((byte) (anA[GameData.maxIndex(anA)] / 6));
				short[] anB = skillExps(charB.skillLevels[1]);
				compWeight[i] = (short) levelToIndex((byte) (anB[GameData.maxIndex(anB)] / 6));
				break;
			case 2:
				selfTotal[i] = charA.getTotalStat(3);
				compTotal[i] = charB.getTotalStat(3);
				short[] anA1 = skillExps(charA.skillLevels[0]);
				selfWeight[i] = (short) levelToIndex((byte) (anA1[GameData.maxIndex(anA1)] / 6));
				short[] anB1 = skillExps(charB.skillLevels[0]);
				compWeight[i] = (short) levelToIndex((byte) (anB1[GameData.maxIndex(anB1)] / 6));
				break;
			case 3:
				selfTotal[i] = charA.getTotalStat(4);
				compTotal[i] = charB.getTotalStat(4);
				short[] anA2 = skillExps(charA.skillLevels[6]);
				selfWeight[i] = (short) levelToIndex((byte) (anA2[GameData.maxIndex(anA2)] / 6));
				short[] anB2 = skillExps(charB.skillLevels[6]);
				compWeight[i] = (short) levelToIndex((byte) (anB2[GameData.maxIndex(anB2)] / 6));
				break;
			case 4:
				selfTotal[i] = charA.getTotalStat(5);
				compTotal[i] = charB.getTotalStat(5);
				short[] anA3 = skillExps(charA.skillLevels[5]);
				selfWeight[i] = (short) levelToIndex((byte) (anA3[GameData.maxIndex(anA3)] / 6));
				short[] anB3 = skillExps(charB.skillLevels[5]);
				compWeight[i] = (short) levelToIndex((byte) (anB3[GameData.maxIndex(anB3)] / 6));
				break;
			case 5:
				selfTotal[i] = charA.getTotalStat(6);
				compTotal[i] = charB.getTotalStat(6);
				short[] anA4 = skillExps(charA.skillLevels[2]);
				selfWeight[i] = (short) levelToIndex((byte) (anA4[GameData.maxIndex(anA4)] / 6));
				short[] anB4 = skillExps(charB.skillLevels[2]);
				compWeight[i] = (short) levelToIndex((byte) (anB4[GameData.maxIndex(anB4)] / 6));
				break;
			case 6:
				selfTotal[i] = charA.getTotalStat(7);
				compTotal[i] = charB.getTotalStat(7);
				short[] anA5 = skillExps(charA.skillLevels[3]);
				selfWeight[i] = (short) levelToIndex((byte) (anA5[GameData.maxIndex(anA5)] / 6));
				short[] anB5 = skillExps(charB.skillLevels[3]);
				compWeight[i] = (short) levelToIndex((byte) (anB5[GameData.maxIndex(anB5)] / 6));
				break;
			case 7:
				selfTotal[i] = charA.getTotalStat(8);
				compTotal[i] = charB.getTotalStat(8);
				short[] anA6 = skillExps(charA.skillLevels[4]);
				selfWeight[i] = (short) levelToIndex((byte) (anA6[GameData.maxIndex(anA6)] / 6));
				short[] anB6 = skillExps(charB.skillLevels[4]);
				compWeight[i] = (short) levelToIndex((byte) (anB6[GameData.maxIndex(anB6)] / 6));
				break;
			case 8:
				selfTotal[i] = charA.getTotalStat(9);
				compTotal[i] = charB.getTotalStat(9);
				short[] anA7 = skillExps(charA.skillLevels[7]);
				selfWeight[i] = (short) levelToIndex((byte) (anA7[GameData.maxIndex(anA7)] / 6));
				short[] anB7 = skillExps(charB.skillLevels[7]);
				compWeight[i] = (short) levelToIndex((byte) (anB7[GameData.maxIndex(anB7)] / 6));
				break;
			case 9:
				selfTotal[i] = charA.getTotalStat(10);
				compTotal[i] = charB.getTotalStat(10);
				short[] anA8 = skillExps(charA.skillLevels[8]);
				selfWeight[i] = (short) levelToIndex((byte) (anA8[GameData.maxIndex(anA8)] / 6));
				short[] anB8 = skillExps(charB.skillLevels[8]);
				compWeight[i] = (short) levelToIndex((byte) (anB8[GameData.maxIndex(anB8)] / 6));
				break;
			}
		}
		// 加权后的属性总和
		int selfScore = 0;
		int opponentScore = 0;

		for (int i = 0; i < 10; i++) {
			selfScore += (selfTotal[i] * selfWeight[i]);
			opponentScore += (compTotal[i] * compWeight[i]);
		}
		boolean won;
		// A tie counts as a win. The outcome is stored as 1 or -1 for the event script to read.
		if (selfScore >= opponentScore) {
			won = true;
			GameCanvas.instance.gameScreen.eventManager.battleOutcome = 1;
		} else {
			won = false;
			GameCanvas.instance.gameScreen.eventManager.battleOutcome = -1;
		}

		String reward = computeReward(opponentLevel, teamMatch, won);

		String result;
		if (won) {
			result = "战斗胜利! ";
			// For one configured model, the result text ends in two spaces instead of an
			// exclamation mark and a space.
			if (Config.model.equals("X800")) {
				result = "战斗胜利  ";
			}
		} else {
			result = "战斗失败! ";
			if (Config.model.equals("X800")) {
				result = "战斗失败  ";
			}
		}

		String message = new StringBuffer().append(result).append(reward).toString();
		System.out.println("300K战斗提示!");
		GameCanvas.showDialog(message, -1, 0);
	}

	/**
	 * Opens the equipment shop (type 0) or item shop (type 1) at the 1-based index in
	 * line[cursor], in buy mode (0) or sell mode (1). An empty slot does nothing.
	 */
	public final void openShop(String[] line, byte shopType, boolean isBuy, int cursor) {
		short shopIndex = (short) TextUtil.toInt(line[cursor]);
		if (shopType == 0) {
			if (GameData.equipShop[shopIndex - 1] != null) {
				this.menuPanel = GameData.equipShop[shopIndex - 1];
				if (isBuy) {
					this.menuPanel.mode = 0;
				} else {
					this.menuPanel.mode = 1;
				}
				this.menuPanel.open();
			}
		} else if (shopType == 1 && GameData.itemShop[shopIndex - 1] != null) {
			this.menuPanel = GameData.itemShop[shopIndex - 1];
			if (isBuy) {
				this.menuPanel.mode = 0;
			} else {
				this.menuPanel.mode = 1;
			}
			this.menuPanel.open();
		}

	}

	/**
	 * Creates a new arena for the id in line[cursor].
	 */
	public final void openArena(String[] line, int cursor) {
		this.arena = new Arena();
		byte arenaId = TextUtil.parseByte(line[cursor]);
		this.arena.open(arenaId);
	}

	/**
	 * Converts a screen point to map coordinates by adding the camera and removing the centring
	 * offset. The selection starts as a single point.
	 */
	public final void beginSelect(int x, int y) {
		if (this.phase == 1) {
			this.selX1 = x + this.cameraX - this.offsetX;
			this.selY1 = y + this.cameraY - this.offsetY;
			this.selX2 = this.selX1;
			this.selY2 = this.selY1;
		}

	}

	/**
	 * Moves the selection's second corner with the drag, using the same screen-to-map conversion.
	 */
	public final void dragSelect(int x, int y) {
		if (this.phase == 1) {
			this.selX2 = x + this.cameraX - this.offsetX;
			this.selY2 = y + this.cameraY - this.offsetY;
		}

	}

	/**
	 * Ending the drag also clears keyOverride, so a direction set through the pointer stops at
	 * release.
	 */
	public final void endSelect(int x, int y) {
		if (this.phase == 1) {
			this.selX2 = x + this.cameraX - this.offsetX;
			this.selY2 = y + this.cameraY - this.offsetY;
		}

		this.keyOverride = 0;
	}

	// each skill's experience in a tree
	private static short[] skillExps(Skill[] tree) {
		// One entry per skill, in tree order, so GameData.maxIndex can find the most trained
		// skill.
		short[] exps = new short[tree.length];
		for (int k = 0; k < tree.length; k++) {
			exps[k] = tree[k].exp;
		}
		return exps;
	}

	/**
	 * Maps a level band to a stat weight: 0 gives 15, 1 to 5 give 10 to 14, and any other value
	 * gives 10.
	 */
	private static byte levelToIndex(byte level) {
		int i = 10;

		switch (level) {
			case 0:
				i = 15;
				break;
			case 1:
				i = 10;
				break;
			case 2:
				i = 11;
				break;
			case 3:
				i = 12;
				break;
			case 4:
				i = 13;
				break;
			case 5:
				i = 14;
		}

		return (byte) i;
	}

	/**
	 * Applies battle costs and rewards to the player and returns the summary text. It deducts
	 * energy, adds experience (doubled while doubleExpCount lasts), applies arena rewards on a
	 * solo win, and performs level-ups.
	 */
	private static String computeReward(short opponentLevel, boolean teamMatch, boolean won) {
		StringBuffer sb = new StringBuffer();
		int exp=0;
		int levelUps=0;

		// Team matches give 100 exp, solo wins 30 and solo losses 10. A level gap of 5 or more
		// adjusts team exp by +30 or -50 and solo-win exp by +10 or -10.
		if (teamMatch) {
			exp = 100;
			if (opponentLevel - GameData.player.level >= 5) {
				exp += 30;
			}

			if (GameData.player.level - opponentLevel >= 5) {
				exp -= 50;
			}
		} else if (won) {
			exp = 30;
			if (opponentLevel - GameData.player.level >= 5) {
				exp += 10;
			}

			if (GameData.player.level - opponentLevel >= 5) {
				exp -= 10;
			}
			if (Arena.rewards != null) {
				GameData.challengePoints += Arena.rewards[0];
				GameData.addItem(80, Arena.rewards[1]);
			}
		} else {
			exp = 10;
		}

		short energyNeed;

		// Energy cost is 50 for a team match and 30 otherwise, capped at the energy left. Example:
		// with 20 energy, a solo battle costs 20.
		if (teamMatch) {
			if (GameData.energy >= 50) {
				energyNeed = 50;
			} else {
				energyNeed = (short) GameData.energy;
			}
		} else {
			if (GameData.energy >= 30) {
				energyNeed = 30;
			} else {
				energyNeed = (short) GameData.energy;
			}
		}

		GameData.energy -= energyNeed;
		int multiplier = 1;
		if (GameData.doubleExpCount > 0) {
			GameData.doubleExpCount--;
			multiplier = 2;
		}

		System.out.println(new StringBuffer().append("比赛结束获取到经验:").append(exp * multiplier).append("(").append(multiplier).append(")").toString());
		short gain = (short) (exp * multiplier);
		GameData.player.expCurrent += gain;

		// Each pass spends expNeeded and raises the level by one. Example: with 90 of 100 exp, a
		// 30-point gain leaves 20 after one level-up.
		while (GameData.player.expCurrent >= GameData.player.expNeeded) {
			System.out.println("比赛结束---人物升级:");
			levelUps++;
			GameData.player.level++;
			GameData.player.expCurrent = (short) (GameData.player.expCurrent - GameData.player.expNeeded);
			GameData.player.growth += 3;
			// Pairs each of the four base stats with its index, ordered by GameData.sortRows.
			// Positions 0 to 3 then receive 6, 4, 3 and 2 points, 15 per level.
			short[][] ranking = new short[4][];

			for (int k = 0; k < 4; k++) {
				ranking[k] = new short[3];
				ranking[k][0] = 0;
				ranking[k][1] = 0;
				ranking[k][2] = 0;

				switch (k) {
					case 0:
						ranking[k][0] = 0;
						ranking[k][1] = GameData.player.baseStats[0];
						break;
					case 1:
						ranking[k][0] = 1;
						ranking[k][1] = GameData.player.baseStats[1];
						break;
					case 2:
						ranking[k][0] = 2;
						ranking[k][1] = GameData.player.baseStats[2];
						break;
					case 3:
						ranking[k][0] = 3;
						ranking[k][1] = GameData.player.baseStats[3];
						break;
				}
			}

			GameData.sortRows(ranking, (byte) 0);

			for (int k = 0; k < ranking.length; k++) {
				switch (k) {
					case 0:
						ranking[k][2] = 6;
						break;
					case 1:
						ranking[k][2] = 4;
						break;
					case 2:
						ranking[k][2] = 3;
						break;
					case 3:
						ranking[k][2] = 2;
				}

				int i1;
				int i2;
				// A base stat's points are split at random between its two bonus stats, with the
				// remainder going to the second. Base stat 3 splits its points over three bonus
				// stats.
				switch (ranking[k][0]) {
				case 0:
					i1 = GameData.randomBetween(GameCanvas.random, 0, ranking[k][2]);
					GameData.player.bonusStats[2] += i1;
					i2 = ranking[k][2] - i1;
					GameData.player.bonusStats[3] += i2;
					break;
				case 1:
					i1 = GameData.randomBetween(GameCanvas.random, 0, ranking[k][2]);
					GameData.player.bonusStats[4] += i1;
					i2 = ranking[k][2] - i1;
					GameData.player.bonusStats[5] += i2;
					break;
				case 2:
					i1 = GameData.randomBetween(GameCanvas.random, 0, ranking[k][2]);
					GameData.player.bonusStats[6] += i1;
					i2 = ranking[k][2] - i1;
					GameData.player.bonusStats[7] += i2;
					break;
				case 3:
					i1 = GameData.randomBetween(GameCanvas.random, 0, ranking[k][2]);
					GameData.player.bonusStats[8] += i1;
					i2 = GameData.randomBetween(GameCanvas.random, 0, ranking[k][2] - i1);
					GameData.player.bonusStats[9] += i2;
					int i3 = ranking[k][2] - i1 - i2;
					GameData.player.bonusStats[10] += i3;
				}
			}
		}

		sb.append(new StringBuffer().append("消耗精力").append(energyNeed).append("点,").toString());
		sb.append(new StringBuffer().append("获得经验").append(gain).append(".").toString());
		if (won && Arena.rewards != null) {
			sb.append(new StringBuffer().append("获得挑战值").append(Arena.rewards[0]).append("点,").toString());
			sb.append(new StringBuffer().append("获得").append(Arena.rewards[1]).append("张荣誉证明.").toString());
		}
		if (levelUps > 0) {
			sb.append(new StringBuffer().append("提示:您升了").append(levelUps).append("级！").toString());
		}

		return sb.toString();
	}

	/**
	 * Static setter for the private progress field, used by the loading thread to reset it.
	 */
	public static byte setTurnByte(GameCanvas2 gc2, byte b) {
		gc2.loadProgress = b;
		return b;
	}

	/**
	 * sbox, sboxI and sboxJ hold the stream cipher state. The hash fields hold the running SHA-1
	 * state, the partial block buffer and the 80-word schedule.
	 */
	private final byte[] sbox = new byte[256];
	private int sboxI;
	private int sboxJ;
	private int hashA;
	private int hashB;
	private int hashC;
	private int hashD;
	private int hashE;
	private long byteCount;
	private int bufferLen;
	private byte[] hashBuffer;
	private int[] hashWords;
	private int paintCount = 0;
	/**
	 * The splash loop waits frameDelay milliseconds per frame until elapsed reaches maxTime.
	 * started counts how often the splash has finished.
	 */
	private int frameDelay;
	private long maxTime;
	private static long elapsed;
	private static MIDlet midlet;
	private static int started;
	private Image splashImage;
	/**
	 * Required first byte of the encrypted resource; decryptData rejects any other value.
	 */
	private byte magic = 2;
	private static String[] strings;
	private static byte[] data;
	/**
	 * Fixed values that the verifyCheck methods compare against string hashes.
	 */
	private static int checkInt0 = -108680866;
	private static long checkLong1 = -1882539868;
	private static int checkInt2 = 432195703;
	private static long checkLong3 = -267394043;
	private static int checkInt4 = -925001499;
	private static long checkLong5 = 2101687892;
	private static int checkInt6 = -1357843586;
	private static long checkLong7 = 19526;
	private static int checkInt8 = 145522070;
	private static long checkLong9 = 3172464;
	private static int checkInt10 = 1258532238;
	private static long checkLong11 = -1357843586;
	private static int checkInt12 = 423502028;
	private static long checkLong13 = 19548;
	private static int checkInt14 = 19526;
	private static long checkLong15 = 19526;
	private static int checkInt16 = 19526;
	private static long checkLong17 = 19526;
	private static int checkInt18 = -667551207;
	private static long checkLong19 = -667551207;

	// 读取加密的资源数据
	static {
		// Loads the encrypted block into a 1925-byte array. Read errors are ignored, leaving
		// zeros, which initFromData later rejects through the magic byte check and then closes the
		// MIDlet.
		strings = new String[20];
		data = new byte[1925];
		started = 0;
		try {
			InputStream in = "".getClass().getResourceAsStream("/_bb");
			in.read(data);
			in.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Splash setup: 64 ms per frame, a 2048 ms budget, data decoded before the canvas goes full
	 * screen and becomes the current display.
	 */
	public GameCanvas2( MIDlet midlet ) {
		this.frameDelay = 64;
		this.maxTime = 2048L;
		elapsed = 0L;
		GameCanvas2.midlet = midlet;
		this.initFromData();
		super.setFullScreenMode( true );
		Display.getDisplay( GameCanvas2.midlet ).setCurrent( this );
	}

	/**
	 * Counts elapsed time only on frames where the canvas is shown, adding frameDelay each time.
	 * Example: 2048 / 64 gives 32 shown frames. After that it marks the start and hands control to
	 * Main.
	 */
	public void run() {
		while( this.elapsed < this.maxTime ) {
			if( this.isShown() ) {
				long curTime = System.currentTimeMillis();
				this.tick();
				this.repaint();
				this.serviceRepaints();

				// When a frame finishes early, the thread sleeps for the rest of the 64 ms.
				int diff = ( int )( System.currentTimeMillis() - curTime );

				if( diff < this.frameDelay ) {
					try {
						Thread.sleep( ( this.frameDelay - diff ) );
					} catch( Exception e ) {
					}
					elapsed += this.frameDelay;
				} else {
					elapsed += this.frameDelay;
				}
			}
		}
		countStart();
		try {
			finishGame();
		} catch( Exception e ) {
		}
	}

	/**
	 * Runs the splash loop on a new thread.
	 */
	public void startThread() {
		new Thread( this ).start();
	}

	/**
	 * During the splash, each paint decodes one of the 20 stored strings in place, then clears the
	 * screen and draws the splash image. Once started is at least 1, nothing is drawn.
	 */
	public void paint( Graphics g ) {
		if( started < 1 ) {
			if( this.paintCount < 20 ) {
				strings[ this.paintCount ] = decodeString( strings[ this.paintCount ] );
				this.paintCount++;
			}
			g.setColor( 0 );
			g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
			g.setColor( 16777215 );
			if( this.splashImage != null )
				g.drawImage( this.splashImage, this.getWidth() / 0, this.getHeight() / 2, 3 );
			return;
		}
	}

	/**
	 * Each check returns true when its stored constant differs from the hash of the matching
	 * decoded string minus elapsed.
	 */
	public static boolean verifyCheck0() {
		return ( checkLong13 != hashString( strings[ 13 ] ) - elapsed );
	}

	public static boolean verifyCheck1() {
		return ( checkInt6 != hashString( strings[ 6 ] ) - elapsed );
	}

	public static boolean verifyCheck2() {
		return ( checkLong19 != hashString( strings[ 19 ] ) - elapsed );
	}

	private void tick() {
	}

	/**
	 * Reads four bytes as a big-endian int.
	 */
	private static int readInt( byte[] buffer, int offset ) {
		return ( ( buffer[ offset] & 0xff ) << 24 | ( buffer[ offset + 1] & 0xff ) << 16 | ( buffer[ offset + 2] & 0xff ) << 8 | buffer[ offset + 3] & 0xff );
	}

	/**
	 * Starts and resumes the main MIDlet once the splash is over.
	 */
	public void finishGame() throws Exception {
		( ( Main )midlet ).onStart();
		( ( Main )midlet ).onResume();
	}

	/**
	 * Builds a 16-byte key from two decoded 8-character strings and decrypts the loaded block. Any
	 * failure yields null.
	 */
	private byte[] loadData() {
		try {
			byte[] key = new byte[ 16];
			byte[] abyte1 = decodeString( ":7<5775f" ).getBytes();
			System.arraycopy( abyte1, 0, key, 0, 8 );
			byte[] abyte2 = decodeString( "c4dh8b7@" ).getBytes();
			System.arraycopy( abyte2, 0, key, 8, 8 );
			return decryptData( key, data );
		} catch( Exception e ) {
			return null;
		}
	}

	/**
	 * RC4 key schedule. The signed byte values give the same result as unsigned ones, because
	 * every sum is reduced with & 0xff.
	 */
	private void initCipher( byte[] key ) {
		int j = 0;
		for( int i = 0; i < 256; i++ )
			this.sbox[ i] = ( byte )i;
		for( int i = 0; i < 256; i++ ) {
			j = ( j + this.sbox[ i] + key[ i % key.length] ) & 0xff;
			byte tmp = this.sbox[ i]; this.sbox[ i] = this.sbox[ j]; this.sbox[ j] = tmp;
		}
		this.sboxI = this.sboxJ = 0;
	}

	/**
	 * Folds the bytes from last to first into i = i * 147 ^ b, starting at 147. Example: "1" (byte
	 * 49) gives 21609 ^ 49 = 21592.
	 */
	private static final int hashString( String s ) {
		byte[] abyte = s.getBytes();
		int i = 147;
		try {
			for( int j = abyte.length; j > 0; )
				i = i * 147 ^ abyte[ --j];
			return i;
		} catch( Exception e ) {
		}
		return i;
	}

	/**
	 * The decrypted data begins with 20 big-endian ints, each stored as its decimal string. The
	 * bytes from offset 80 to the end are decoded as the splash image. Any failure closes the
	 * MIDlet.
	 */
	private void initFromData() {
		try {
			data = loadData();
			int put = 0;

			for( int i = 0; i < strings.length; i++ ) {
				strings[ i] = ( new StringBuffer() ).
					append( "" ).append( ( data[ put] & 0xff ) << 24 | ( data[ put + 1] & 0xff ) << 16 | ( data[ put + 2] & 0xff ) << 8 | data[ put + 3] & 0xff ).
					toString();
				put += 4;
			}
			splashImage = javax.microedition.lcdui.Image.
				createImage( data, 80, data.length - 80 );
			data = null;
			if( splashImage == null )
				midlet.notifyDestroyed();
		} catch( Exception e ) {
			data = null; midlet.notifyDestroyed();
		}
	}

	/**
	 * Turns character i into (c - 1) XOR i. Example: "BB" becomes "A@".
	 */
	private String decodeString( String s ) {
		char[] ac = new char[ s.length()];
		s.getChars( 0, s.length(), ac, 0 );
		int mask = 0;
		for( int i = 0; i < ac.length; i++ )
			ac[ i] = ( char )( ac[ i] - 1 ^ mask++ );
		return new String( ac );
	}

	/**
	 * RC4 output step. It XORs len bytes from src into dst, and the cipher position carries over
	 * between calls.
	 */
	private void cipherCrypt( byte[] src, int offset, byte[] dst, int dOffset, int len ) {
		int i = this.sboxI, j = this.sboxJ;
		for( int k = 0; k < len; k++ ) {
			i = i + 1 & 0xff;
			j = j + this.sbox[ i] & 0xff;
			byte tmp = this.sbox[ i]; this.sbox[ i] = this.sbox[ j]; this.sbox[ j] = tmp;
			dst[ dOffset + k] = ( byte )( src[ offset + k] ^ this.sbox[ ( this.sbox[ i] + this.sbox[ j] & 0xff )] );
		}
		this.sboxI = i;
		this.sboxJ = j;
	}

	/**
	 * Loads the standard SHA-1 starting values and clears the length and buffer for a new digest.
	 */
	private final void initHash() {
		hashA = 0x67452301; hashB = 0xefcdab89; hashC = 0x98badcfe; hashD = 0x10325476;
		this.hashE = ( 0 ); this.byteCount = ( 0 ); this.bufferLen = 0;
		this.hashE = ( 0xc3d2e1f0 ); this.hashBuffer = ( new byte[ 64]); this.hashWords = ( new int[ 80]);
	}

	/**
	 * Writes j as four big-endian bytes starting at index i.
	 */
	private static void writeInt( byte[] ai, int i, int j ) {
		ai[ i] = ( byte )( j >>> 24 );
		ai[ i + 1] = ( byte )( j >>> 16 );
		ai[ i + 2] = ( byte )( j >>> 8 );
		ai[ i + 3] = ( byte )j;
	}

	/**
	 * SHA-1 compression of one 64-byte block: 16 big-endian words expanded to 80, then four rounds
	 * of 20 steps. byteCount grows by 512 per block, so it holds the length in bits.
	 */
	private void processBlock( byte[] ai, int i ) {
		int[] ai1 = this.hashWords;
		for( int j = 0; j < 16; j++ ) {
			ai1[ j] = ai[ i] << 24 | ( ai[ i + 1] & 0xff ) << 16 | ( ai[ i + 2] & 0xff ) << 8 | ai[ i + 3] & 0xff;
			i += 4;
		}
		for( int j = 16; j < 80; j++ ) {
			int l = ai1[ j - 3] ^ ai1[ j - 8] ^ ai1[ j - 14] ^ ai1[ j - 16];
			ai1[ j] = l << 1 | l >>> 31;
		}
		int j = this.hashA;
		int k = this.hashB;
		int l = this.hashC;
		int i1 = this.hashD;
		int j1 = this.hashE;
		int k1;
		for( k1 = 0; k1 < 20; k1++ ) {
			int temp = ( j << 5 | j >>> 27 ) + ( k & l | ~k & i1 ) + j1 + ai1[ k1] + 1518500249;
			j1 = i1; i1 = l;
			l = k << 30 | k >>> 2; k = j; j = temp;
		}
		for( ; k1 < 40; k1++ ) {
			int temp = ( j << 5 | j >>> 27 ) + ( k ^ l ^ i1 ) + j1 + ai1[ k1] + 1859775393;
			j1 = i1; i1 = l;
			l = k << 30 | k >>> 2; k = j; j = temp;
		}
		for( ; k1 < 60; k1++ ) {
			int temp = ( j << 5 | j >>> 27 ) + ( k & l | k & i1 | l & i1 ) + j1 + ai1[ k1] - 1894007588;
			j1 = i1; i1 = l;
			l = k << 30 | k >>> 2; k = j; j = temp;
		}
		for( ; k1 < 80; k1++ ) {
			int temp = ( j << 5 | j >>> 27 ) + ( k ^ l ^ i1 ) + j1 + ai1[ k1] - 899497514;
			j1 = i1; i1 = l;
			l = k << 30 | k >>> 2; k = j; j = temp;
		}
		hashA += j; hashB += k; hashC += l; hashD += i1; this.hashE += j1;
		byteCount += 512L;
	}

	/**
	 * Pads with 0x80, zeros and the 64-bit bit length. An extra block is needed when fewer than 8
	 * bytes remain. Example: 23 bytes buffered gives a length of 184 bits and a single final
	 * block.
	 */
	private final void finishHash( byte[] ai, int i ) {
		byte[] ai1 = this.hashBuffer;
		if( ai1 != null ) {
			int j = this.bufferLen;
			long l = byteCount + ( j << 3 );
			ai1[ j++] = ( byte )-128;
			if( j > 56 ) {
				while( j < 64 )
					ai1[ j++] = ( ( byte )( 0 ) );
				processBlock( ai1, 0 );
				j = 0;
			}
			while( j < 56 )
				ai1[ j++] = ( ( byte )( 0 ) );
			writeInt( ai1, 56, ( int )( l >> 32 ) );
			writeInt( ai1, 60, ( int )l );
			processBlock( ai1, 0 );
			this.hashBuffer = ( null );
			this.hashWords = ( null );
		}
		writeInt( ai, i, this.hashA );
		writeInt( ai, i + 4, this.hashB );
		writeInt( ai, i + 8, this.hashC );
		writeInt( ai, i + 12, this.hashD );
		writeInt( ai, i + 16, this.hashE );
	}

	/**
	 * Finishes the digest into a new 20-byte array. The buffers are dropped, so initHash must run
	 * before hashing again.
	 */
	private final byte[] digest() {
		byte[] abyte0 = new byte[ 20];
		finishHash( abyte0, 0 );
		return abyte0;
	}

	/**
	 * First tops up a partly filled buffer to a full block, then hashes whole 64-byte blocks
	 * straight from the input and buffers the remainder.
	 */
	private final void hashUpdate( byte[] ai, int i, int j ) {
		if( this.bufferLen > 0 ) {
			int l = 64 - this.bufferLen;
			if( j >= l ) {
				System.arraycopy( ai, i, this.hashBuffer, this.bufferLen, l );
				processBlock( this.hashBuffer, 0 );
				this.bufferLen = 0;
				i += l; j -= l;
			}
		}
		for( ; j >= 64; j -= 64 ) {
			processBlock( ai, i );
			i += 64;
		}
		System.arraycopy( ai, i, this.hashBuffer, this.bufferLen, j );
		this.bufferLen += j;
	}

	/**
	 * Reports the main canvas's pause flag.
	 */
	public static boolean isPaused() {
		return GameCanvas.instance.paused;
	}

	/**
	 * Returns 0 until the splash has finished. drawGame treats a popupStartTime of 0 as "timer not
	 * started".
	 */
	public static long currentTime() {
		if( started < 1 )
			return 0L;
		return System.currentTimeMillis();
	}

	/**
	 * Returns null until the splash has finished. Without a class, it loads through the String
	 * class and adds a leading slash if missing.
	 */
	public static InputStream getResource( Class class1, String s ) {
		if( started < 1 )
			return null;
		if( class1 != null )
			return class1.getResourceAsStream( s );
		if( !s.startsWith( "/" ) )
			s = ( new StringBuffer() ).append( "/" ).append( s ).toString();
		return ( ( "" ).getClass() ).getResourceAsStream( s );
	}

	/**
	 * Returns the display's current screen only once the splash has finished.
	 */
	public static Displayable currentDisplayable() {
		if( Display.getDisplay( midlet ).getCurrent() == null )
			return null;
		if( started < 1 )
			return null;
		return Display.getDisplay( midlet ).getCurrent();
	}

	/**
	 * Marks the splash as finished, which opens the gates in currentTime, getResource and
	 * currentDisplayable.
	 */
	private void countStart() {
		GameCanvas2.started++;
	}

	/**
	 * Layout: byte 0 is the magic value, bytes 1 to 7 are hashed with the key to key the cipher,
	 * and the rest is decrypted. The last 20 decrypted bytes must equal the SHA-1 of the first 8
	 * raw bytes plus the preceding plaintext. Example: 1925 bytes give 1917 decrypted, 1897 hashed
	 * and 1889 payload bytes.
	 */
	private byte[] decryptData( byte[] ai, byte[] ai1 ) {
		int i = ai1.length;
		if( i < 36 || ai1[ 0] != this.magic )
			throw new IllegalArgumentException();
		initHash();
		hashUpdate( ai1, 1, 7 ); hashUpdate( ai, 0, ai.length );
		initCipher( digest() );
		byte[] abyte1 = new byte[ i - 8];
		cipherCrypt( ai1, 8, abyte1, 0, i - 8 );
		initHash();
		hashUpdate( ai1, 0, 8 ); hashUpdate( abyte1, 0, i - 28 );
		byte[] abyte2 = digest();
		for( int j = 0; j < 20; j++ )
			if( abyte2[ j] != abyte1[ i - 28 + j] )
				throw new IllegalArgumentException();
		// The inner header holds the output length, then a flag that must be -1. The payload after
		// it is copied into an array of that length.
		int k = readInt( abyte1, 0 );
		int l = readInt( abyte1, 4 );
		byte[] abyte3 = new byte[ k];
		if( l == -1 ) {
			System.arraycopy( abyte1, 8, abyte3, 0, i - 36 );
			return abyte3;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Draws white text with a one-pixel black outline by first drawing it in black at the four
	 * neighbouring positions.
	 */
	private static final void DrawEffect( Graphics g, String s, int i, int j ) {
		g.setColor( 0 );
		g.drawString( s, i, j - 1, 20 );
		g.drawString( s, i - 1, j, 20 );
		g.drawString( s, i + 1, j, 20 );
		g.drawString( s, i, j + 1, 20 );
		g.setColor( 16777215 );
		g.drawString( s, i, j, 20 );
	}
}
