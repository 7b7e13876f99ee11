/*
 * Draws and drives an in-game MIDP menu: a strip of five page names that slides up from the bottom
 * edge, and full-screen pages for player attributes, item bags, equipment slots, skill trees,
 * settings, help text and a staff list. The caller invokes paint(Graphics) every frame and
 * handleKey(int) on input; both branch on the byte field screen, and handleKey mostly changes page
 * codes, cursors and mode bytes that the next paint reads. Paint methods also clamp scroll offsets
 * and lazily load data (help lines, staff lines, mirrored corners), so some pages show their
 * content only from the second frame after opening. Player, bag and equipment data are read and
 * changed through the static GameData, screen size and frame count come from GameCanvas.instance,
 * and every image is loaded through ImageCache with group 1, which closeMenu passes to
 * ImageCache.clear.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the state of every menu page; cursors, modes and scroll offsets live on the instance,
 * while mainMenuCursor and mirroredCorners are static and so outlive it.
 */
public final class MainMenuScreen {
   /**
    * Page code read by paint and handleKey: 0 main strip, 1 status, 2 items, 3 equipment, 4
    * skills, 5 a page that draws nothing and only leaves on the right soft key, 6 settings, 7
    * help, 8 staff.
    */
   public byte screen;
   /**
    * Anchor points {x, y} for the level row, the experience row and the stat list; levelPos also
    * marks that initStatMenu has run, and handleKey nulls it on each entry to the status page so
    * the list is rebuilt.
    */
   private short[] levelPos;
   private short[] expPos;
   private short[] statPos;
   private Image numberImage;
   /**
    * Flipped copies of the background corner, built once when Config.cutImg is set; being static
    * they are shared across instances.
    */
   private static Image[] mirroredCorners;
   /**
    * These name arrays pair index for index with shootSkillIds, defenseSkillIds and bodySkillIds
    * when initStatMenu builds the status list.
    */
   private String[] shootSkills;
   private String[] defenseSkills;
   private String[] bodySkills;
   /**
    * Index into settingsItems; handleKey wraps it from the first entry to the last and back.
    */
   private byte settingsCursor;
   /**
    * Built in the constructor; its length and order depend on Config.allowMusic, so entries are
    * identified by their text.
    */
   private String[] settingsItems;
   private String[] mainMenuNames;
   private String[] mainMenuIcons;
   /**
    * Selected column of the main strip, 0 to 4; static, so the position survives a new
    * MainMenuScreen.
    */
   private static byte mainMenuCursor;
   /**
    * Slide flags for the main strip; paintMainMenu moves menuY while either is set and clears it
    * when the motion ends.
    */
   private boolean menuSlideIn;
   private boolean menuSlideOut;
   /**
    * Top edge of the strip; starting at the screen's bottom keeps it off-screen until the
    * slide-in, and the initializer needs GameCanvas.instance to exist before construction.
    */
   private short menuY = GameCanvas.instance.screenHeight;
   /**
    * Index of the first label shown in the strip.
    */
   private int menuScroll = 0;
   /**
    * Number of 35-pixel label columns that fit, recomputed every paintMainMenu frame from the
    * screen width.
    */
   private int visibleColumns;
   /**
    * Alternates between 0 and 2 and is added to the strip arrows' x so they bob sideways.
    */
   private byte arrowPhase;
   /**
    * Same 0/2 bob for the vertical scroll arrows; shared by the skill, item, equipment and help
    * pages.
    */
   private byte scrollArrowPhase;
   /**
    * Selected tree, used to index both skillTreeNames and GameData.player.skillLevels.
    */
   private byte skillIndex;
   /**
    * Selected level inside the open tree; -1 means none, and paintSkills draws the info box only
    * when it is 0 or more.
    */
   private byte levelCursor = -1;
   private String[] skillTreeNames;
   private byte skillPanelState;
   /**
    * Values compared against skillPanelState; the item and equipment pages use LIST_MODE,
    * DETAIL_MODE and ACTION_MODE the same way.
    */
   public static byte PANEL_LIST = 0;
   public static byte PANEL_DETAIL = 1;
   /**
    * Parallel arrays filled once by loadHelp; an answer slot stays null when its section is
    * absent.
    */
   public String[] helpTitles;
   public String[] helpAnswers;
   public String[] itemCategories;
   /**
    * Selected category, 0 to 2, also the index into GameData.itemBags.
    */
   public short itemCursor;
   /**
    * LIST_MODE shows categories and money, DETAIL_MODE the bag and a description, ACTION_MODE adds
    * the use/cancel box over the detail view.
    */
   private byte itemPanelMode;
   public static byte LIST_MODE = 0;
   public static byte DETAIL_MODE = 1;
   public static byte ACTION_MODE = 2;
   public String[] itemActions;
   public byte itemActionCursor;
   public String[] equipSlots;
   /**
    * Selected equipment slot, 0 to 4, indexing GameData.equippedItems and GameData.equipBags.
    */
   public byte equipCursor;
   public byte equipMode;
   public String[] equipActions;
   public byte equipActionCursor;
   public MenuList statMenu;
   /**
    * Flipped every third frame by paintStatus.
    */
   public boolean blinkToggle;
   public byte[] shootSkillIds;
   public byte[] defenseSkillIds;
   public byte[] bodySkillIds;
   /**
    * First visible tree row in the list view; skillDetailScroll is the first visible level row in
    * the detail view.
    */
   public int skillScroll;
   public int skillDetailScroll;
   public int itemScroll;
   /**
    * Bag list for the current category, rebuilt by initItemMenu; each entry's value is the bag
    * offset of the item id plus one.
    */
   public MenuList itemMenu;
   /**
    * Slot list built by initEquipMenu: value 0 for the unequip entry, i + 1 for bag entry i.
    */
   public MenuList equipMenu;
   public short equipScroll;
   public short helpCursor;
   public short helpScroll;
   public boolean helpDetailOpen;
   /**
    * Wrapped lines of the open answer; null means paintHelp must split it again, which handleKey
    * forces whenever helpCursor changes or help is left.
    */
   public String[] helpLines;
   public short helpLineScroll;
   /**
    * Set by paintHelp from the box height and read by handleKey to bound helpLineScroll.
    */
   public short helpVisibleLines;
   /**
    * Loaded on the first paintStaff frame and kept afterwards.
    */
   public String[] staffLines;

   public MainMenuScreen() {
      // Attribute ids passed to GameData.player.getTotalStat; each lines up with the name at the
      // same index, except that bodySkills has two names against one id.
      this.shootSkillIds = new byte[]{2, 3, 6, 7, 8};
      this.defenseSkillIds = new byte[]{4, 5, 9};
      this.bodySkillIds = new byte[]{10};
      this.numberImage = ImageCache.load("/gf/normalNumber.png", 1);
      this.shootSkills = new String[]{"突破", "传球", "三分", "近投", "上篮"};
      this.defenseSkills = new String[]{"断球", "干扰", "盖帽"};
      this.bodySkills = new String[]{"篮板", "体能"};
      // settingsItems starts null and grows through TextUtil.appendItem; the music entry exists
      // only with Config.allowMusic, so positions shift and handleKey and paintSettings match
      // entries by text, not index.
      this.settingsItems = TextUtil.appendItem(this.settingsItems, "储存游戏");
      this.settingsItems = TextUtil.appendItem(this.settingsItems, "游戏帮助");
      if (Config.allowMusic) {
         this.settingsItems = TextUtil.appendItem(this.settingsItems, "音乐开关");
      }

      this.settingsItems = TextUtil.appendItem(this.settingsItems, "制作人员");
      this.settingsItems = TextUtil.appendItem(this.settingsItems, "退出游戏");
      // mainMenuNames gives the strip labels; mainMenuIcons' length bounds the strip cursor and
      // the label loop for the same five positions.
      this.mainMenuNames = new String[]{"状态", "道具", "装备", "技能", "设置"};
      this.mainMenuIcons = new String[]{"/gf/status/main_menu_status.png", "/gf/status/main_menu_item.png", "/gf/status/main_menu_equip.png", "/gf/status/main_menu_skill.png", "/gf/status/main_menu_system.png"};
      // Setting this makes the first paintMainMenu frames raise the strip from menuY =
      // screenHeight.
      this.menuSlideIn = true;
      // Nine trees whose positions must match the first index of GameData.player.skillLevels.
      this.skillTreeNames = new String[]{"传球系", "突破系", "三分系", "近投系", "上篮系", "断球系", "干扰系", "盖帽系", "篮板系"};
      this.itemCategories = new String[]{"药品", "书籍", "其他"};
      this.itemActions = new String[]{"使用", "取消"};
      this.equipSlots = new String[]{"头带", "服装", "护手", "护膝", "球鞋"};
      this.equipActions = new String[]{"装备", "取消"};
   }

   /**
    * Ends the menu by calling ImageCache.clear with the group 1 used by every load in this class,
    * dropping the game screen's dialog and setting its phase to 1; runs when the slide-out
    * finishes and before quitting to the cover.
    */
   private static void closeMenu() {
      ImageCache.clear(1);
      GameCanvas.instance.gameScreen.dialog = null;
      GameCanvas.instance.gameScreen.phase = 1;
   }

   /**
    * Parses /bin/help.txt on the first call only: titles come from TextUtil.parseList with markers
    * "title:", "end" and "=", and the answer for title i comes from the section between "answer" +
    * (i + 1) + ":" and "end", so the second title pairs with "answer2:".
    */
   private void loadHelp() {
      if (this.helpTitles == null) {
         String text = TextUtil.readText("/bin/help.txt");
         this.helpTitles = TextUtil.parseList(text, "title:", "end", "=");
         this.helpAnswers = new String[this.helpTitles.length];

         for(int i = 0; i < this.helpTitles.length; ++i) {
            String answer;
            if ((answer = TextUtil.section(text, "answer" + (i + 1) + ":", "end")) != null) {
               this.helpAnswers[i] = answer;
            }
         }
      }

   }

   /**
    * Advances the slide animation one step, recomputes the visible columns, then draws the strip
    * frame at menuY, the visible labels and any scroll arrows. Slide-out moves down 5 pixels a
    * frame until menuY reaches screenHeight + 30 and then calls closeMenu; slide-in moves up 4 a
    * frame and snaps to restY, 22 pixels above the bottom.
    */
   private void paintMainMenu(Graphics g) {
      short restY = (short)(GameCanvas.instance.screenHeight - 22);
      if (this.menuSlideOut) {
         if (this.menuY < GameCanvas.instance.screenHeight + 30) {
            this.menuY = (short)(this.menuY + 5);
         } else {
            this.menuSlideOut = false;
            closeMenu();
         }
      }

      if (this.menuSlideIn) {
         // Stops when another 4-pixel step would pass restY: with screenHeight 208, restY is 186
         // and menuY runs 208, 204, 200, 196, 192, 188, then snaps to 186.
         if (this.menuY - 4 >= restY) {
            this.menuY = (short)(this.menuY - 4);
         } else {
            this.menuY = restY;
            this.menuSlideIn = false;
         }
      }

      int textX;
      // Screens wider than 176 use wider margins; width 240 gives (240 - 56) / 35 = 5 columns,
      // width 176 gives (176 - 36) / 35 = 4, which hides one of the five labels and brings up an
      // arrow.
      if (GameCanvas.instance.screenWidth > 176) {
         textX = 30;
         this.visibleColumns = (GameCanvas.instance.screenWidth - 56) / 35;
      } else {
         textX = 20;
         this.visibleColumns = (GameCanvas.instance.screenWidth - 36) / 35;
      }

      // The edge piece is drawn at the left with anchor TOP|LEFT (20) and mirrored (transform 2)
      // at the right with TOP|RIGHT (24).
      Image edge = ImageCache.load("/gf/bianjiao.png", 1);
      g.drawImage(edge, 0, this.menuY, 20);
      g.drawRegion(edge, 0, 0, edge.getWidth(), edge.getHeight(), 2, GameCanvas.instance.screenWidth, this.menuY, 24);
      // The bands and lines below fill the gap between the two edge pieces and run the sides down
      // to the screen bottom, so the frame stays whole at any menuY.
      g.setColor(16775642);
      g.fillRect(0, this.menuY + 16, 3, 6);
      g.fillRect(GameCanvas.instance.screenWidth - 3, this.menuY + 16, 3, 6);
      g.fillRect(16, this.menuY, GameCanvas.instance.screenWidth - edge.getWidth() * 2, 3);
      g.setColor(15562280);
      g.drawLine(3, this.menuY + 16, 3, GameCanvas.instance.screenHeight);
      g.drawLine(GameCanvas.instance.screenWidth - 4, this.menuY + 16, GameCanvas.instance.screenWidth - 4, GameCanvas.instance.screenHeight);
      g.drawLine(edge.getWidth(), this.menuY + 3, GameCanvas.instance.screenWidth - edge.getWidth(), this.menuY + 3);
      g.setColor(15969598);
      g.fillRect(edge.getWidth(), this.menuY + 4, GameCanvas.instance.screenWidth - edge.getWidth() * 2, edge.getHeight() - 4);
      g.fillRect(4, this.menuY + edge.getHeight(), GameCanvas.instance.screenWidth - 8, 6);
      // On wide screens a ball image covers both top corners, again anchored TOP|LEFT and
      // TOP|RIGHT.
      if (GameCanvas.instance.screenWidth > 176) {
         Image ball;
         g.drawImage(ball = ImageCache.load("/pub/ball.png", 1), 0, this.menuY, 20);
         g.drawImage(ball, GameCanvas.instance.screenWidth, this.menuY, 24);
      }

      Image arrow = ImageCache.load("/gf/jiantou.png", 1);
      // Keeps the cursor inside the window: scroll back when it moves left of menuScroll, forward
      // when it passes the last visible column; with 4 columns and cursor 4, menuScroll becomes 4
      // - 4 + 1 = 1.
      if (mainMenuCursor < this.menuScroll) {
         this.menuScroll = mainMenuCursor;
      }

      if (mainMenuCursor > this.menuScroll + this.visibleColumns - 1) {
         this.menuScroll = mainMenuCursor - this.visibleColumns + 1;
      }

      // Labels start at textX + 4 and sit 35 pixels apart relative to menuScroll, at y menuY - 9;
      // the selected one uses the highlight colour pair passed to TextUtil.drawText.
      for(int i = this.menuScroll; i < this.mainMenuIcons.length && i < this.menuScroll + this.visibleColumns; ++i) {
         if (mainMenuCursor == i) {
            TextUtil.drawText(g, this.mainMenuNames[i], textX - 1 + (i - this.menuScroll) * 35 + 5, this.menuY + 4 - 13, 16762411, 13000967, 20);
         } else {
            TextUtil.drawText(g, this.mainMenuNames[i], textX - 1 + (i - this.menuScroll) * 35 + 5, this.menuY + 4 - 13, 13421772, 6908265, 20);
         }
      }

      // A right arrow, vertically centred on menuY, appears while labels remain past the window;
      // the mirrored left arrow appears once menuScroll is above 0, and arrowPhase shifts the two
      // in opposite directions.
      if (this.menuScroll + this.visibleColumns - 1 < this.mainMenuIcons.length - 1) {
         g.drawImage(arrow, GameCanvas.instance.screenWidth - (textX - 10) + this.arrowPhase, this.menuY, 10);
      }

      if (this.menuScroll > 0) {
         g.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 2, textX - 10 - this.arrowPhase, this.menuY, 6);
      }

      // 2 - phase turns 0 into 2 and 2 into 0, so the bob changes every fourth frame.
      if (GameCanvas.instance.frameCounter % 4 == 0) {
         this.arrowPhase = (byte)(2 - this.arrowPhase);
      }

   }

   // Builds the attribute list shown on the status page.
   private void initStatMenu() {
      // Runs only while levelPos is null, so GameData.player is read once per visit instead of
      // every frame; with lineHeight 16 the level, experience and list rows land at y 32, 50 and
      // 68.
      if (this.levelPos == null) {
         this.levelPos = new short[]{12, 32};
         this.expPos = new short[]{12, (short)(this.levelPos[1] + TextUtil.lineHeight + 2)};
         this.statPos = new short[]{12, (short)(this.levelPos[1] + (TextUtil.lineHeight + 2) * 2)};
         if (this.statMenu == null) {
            this.statMenu = new MenuList();
         } else {
            this.statMenu.clear();
         }

         this.statMenu.columns = 1;
         this.statMenu.wrapAround = true;
         // Entry ids run 1 to 10 across the shoot, defense and body groups in that order.
         int id = 1;

         int i;
         for(i = 0; i < this.shootSkills.length; ++i) {
            this.statMenu.addItem(this.shootSkills[i], id, GameData.player.getTotalStat(this.shootSkillIds[i]));
            ++id;
         }

         for(i = 0; i < this.defenseSkills.length; ++i) {
            this.statMenu.addItem(this.defenseSkills[i], id, GameData.player.getTotalStat(this.defenseSkillIds[i]));
            ++id;
         }

         for(i = 0; i < this.bodySkills.length; ++i) {
            // bodySkillIds holds one id, so the second body entry takes its value from
            // GameData.player.power instead of getTotalStat.
            if (i == 1) {
               this.statMenu.addItem(this.bodySkills[i], id, GameData.player.power);
            } else {
               this.statMenu.addItem(this.bodySkills[i], id, GameData.player.getTotalStat(this.bodySkillIds[i]));
            }

            ++id;
         }

         // The list starts at the stat anchor, keeps the same 12-pixel margin on both sides and
         // stops 20 pixels above the bottom.
         this.statMenu.setPosition(this.statPos[0], this.statPos[1]);
         this.statMenu.setSize(GameCanvas.instance.screenWidth - this.statPos[0] * 2, GameCanvas.instance.screenHeight - this.statPos[1] - 20);
      }

   }

   /**
    * Draws the background and title, makes sure the stat list exists, then the level row, the
    * experience row, the list and the back button.
    */
   private void paintStatus(Graphics g) {
      drawBackground(g);
      TextUtil.drawText(g, "状  态", GameCanvas.instance.screenWidth / 2, 10, 16762411, 13000967, 17);
      this.initStatMenu();
      if (GameCanvas.instance.frameCounter % 3 == 0) {
         this.blinkToggle = !this.blinkToggle;
      }

      if (this.levelPos != null) {
         TextUtil.drawText(g, "等级:", this.levelPos[0], this.levelPos[1], 16762411, 13000967, 20);
         TextUtil.drawNumber(g, GameData.player.level, this.levelPos[0] + 55, this.levelPos[1] + 4, this.numberImage, 8, 10, 24);
      }

      if (this.expPos != null) {
         TextUtil.drawText(g, "经验:", this.expPos[0], this.expPos[1], 16762411, 13000967, 20);
         // Between the current experience, drawn at x + 60, and the fixed number 100, drawn at x +
         // 95, sits glyph cell 11 of numberImage at x + 62.
         TextUtil.drawIcon(g, this.numberImage, 8, 10, 11, this.expPos[0] + 57 + 5, this.expPos[1] + 4, 20, 0);
         TextUtil.drawNumber(g, 100, this.expPos[0] + 90 + 5, this.expPos[1] + 4, this.numberImage, 8, 10, 24);
         TextUtil.drawNumber(g, GameData.player.expCurrent, this.expPos[0] + 55 + 5, this.expPos[1] + 4, this.numberImage, 8, 10, 24);
      }

      this.statMenu.draw(g);
      drawBackButton(g);
   }

   /**
    * Draws a one-row panel width pixels wide from three parts of one image: a 15-pixel left cap, a
    * 2-pixel slice at source x 15 repeated across the middle, and a 7-pixel right cap at source x
    * 17. Only styles 1 and 2 select an image; callers here use 2 for the highlighted row, shifted
    * 2 right and 1 up, and 1 for the others.
    */
   public static void drawPanel(Graphics g, int x, int y, int width, int style) {
      Image image = null;
      if (style == 1) {
         image = ImageCache.load("/gf/status/bianjiao01.png", 1);
      } else if (style == 2) {
         image = ImageCache.load("/gf/status/bianjiao03.png", 1);
      }

      byte height = (byte)image.getHeight();
      g.drawRegion(image, 0, 0, 15, height, 0, x, y, 20);
      // The middle is filled with 2-pixel slices between the 15-pixel left cap and the 7-pixel right cap.
      int middle;
      int slices = (middle = width - 15 - 7) / 2;

      for(int i = 0; i < slices; ++i) {
         g.drawRegion(image, 15, 0, 2, height, 0, x + 15 + i * 2, y, 20);
      }

      // An odd middle leaves one pixel uncovered: width 157 gives middle 135, 67 slices and rest
      // 1, so one more slice is drawn one pixel to the left and ends at x + 150, exactly where the
      // right cap starts.
      int rest;
      if ((rest = middle - slices * 2) > 0) {
         g.drawRegion(image, 15, 0, 2, height, 0, x + 15 + slices * 2 - (2 - rest), y, 20);
      }

      g.drawRegion(image, 17, 0, 7, height, 0, x + width - 7, y, 20);
   }

   /**
    * A drawBox with the dark fill colour used for list, description and popup backgrounds.
    */
   public static void drawDarkPanel(Graphics g, int x, int y, int width, int height) {
      drawBox(g, 2894892, x, y, width, height);
   }

   /**
    * Covers exactly width by height pixels, because drawRect with width - 1 and height - 1 spans
    * the full size; inside it a rectangle one pixel in is filled with color and outlined, and 3x3
    * squares mark its four corners.
    */
   public static void drawBox(Graphics g, int color, int x, int y, int width, int height) {
      int w = width - 1;
      int h = height - 1;
      g.setColor(15768382);
      g.drawRect(x, y, w, h);
      g.setColor(color);
      g.fillRect(x + 1, y + 1, w - 2, h - 2);
      g.setColor(6908265);
      g.drawRect(x + 1, y + 1, w - 2, h - 2);
      g.fillRect(x + 1, y + 1, 3, 3);
      g.fillRect(x + w - 3, y + 1, 3, 3);
      g.fillRect(x + 1, y + h - 3, 3, 3);
      g.fillRect(x + w - 3, y + h - 3, 3, 3);
   }

   /**
    * Same inner fill, outline and corner squares as drawBox but without the outer frame line; used
    * for the equipment name boxes and the skill cost box.
    */
   private static void drawDarkBox(Graphics g, int x, int y, int width, int height) {
      int w = width - 1;
      int h = height - 1;
      g.setColor(2894892);
      g.fillRect(x + 1, y + 1, w - 2, h - 2);
      g.setColor(6908265);
      g.drawRect(x + 1, y + 1, w - 2, h - 2);
      g.fillRect(x + 1, y + 1, 3, 3);
      g.fillRect(x + w - 3, y + 1, 3, 3);
      g.fillRect(x + 1, y + h - 3, 3, 3);
      g.fillRect(x + w - 3, y + h - 3, 3, 3);
   }

   /**
    * Fills the whole screen, places the corner image in all four corners and joins them with
    * border bands, so every page shares one frame.
    */
   public static void drawBackground(Graphics g) {
      Image corner = ImageCache.load("/gf/status/caidanbg01.png", 1);
      g.setColor(15969598);
      g.fillRect(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
      // The three flips are transform 2 (mirror), 1 (mirror rotated 180, a vertical flip) and 3
      // (rotate 180), anchored TOP|RIGHT (24), BOTTOM|LEFT (36) and BOTTOM|RIGHT (40); without
      // Config.cutImg they are drawn with drawRegion each frame instead of stored.
      if (Config.cutImg) {
         // The mirrored corners are created on the first frame and drawn from the following one on.
         if (mirroredCorners == null) {
            mirroredCorners = new Image[3];
            mirroredCorners[0] = Image.createImage(corner, 0, 0, corner.getWidth(), corner.getHeight(), 2);
            mirroredCorners[1] = Image.createImage(corner, 0, 0, corner.getWidth(), corner.getHeight(), 1);
            mirroredCorners[2] = Image.createImage(corner, 0, 0, corner.getWidth(), corner.getHeight(), 3);
         } else {
            g.drawImage(corner, 0, 0, 20);
            g.drawImage(mirroredCorners[0], GameCanvas.instance.screenWidth, 0, 24);
            g.drawImage(mirroredCorners[1], 0, GameCanvas.instance.screenHeight, 36);
            g.drawImage(mirroredCorners[2], GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight, 40);
         }
      } else {
         g.drawImage(corner, 0, 0, 20);
         g.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), 2, GameCanvas.instance.screenWidth, 0, 24);
         g.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), 1, 0, GameCanvas.instance.screenHeight, 36);
         g.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), 3, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight, 40);
      }

      // Three-pixel bands run between the corners along each edge, with a one-pixel line of a
      // second colour just inside them.
      g.setColor(16775642);
      g.fillRect(corner.getWidth(), 0, GameCanvas.instance.screenWidth - corner.getWidth() * 2, 3);
      g.fillRect(0, corner.getHeight(), 3, GameCanvas.instance.screenHeight - corner.getHeight() * 2);
      g.fillRect(GameCanvas.instance.screenWidth - 3, corner.getHeight(), 3, GameCanvas.instance.screenHeight - corner.getHeight() * 2);
      g.fillRect(corner.getWidth(), GameCanvas.instance.screenHeight - 3, GameCanvas.instance.screenWidth - corner.getWidth() * 2, 3);
      g.setColor(15562280);
      g.drawLine(corner.getWidth(), 3, GameCanvas.instance.screenWidth - corner.getWidth(), 3);
      g.drawLine(3, corner.getHeight(), 3, GameCanvas.instance.screenHeight - corner.getHeight());
      g.drawLine(GameCanvas.instance.screenWidth - 4, corner.getHeight(), GameCanvas.instance.screenWidth - 4, GameCanvas.instance.screenHeight - corner.getHeight());
      g.drawLine(corner.getWidth(), GameCanvas.instance.screenHeight - 4, GameCanvas.instance.screenWidth - corner.getWidth(), GameCanvas.instance.screenHeight - 4);
   }

   /**
    * Shows either a scrolling list of the nine trees or, in PANEL_DETAIL, the chosen tree's levels
    * from GameData.player.skillLevels with a scroll bar, followed by an info box for the level at
    * levelCursor with its burst and stamina costs and description.
    */
   private void paintSkills(Graphics g) {
      drawBackground(g);
      TextUtil.drawText(g, "技  能", GameCanvas.instance.screenWidth / 2, 10, 16762411, 13000967, 17);
      short width = (short)(GameCanvas.instance.screenWidth - 20);
      if (this.skillPanelState != PANEL_DETAIL) {
         // Rows are 24 pixels from y 28: screen height 208 gives (208 - 66) / 24 = 5 rows, so with
         // nine trees skillIndex 7 pushes skillScroll to 7 - 5 + 1 = 3.
         int rows = (GameCanvas.instance.screenHeight - 66) / 24;
         if (this.skillIndex < this.skillScroll) {
            this.skillScroll = this.skillIndex;
         }

         if (this.skillIndex > this.skillScroll + rows - 1) {
            this.skillScroll = this.skillIndex - rows + 1;
         }

         for(int i = this.skillScroll; i < this.skillTreeNames.length && i < this.skillScroll + rows; ++i) {
            int offsetX;
            int offsetY;
            if (this.skillIndex == i) {
               offsetX = 2;
               offsetY = -1;
               drawPanel(g, 12, 28 + (i - this.skillScroll) * 24 - 1, width, 2);
            } else {
               offsetX = 0;
               offsetY = 0;
               drawPanel(g, 10, 28 + (i - this.skillScroll) * 24 + 0, width, 1);
            }

            TextUtil.drawText(g, this.skillTreeNames[i], 29 + offsetX, 28 + (i - this.skillScroll) * 24 + 5 + offsetY - 2, 16762411, 13000967, 20);
         }

         Image arrow = ImageCache.load("/gf/jiantou.png", 1);
         // Below the list a copy rotated by transform 5 (90 degrees) shows when trees remain past
         // the last row; above it at y 24, anchored BOTTOM|HCENTER, a copy rotated by transform 6
         // (270 degrees) shows once the list is scrolled.
         if (this.skillScroll + rows - 1 < this.skillTreeNames.length - 1) {
            g.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 5, 10 + width / 2, 28 + rows * 24 + 4 + this.scrollArrowPhase, 17);
         }

         if (this.skillScroll > 0) {
            g.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 6, 10 + width / 2, 24 - this.scrollArrowPhase, 33);
         }

         if (GameCanvas.instance.frameCounter % 4 == 0) {
            this.scrollArrowPhase = (byte)(2 - this.scrollArrowPhase);
         }
      }

      if (this.skillPanelState == PANEL_DETAIL) {
         drawPanel(g, 10, 28, width, 2);
         TextUtil.drawText(g, this.skillTreeNames[this.skillIndex], 32, 31, 16762411, 13000967, 20);
         // A tree without a level array shows only its title panel.
         if (GameData.player.skillLevels[this.skillIndex] != null) {
            // Space held back for the info box and cost line: with lineHeight 16 a narrow screen
            // reserves 16 + 4 + 25 + 16 = 61, so height 208 gives (208 - 50 - 61) / 16 = 6 rows;
            // wider screens reserve three more lines, and at least one row is kept.
            short reserved = (short)(TextUtil.lineHeight + 4 + 25 + TextUtil.lineHeight);
            if (GameCanvas.instance.screenWidth > 176) {
               reserved = (short)(TextUtil.lineHeight * 4 + 4 + 25 + TextUtil.lineHeight);
            }

            int rows;
            if ((rows = (GameCanvas.instance.screenHeight - 50 - reserved) / TextUtil.lineHeight) < 1) {
               rows = 1;
            }

            int listWidth = GameCanvas.instance.screenWidth - 20;
            drawDarkPanel(g, 10, 49, listWidth, rows * TextUtil.lineHeight + 4);
            // levelCursor may be -1, so after pulling the scroll back to it the value is raised to
            // 0 before the forward check.
            if (this.levelCursor < this.skillDetailScroll) {
               this.skillDetailScroll = this.levelCursor;
            }

            if (this.skillDetailScroll < 0) {
               this.skillDetailScroll = 0;
            }

            if (this.levelCursor > this.skillDetailScroll + rows - 1) {
               this.skillDetailScroll = this.levelCursor - rows + 1;
            }

            for(int i = this.skillDetailScroll; i < GameData.player.skillLevels[this.skillIndex].length && i < this.skillDetailScroll + rows; ++i) {
               g.setColor(6908265);
               // A small square marks each level row, 10 pixels below the row's top.
               g.fillRect(17, 48 + (i - this.skillDetailScroll) * TextUtil.lineHeight + 10, 4, 4);
               if (this.levelCursor == i) {
                  TextUtil.drawText(g, GameData.player.skillLevels[this.skillIndex][i].name, 28, 51 + (i - this.skillDetailScroll) * TextUtil.lineHeight, 16762411, 13000967, 20);
               } else {
                  TextUtil.drawText(g, GameData.player.skillLevels[this.skillIndex][i].name, 28, 51 + (i - this.skillDetailScroll) * TextUtil.lineHeight, 13421772, 6908265, 20);
               }
            }

            // The bar appears only when levels exceed rows, which keeps the divisor length - rows
            // above zero; 10 levels in 6 rows at scroll 2 give a thumb of 60 percent at position 2
            // * 100 / 4 = 50.
            if (GameData.player.skillLevels[this.skillIndex].length > rows) {
               if (GameCanvas.instance.screenWidth <= 176) {
                  TextUtil.drawScrollBar(g, 10 + listWidth - 7, 51, rows * TextUtil.lineHeight, 16777215, 3355443, rows * 100 / GameData.player.skillLevels[this.skillIndex].length, this.skillDetailScroll * 100 / (GameData.player.skillLevels[this.skillIndex].length - rows), 1);
               } else {
                  TextUtil.drawScrollBar(g, 10 + listWidth - 7, 51, rows * TextUtil.lineHeight, 16777215, 3355443, rows * 100 / GameData.player.skillLevels[this.skillIndex].length, this.skillDetailScroll * 100 / (GameData.player.skillLevels[this.skillIndex].length - rows), 1);
               }
            }
         }
      }

      if (this.skillPanelState == PANEL_DETAIL && this.levelCursor >= 0) {
         // The info box is one line plus 4 tall on narrow screens and four lines plus 4 on screens
         // wider than 176, ending 16 pixels above the bottom; the cost box sits one pixel above
         // it, right-aligned with a 10-pixel margin and as wide as the cost text plus 4.
         short infoHeight = (short)(TextUtil.lineHeight + 4);
         if (GameCanvas.instance.screenWidth > 176) {
            infoHeight = (short)(TextUtil.lineHeight * 4 + 4);
         }

         int infoY = GameCanvas.instance.screenHeight - 16 - infoHeight;
         int costY = GameCanvas.instance.screenHeight - 16 - (infoHeight + 1) - TextUtil.lineHeight;
         drawDarkPanel(g, 10, infoY, GameCanvas.instance.screenWidth - 20, infoHeight);
         int costWidth = TextUtil.font.stringWidth("爆发:" + GameData.player.skillLevels[this.skillIndex][this.levelCursor].burst + " 体力:" + GameData.player.skillLevels[this.skillIndex][this.levelCursor].stamina);
         drawDarkBox(g, GameCanvas.instance.screenWidth - (costWidth + 4) - 10, costY, costWidth + 4, TextUtil.lineHeight + 4);
         g.setColor(16777215);
         // Cost text and description appear only when the level has a description; the two boxes
         // are drawn regardless.
         if (GameData.player.skillLevels[this.skillIndex][this.levelCursor].description != null) {
            g.drawString("爆发:" + GameData.player.skillLevels[this.skillIndex][this.levelCursor].burst + " 体力:" + GameData.player.skillLevels[this.skillIndex][this.levelCursor].stamina, GameCanvas.instance.screenWidth - 12, costY + 2, 24);
            TextUtil.drawWrapped(g, GameData.player.skillLevels[this.skillIndex][this.levelCursor].description, 18, infoY + 2, GameCanvas.instance.screenWidth - 34, infoHeight, 40);
         }
      }

      drawBackButton(g);
   }

   /**
    * Shows the three categories, or in DETAIL_MODE the selected bag as itemMenu with the
    * highlighted item's description from GameData.itemTable column 7; ACTION_MODE adds the
    * use/cancel box over that view, and LIST_MODE shows the money at the bottom.
    */
   private void paintItems(Graphics g) {
      drawBackground(g);
      TextUtil.drawText(g, "道  具", GameCanvas.instance.screenWidth / 2, 10, 16762411, 13000967, 17);
      short width = (short)(GameCanvas.instance.screenWidth - 20);
      if (this.itemPanelMode != DETAIL_MODE) {
         // Same row scheme as the skill list but starting at y 40; screen height 208 gives 5 rows,
         // so three categories never scroll.
         int rows = (GameCanvas.instance.screenHeight - 66) / 24;
         if (this.itemCursor < this.itemScroll) {
            this.itemScroll = this.itemCursor;
         }

         if (this.itemCursor > this.itemScroll + rows - 1) {
            this.itemScroll = this.itemCursor - rows + 1;
         }

         for(int i = this.itemScroll; i < this.itemCategories.length && i < this.itemScroll + rows; ++i) {
            int offsetX;
            int offsetY;
            if (this.itemCursor == i) {
               offsetX = 2;
               offsetY = -1;
               drawPanel(g, 12, 40 + (i - this.itemScroll) * 24 - 1, width, 2);
            } else {
               offsetX = 0;
               offsetY = 0;
               drawPanel(g, 10, 40 + (i - this.itemScroll) * 24 + 0, width, 1);
            }

            TextUtil.drawText(g, this.itemCategories[i], 29 + offsetX, 40 + (i - this.itemScroll) * 24 + 5 + offsetY - 2, 16762411, 13000967, 20);
         }

         Image arrow = ImageCache.load("/gf/jiantou.png", 1);
         if (this.itemScroll + rows < this.itemCategories.length) {
            g.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 5, 10 + width / 2, 40 + rows * 24 + 4 + this.scrollArrowPhase, 17);
         }

         if (this.itemScroll > 0) {
            g.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 6, 10 + width / 2, 36 - this.scrollArrowPhase, 33);
         }

         if (GameCanvas.instance.frameCounter % 4 == 0) {
            this.scrollArrowPhase = (byte)(2 - this.scrollArrowPhase);
         }
      }

      if (this.itemPanelMode == DETAIL_MODE || this.itemPanelMode == ACTION_MODE) {
         drawPanel(g, 10, 39, width, 2);
         TextUtil.drawText(g, this.itemCategories[this.itemCursor], 29, 43, 16762411, 13000967, 20);
         // The detail view needs a bag; handleKey opens it only for a non-null bag and returns to
         // the list when a use empties it.
         if (GameData.itemBags[this.itemCursor] != null) {
            int reserved = TextUtil.lineHeight + 4;
            if (GameCanvas.instance.screenWidth > 176) {
               reserved = TextUtil.lineHeight * 4 + 4;
            }

            // With lineHeight 16 on a narrow screen the reserve is 20, so height 208 gives (208 -
            // 25 - 20 - 62) / 16 = 6 list rows.
            int rows = (GameCanvas.instance.screenHeight - 25 - reserved - 62) / TextUtil.lineHeight;
            int listWidth = GameCanvas.instance.screenWidth - 20;
            drawDarkPanel(g, 10, 61, listWidth, rows * TextUtil.lineHeight + 4);
            // Position and size are set every frame because the row count depends on screen size
            // and line height.
            this.itemMenu.setPosition(12, 64);
            this.itemMenu.setSize(listWidth - 4, TextUtil.lineHeight * rows);
            this.itemMenu.draw(g);
            int descHeight = TextUtil.lineHeight + 4;
            if (GameCanvas.instance.screenWidth > 176) {
               descHeight = TextUtil.lineHeight * 4 + 4;
            }

            int descY = GameCanvas.instance.screenHeight - 25 - descHeight;
            drawDarkPanel(g, 10, descY, GameCanvas.instance.screenWidth - 20, descHeight);
            g.setColor(16777215);
            // The selected value minus one is the bag offset of the item id: for a bag {5, 2, 9,
            // 1} the entries carry values 1 and 3, so choosing the second gives slot 2, id 9, and
            // the description from itemTable row 8.
            short slot = (short)(this.itemMenu.getSelected() - 1);
            // The description box is always drawn, but text goes in only when column 7 is neither
            // null nor empty.
            if (GameData.itemTable[GameData.itemBags[this.itemCursor][slot] - 1][7] != null && !GameData.itemTable[GameData.itemBags[this.itemCursor][slot] - 1][7].equals("")) {
               TextUtil.drawWrapped(g, GameData.itemTable[GameData.itemBags[this.itemCursor][slot] - 1][7], 18, descY + 2, GameCanvas.instance.screenWidth - 34, descHeight - 4, 40);
            }
         }
      }

      if (this.itemPanelMode == ACTION_MODE) {
         // The popup is centred on the width of "使用", 10 pixels wider than that word and two lines
         // plus 4 tall for the two actions, starting one line below y 62.
         short boxX = (short)((GameCanvas.instance.screenWidth - TextUtil.font.stringWidth("使用")) / 2);
         short boxY = (short)(62 + TextUtil.lineHeight);
         drawDarkPanel(g, boxX, 62 + TextUtil.lineHeight, TextUtil.font.stringWidth("使用") + 10, 2 * TextUtil.lineHeight + 4);
         g.setColor(16777215);

         for(int i = 0; i < this.itemActions.length; ++i) {
            if (this.itemActionCursor == i) {
               TextUtil.drawText(g, this.itemActions[i], boxX + 4, boxY + i * TextUtil.lineHeight, 16762411, 13000967, 20);
            } else {
               TextUtil.drawText(g, this.itemActions[i], boxX + 4, boxY + i * TextUtil.lineHeight, 13421772, 6908265, 20);
            }
         }
      }

      // Money is shown only in the category list.
      if (this.itemPanelMode == LIST_MODE) {
         TextUtil.drawText(g, "现金", 28, GameCanvas.instance.screenHeight - 4, 16762411, 13000967, 36);
         TextUtil.drawNumber(g, GameData.money, 66, GameCanvas.instance.screenHeight - 7, this.numberImage, 8, 10, 36);
      }

      drawBackButton(g);
   }

   /**
    * Shows the five slots with their equipped item, or in DETAIL_MODE the current slot's
    * candidates as equipMenu with a description box; ACTION_MODE adds the equip/cancel popup over
    * that view.
    */
   private void paintEquip(Graphics g) {
      drawBackground(g);
      TextUtil.drawText(g, "装  备", GameCanvas.instance.screenWidth / 2, 10, 16762411, 13000967, 17);
      short width = (short)(GameCanvas.instance.screenWidth - 20);
      if (this.equipMode == LIST_MODE) {
         // Each slot takes 48 pixels from y 40: screen height 208 gives (208 - 60) / 48 = 3
         // visible slots of five, so the list scrolls.
         int rows = (GameCanvas.instance.screenHeight - 60) / 48;
         if (this.equipCursor < this.equipScroll) {
            this.equipScroll = this.equipCursor;
         }

         if (this.equipCursor > this.equipScroll + rows - 1) {
            this.equipScroll = (short)(this.equipCursor - rows + 1);
         }

         for(int i = this.equipScroll; i < this.equipSlots.length && i < this.equipScroll + rows; ++i) {
            int offsetX;
            int offsetY;
            if (this.equipCursor == i) {
               offsetX = 2;
               offsetY = -1;
               drawPanel(g, 12, 40 + (i - this.equipScroll) * 48 - 1, width, 2);
            } else {
               offsetX = 0;
               offsetY = 0;
               drawPanel(g, 10, 40 + (i - this.equipScroll) * 48 + 0, width, 1);
            }

            TextUtil.drawText(g, this.equipSlots[i], 35 + offsetX, 40 + (i - this.equipScroll) * 48 + 5 + offsetY - 2, 16762411, 13000967, 20);
            // Under each slot's panel, 21 pixels down, a 24-pixel dark box holds the equipped
            // item's name or "无".
            drawDarkBox(g, 10 + offsetX, 40 + (i - this.equipScroll) * 48 + offsetY + 21, width, 24);
            if (GameData.equippedItems[i] != null) {
               TextUtil.drawText(g, GameData.equippedItems[i].name, 10 + offsetX + 10, 40 + (i - this.equipScroll) * 48 + offsetY + 21 + 2, 16762411, 13000967, 20);
            } else {
               TextUtil.drawText(g, "无", 10 + offsetX + 10, 40 + (i - this.equipScroll) * 48 + offsetY + 21 + 2, 13421772, 6908265, 20);
            }
         }

         Image arrow = ImageCache.load("/gf/jiantou.png", 1);
         if (this.equipScroll + rows - 1 < this.equipSlots.length - 1) {
            g.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 5, 10 + width / 2, 40 + rows * 48 + 4 + this.scrollArrowPhase, 17);
         }

         if (this.equipScroll > 0) {
            g.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 6, 10 + width / 2, 36 - this.scrollArrowPhase, 33);
         }

         if (GameCanvas.instance.frameCounter % 4 == 0) {
            this.scrollArrowPhase = (byte)(2 - this.scrollArrowPhase);
         }
      } else if (this.equipMode == DETAIL_MODE || this.equipMode == ACTION_MODE) {
         drawPanel(g, 10, 40, width, 2);
         if (GameData.equippedItems[this.equipCursor] != null) {
            TextUtil.drawText(g, GameData.equippedItems[this.equipCursor].name, 36, 42, 16762411, 13000967, 20);
         } else {
            TextUtil.drawText(g, "无", 36, 42, 13421772, 6908265, 20);
         }

         int rows;
         // Half the screen less 48 pixels goes to the candidate list: height 208 with lineHeight
         // 16 gives (104 - 48) / 16 = 3 rows, at least one.
         if ((rows = (GameCanvas.instance.screenHeight / 2 - 48) / TextUtil.lineHeight) < 1) {
            rows = 1;
         }

         drawDarkPanel(g, 10, 63, width, TextUtil.lineHeight * rows + 4);
         this.equipMenu.setPosition(12, 65);
         this.equipMenu.setSize(width - 4, TextUtil.lineHeight * rows);
         this.equipMenu.draw(g);
         // The description box starts 10 pixels below the list and runs to 27 pixels above the
         // bottom, but never shorter than one line plus 6; 3 rows of 16 give descY 121 and height
         // 60.
         short descY = (short)(63 + TextUtil.lineHeight * rows + 10);
         int descHeight;
         if ((descHeight = GameCanvas.instance.screenHeight - descY - 27) < TextUtil.lineHeight + 6) {
            descHeight = TextUtil.lineHeight + 6;
         }

         drawDarkPanel(g, 10, descY, width, descHeight);
         // A bag entry (value above 0) describes the candidate; the unequip entry or an empty bag
         // falls back to the equipped item, and with neither nothing is written.
         if (GameData.equipBags[this.equipCursor] != null && this.equipMenu.getSelected() > 0) {
            TextUtil.drawTextList(g, GameData.equipBags[this.equipCursor][this.equipMenu.getSelected() - 1].getDescription(width - 8), 14, descY + 4, width - 8, descHeight - 8, 0, 30);
         } else if (GameData.equippedItems[this.equipCursor] != null) {
            TextUtil.drawTextList(g, GameData.equippedItems[this.equipCursor].getDescription(width - 8), 14, descY + 4, width - 8, descHeight - 8, 0, 30);
         }
      }

      if (this.equipMode == ACTION_MODE) {
         // Same popup scheme as the item page, centred on the width of "装备" at a fixed y of 66.
         drawDarkPanel(g, (GameCanvas.instance.screenWidth - TextUtil.font.stringWidth("装备")) / 2, 66, TextUtil.font.stringWidth("装备") + 10, 2 * TextUtil.lineHeight + 4);
         g.setColor(16777215);

         for(int i = 0; i < this.equipActions.length; ++i) {
            if (this.equipActionCursor == i) {
               TextUtil.drawText(g, this.equipActions[i], (GameCanvas.instance.screenWidth - TextUtil.font.stringWidth("装备")) / 2 + 4, 68 + i * TextUtil.lineHeight, 16762411, 13000967, 20);
            } else {
               TextUtil.drawText(g, this.equipActions[i], (GameCanvas.instance.screenWidth - TextUtil.font.stringWidth("装备")) / 2 + 4, 68 + i * TextUtil.lineHeight, 13421772, 6908265, 20);
            }
         }
      }

      drawBackButton(g);
   }

   /**
    * Rebuilds the list for slot equipCursor: "卸下" with value 0 when something is equipped, then
    * each non-null bag entry with its index plus 1. A cursor left past the end is pulled back to
    * the last entry, so 2 entries with cursor 3 give cursor 1; an empty list leaves it unchanged.
    */
   private void initEquipMenu() {
      if (this.equipMenu == null) {
         this.equipMenu = new MenuList();
      }

      this.equipMenu.clear();
      if (GameData.equippedItems[this.equipCursor] != null) {
         this.equipMenu.addItem("卸下", 0);
      }

      for(int i = 0; GameData.equipBags[this.equipCursor] != null && i < GameData.equipBags[this.equipCursor].length; ++i) {
         if (GameData.equipBags[this.equipCursor][i] != null) {
            this.equipMenu.addItem(GameData.equipBags[this.equipCursor][i].name, i + 1);
         }
      }

      if (this.equipMenu.getCount() > 0 && this.equipMenu.cursor > this.equipMenu.getCount() - 1) {
         this.equipMenu.cursor = (short)(this.equipMenu.getCount() - 1);
      }

   }

   /**
    * Rebuilds the one-column list for bag itemCursor; the same cursor clamp as initEquipMenu
    * follows, so using up an item never leaves the cursor past the list.
    */
   private void initItemMenu() {
      if (this.itemMenu == null) {
         this.itemMenu = new MenuList();
      }

      this.itemMenu.clear();
      this.itemMenu.columns = 1;

      // Bags hold pairs of item id and count.
      for(int i = 0; GameData.itemBags[this.itemCursor] != null && i < GameData.itemBags[this.itemCursor].length; i += 2) {
         // Ids of 0 or less are skipped; each entry shows the name from itemTable row id - 1,
         // column 1, carries value i + 1 and shows the count from the next element.
         if (GameData.itemBags[this.itemCursor][i] > 0) {
            this.itemMenu.addItem(GameData.itemTable[GameData.itemBags[this.itemCursor][i] - 1][1], i + 1, GameData.itemBags[this.itemCursor][i + 1]);
         }
      }

      if (this.itemMenu.getCount() > 0 && this.itemMenu.cursor > this.itemMenu.getCount() - 1) {
         this.itemMenu.cursor = (short)(this.itemMenu.getCount() - 1);
      }

   }

   /**
    * Draws the settings entries as a centred column of panels, with the music state beside its
    * entry.
    */
   private void paintSettings(Graphics g) {
      drawBackground(g);
      TextUtil.drawText(g, "设  置", GameCanvas.instance.screenWidth / 2, 10, 16762411, 13000967, 17);
      int top = 50;
      int width = 120;
      // Only screens narrower than 176 get the compact layout, so a width of exactly 176 keeps top
      // 50 and width 120.
      if (GameCanvas.instance.screenWidth < 176) {
         top = 30;
         width = 100;
      }

      int left = (GameCanvas.instance.screenWidth - width) / 2;

      // Rows are 23 pixels apart, so five entries from top 50 place the last panel at y 142.
      for(int i = 0; i < this.settingsItems.length; ++i) {
         int offsetX;
         int offsetY;
         if (this.settingsCursor == i) {
            offsetX = 2;
            offsetY = -1;
            drawPanel(g, left + 2, top + i * 23 - 1, width, 2);
         } else {
            offsetX = 0;
            offsetY = 0;
            drawPanel(g, left, top + i * 23, width, 1);
         }

         TextUtil.drawText(g, this.settingsItems[i], left + 19 + offsetX, top + 5 + i * 23 + offsetY - 2, 16762411, 13000967, 20);
         // The music state, "开" or "关" from Config.playMusicEnabled, sits 95 pixels from the
         // panel's left edge.
         if (this.settingsItems[i].equals("音乐开关")) {
            if (Config.playMusicEnabled) {
               TextUtil.drawText(g, "开", left + 19 + 60 + offsetX + 16, top + 5 + i * 23 + offsetY - 2, 16762411, 13000967, 20);
            } else {
               TextUtil.drawText(g, "关", left + 19 + 60 + offsetX + 16, top + 5 + i * 23 + offsetY - 2, 16762411, 13000967, 20);
            }
         }
      }

      drawBackButton(g);
   }

   /**
    * Shows a scrolling list of help titles, or when helpDetailOpen the chosen title with its
    * answer wrapped into a box with a scroll bar.
    */
   private void paintHelp(Graphics g) {
      drawBackground(g);
      TextUtil.drawText(g, "游戏指南", GameCanvas.instance.screenWidth / 2, 10, 16762411, 13000967, 17);
      if (!this.helpDetailOpen) {
         // Rows are 24 pixels from y 40: height 208 gives (208 - 70) / 24 = 5.
         short rows = (short)((GameCanvas.instance.screenHeight - 70) / 24);
         if (this.helpCursor < this.helpScroll) {
            this.helpScroll = this.helpCursor;
         }

         if (this.helpCursor > this.helpScroll + rows - 1) {
            this.helpScroll = (short)(this.helpCursor - rows + 1);
         }

         for(int i = this.helpScroll; this.helpTitles != null && i < this.helpTitles.length && i < this.helpScroll + rows; ++i) {
            if (this.helpCursor == i) {
               drawPanel(g, 10, 40 + (i - this.helpScroll) * 24, GameCanvas.instance.screenWidth - 20, 2);
               TextUtil.drawText(g, this.helpTitles[i], 30, 40 + (i - this.helpScroll) * 24 + 2 + 1, 16762411, 13000967, 20);
            } else {
               drawPanel(g, 10, 40 + (i - this.helpScroll) * 24, GameCanvas.instance.screenWidth - 20, 1);
               TextUtil.drawText(g, this.helpTitles[i], 30, 40 + (i - this.helpScroll) * 24 + 2 + 1, 13421772, 6908265, 20);
            }
         }

         Image arrow = ImageCache.load("/gf/jiantou.png", 1);
         if (this.helpScroll + rows - 1 < this.helpTitles.length - 1) {
            g.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 5, GameCanvas.instance.screenWidth / 2, 40 + rows * 24 + 2 + this.scrollArrowPhase, 17);
         }

         if (this.helpScroll > 0) {
            g.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 6, GameCanvas.instance.screenWidth / 2, 38 - this.scrollArrowPhase, 33);
         }

         if (GameCanvas.instance.frameCounter % 4 == 0) {
            this.scrollArrowPhase = (byte)(2 - this.scrollArrowPhase);
         }
      } else {
         drawPanel(g, 10, 40, GameCanvas.instance.screenWidth - 20, 2);
         TextUtil.drawText(g, this.helpTitles[this.helpCursor], 30, 43, 16762411, 13000967, 20);
         short boxWidth = (short)(GameCanvas.instance.screenWidth - 21);
         short boxHeight = (short)(GameCanvas.instance.screenHeight - 90);
         // The box height is rounded down to whole lines plus 4: height 208 gives boxHeight 118,
         // which with lineHeight 16 holds 7 lines and is drawn 116 pixels tall.
         drawDarkPanel(g, 10, 62, boxWidth, boxHeight / TextUtil.lineHeight * TextUtil.lineHeight + 4);
         if (this.helpAnswers[this.helpCursor] != null) {
            // The answer is split into lines on the first frame and drawn from the following one on.
            if (!this.helpAnswers[this.helpCursor].equals("") && this.helpLines == null) {
               // Lines are split at "\r\n" and wrapped to the box width less 10; an empty answer
               // takes the other branch with helpLines still null, so nothing is drawn.
               this.helpLines = TextUtil.splitLines(this.helpAnswers[this.helpCursor], "\r\n", boxWidth - 10);
            } else {
               // Recomputed every drawing frame so handleKey's scroll limit follows the current
               // box.
               this.helpVisibleLines = (short)(boxHeight / TextUtil.lineHeight);
               g.setColor(16777215);

               for(int i = this.helpLineScroll; this.helpLines != null && i < this.helpLines.length && i < this.helpLineScroll + this.helpVisibleLines; ++i) {
                  g.drawString(this.helpLines[i], 14, 64 + (i - this.helpLineScroll) * TextUtil.lineHeight, 20);
               }

               if (this.helpLines != null && this.helpLines.length > this.helpVisibleLines) {
                  // With 20 lines, 7 visible and helpLineScroll 13, the thumb is 35 percent at
                  // position 1300 / 13 = 100, the end of the track.
                  TextUtil.drawScrollBar(g, 10 + boxWidth - 6, 62, boxHeight / TextUtil.lineHeight * TextUtil.lineHeight + 4, 16777215, 3355443, this.helpVisibleLines * 100 / this.helpLines.length, this.helpLineScroll * 100 / (this.helpLines.length - this.helpVisibleLines), 1);
               }
            }
         }
      }

      drawBackButton(g);
   }

   /**
    * Config.swapSoftKeys moves the back icon from the bottom-right corner to the bottom-left, so
    * it sits over the soft key that backs out.
    */
   public static void drawBackButton(Graphics g) {
      if (Config.swapSoftKeys) {
         drawBackButtonAt(g, 0, GameCanvas.instance.screenHeight, false);
      } else {
         drawBackButtonAt(g, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight, true);
      }

   }

   /**
    * Insets the icon 4 pixels from the corner, anchored BOTTOM|RIGHT (40) or BOTTOM|LEFT (36).
    */
   private static void drawBackButtonAt(Graphics g, int x, int y, boolean rightAligned) {
      Image image = ImageCache.load("/gf/back.png", 1);
      if (rightAligned) {
         g.drawImage(image, x - 4, y - 4, 40);
      } else {
         g.drawImage(image, x + 4, y - 4, 36);
      }

   }

   /**
    * Unlike drawBackButtonAt the caller's point is used as is, with rightAligned choosing
    * BOTTOM|RIGHT over BOTTOM|LEFT.
    */
   public static void drawBackIcon(Graphics g, int x, int y, boolean rightAligned) {
      Image image = ImageCache.load("/gf/back.png", 1);
      if (rightAligned) {
         g.drawImage(image, x, y, 40);
      } else {
         g.drawImage(image, x, y, 36);
      }

   }

   /**
    * The flag runs the other way from drawBackIcon: true anchors the icon BOTTOM|LEFT.
    */
   public static void drawConfirmIcon(Graphics g, int x, int y, boolean leftAligned) {
      Image image = ImageCache.load("/gf/confirm.png", 1);
      if (leftAligned) {
         g.drawImage(image, x, y, 36);
      } else {
         g.drawImage(image, x, y, 40);
      }

   }

   /**
    * Reads /bin/about.txt on the first frame and, from the next one, draws the lines centred on
    * the screen.
    */
   private void paintStaff(Graphics g) {
      drawBackground(g);
      TextUtil.drawText(g, "制作人员", GameCanvas.instance.screenWidth / 2, 5, 16762411, 13000967, 17);
      if (this.staffLines == null) {
         String text = TextUtil.readText("/bin/about.txt");
         this.staffLines = TextUtil.parseList(text, "staff:", "staffEnd", null);
      } else {
         // Centres the block vertically: 6 lines of 16 on a 208-high screen start at 104 - 48 =
         // 56.
         int top = GameCanvas.instance.screenHeight / 2 - TextUtil.lineHeight * this.staffLines.length / 2;
         g.setColor(0);

         for(int i = 0; this.staffLines != null && i < this.staffLines.length; ++i) {
            // With more than three lines, odd-indexed lines use the grey colour pair, so lines
            // alternate in colour.
            if (this.staffLines.length > 3 && i % 2 != 0) {
               TextUtil.drawText(g, this.staffLines[i], GameCanvas.instance.screenWidth / 2, top + i * TextUtil.lineHeight, 13421772, 6908265, 17);
            } else {
               TextUtil.drawText(g, this.staffLines[i], GameCanvas.instance.screenWidth / 2, top + i * TextUtil.lineHeight, 16762411, 13000967, 17);
            }
         }
      }

      drawBackButton(g);
   }

   /**
    * Dispatches on screen; page 5 returns at once, and codes outside 0 to 8 draw nothing.
    */
   public final void paint(Graphics g) {
      if (this.screen == 0) {
         this.paintMainMenu(g);
      } else if (this.screen == 1) {
         this.paintStatus(g);
      } else if (this.screen == 6) {
         this.paintSettings(g);
      } else if (this.screen == 4) {
         this.paintSkills(g);
      } else if (this.screen == 3) {
         this.paintEquip(g);
      } else if (this.screen == 2) {
         this.paintItems(g);
      } else if (this.screen == 5) {
         return;
      } else if (this.screen == 7) {
         this.paintHelp(g);
      } else if (this.screen == 8) {
         this.paintStaff(g);
      }

   }

   /**
    * Applies one key to the current page. Directions and fire are compared as the MIDP game-action
    * values UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8, while the soft keys come from KeyCodes; the
    * left soft key acts like fire and the right one backs out one level. Most branches return
    * right after changing state, and the next paint shows the result.
    */
   public final void handleKey(int key) {
      if (this.screen == 0) {
         // The right soft key only starts the slide-out; closeMenu runs when paintMainMenu
         // finishes the motion.
         if (key == KeyCodes.keySoftRight) {
            this.menuSlideOut = true;
            return;
         }

         // Left and right stop at the ends without wrapping.
         if (key == 2) {
            if (mainMenuCursor > 0) {
               --mainMenuCursor;
            }

            return;
         }

         if (key == 5) {
            if (mainMenuCursor < this.mainMenuIcons.length - 1) {
               ++mainMenuCursor;
            }

            return;
         }

         // Strip positions 0 to 4 open pages 1, 2, 3, 4 and 6; clearing levelPos makes the status
         // page rebuild its list with current values.
         if (key == 8 || key == KeyCodes.keySoftLeft) {
            if (mainMenuCursor == 0) {
               this.screen = 1;
               this.levelPos = null;
               return;
            }

            if (mainMenuCursor == 1) {
               this.screen = 2;
               return;
            }

            if (mainMenuCursor == 2) {
               this.screen = 3;
               return;
            }

            if (mainMenuCursor == 3) {
               this.screen = 4;
               return;
            }

            if (mainMenuCursor == 4) {
               this.screen = 6;
               return;
            }
         }
      } else if (this.screen == 1) {
         if (key == KeyCodes.keySoftRight) {
            this.screen = 0;
            return;
         }

         // The status keys go straight to statMenu, passing true for each move.
         if (key == 1) {
            this.statMenu.moveUp(true);
            return;
         }

         if (key == 6) {
            this.statMenu.moveDown(true);
            return;
         }

         if (key == 2) {
            this.statMenu.moveLeft(true);
            return;
         }

         if (key == 5) {
            this.statMenu.moveRight(true);
            return;
         }
      } else if (this.screen == 2) {
         if (this.itemPanelMode == LIST_MODE) {
            if (key == KeyCodes.keySoftRight) {
               this.screen = 0;
               return;
            }

            if (key == 1) {
               if (this.itemCursor > 0) {
                  --this.itemCursor;
               }

               return;
            }

            if (key == 6) {
               if (this.itemCursor < this.itemCategories.length - 1) {
                  ++this.itemCursor;
               }

               return;
            }

            if (key == 8 || key == KeyCodes.keySoftLeft) {
               // An empty category shows a dialog instead of opening; otherwise the list is
               // rebuilt and its cursor reset to 0.
               if (GameData.itemBags[this.itemCursor] != null) {
                  this.initItemMenu();
                  this.itemMenu.cursor = 0;
                  this.itemPanelMode = DETAIL_MODE;
                  return;
               }

               GameCanvas.showDialog("没有物品", 500, 2);
               return;
            }
         } else if (this.itemPanelMode == DETAIL_MODE) {
            if (key == KeyCodes.keySoftRight) {
               // Leaving the bag, like every cursor move below, resets TextUtil's shared
               // scrollOffset, scrollTick and scrollPause counters.
               this.itemPanelMode = LIST_MODE;
               TextUtil.scrollOffset = 0;
               TextUtil.scrollTick = 0;
               TextUtil.scrollPause = 0;
               return;
            }

            if (key == 1) {
               this.itemMenu.moveUp(true);
               TextUtil.scrollOffset = 0;
               TextUtil.scrollTick = 0;
               TextUtil.scrollPause = 0;
               return;
            }

            if (key == 6) {
               if (GameData.itemBags[this.itemCursor] != null) {
                  this.itemMenu.moveDown(true);
                  TextUtil.scrollOffset = 0;
                  TextUtil.scrollTick = 0;
                  TextUtil.scrollPause = 0;
               }

               return;
            }

            if (key == 5) {
               if (GameData.itemBags[this.itemCursor] != null) {
                  this.itemMenu.moveRight(true);
                  TextUtil.scrollOffset = 0;
                  TextUtil.scrollTick = 0;
                  TextUtil.scrollPause = 0;
               }

               return;
            }

            // Left moves the list when the bag exists; fire or the left soft key opens the action
            // popup, except for category index 2 or more, which shows a message instead.
            if (key != 2) {
               if (key == 8 || key == KeyCodes.keySoftLeft) {
                  if (this.itemCursor >= 2) {
                     GameCanvas.showDialog("该道具无法直接使用", 500, 2);
                     return;
                  }

                  if (GameData.itemBags[this.itemCursor] != null) {
                     this.itemPanelMode = ACTION_MODE;
                     return;
                  }
               }
            } else if (GameData.itemBags[this.itemCursor] != null) {
               this.itemMenu.moveLeft(true);
               TextUtil.scrollOffset = 0;
               TextUtil.scrollTick = 0;
               TextUtil.scrollPause = 0;
            }
         } else if (this.itemPanelMode == ACTION_MODE) {
            if (key == KeyCodes.keySoftRight) {
               this.itemPanelMode = DETAIL_MODE;
               this.itemActionCursor = 0;
               return;
            }

            if (key == 1) {
               if (this.itemActionCursor > 0) {
                  --this.itemActionCursor;
               }

               return;
            }

            if (key == 6) {
               if (this.itemActionCursor < this.itemActions.length - 1) {
                  ++this.itemActionCursor;
               }

               return;
            }

            if (key == 8 || key == KeyCodes.keySoftLeft) {
               // Actions are matched by their text.
               if (this.itemActions[this.itemActionCursor].equals("取消")) {
                  this.itemPanelMode = DETAIL_MODE;
                  this.itemActionCursor = 0;
                  return;
               }

               if (this.itemActions[this.itemActionCursor].equals("使用")) {
                  // selected - 1 is the bag offset of the item id, as in paintItems.
                  short selected = this.itemMenu.getSelected();
                  String message;
                  // A non-null result from useItem is shown as a dialog and the list is left
                  // unchanged; null means the use went through and the list is rebuilt.
                  if ((message = GameData.useItem(GameData.itemBags[this.itemCursor][selected - 1])) != null) {
                     GameCanvas.showDialog(message, 500, 2);
                  } else {
                     this.initItemMenu();
                  }

                  // A bag that became null sends the page back to the category list.
                  if (GameData.itemBags[this.itemCursor] == null) {
                     this.itemPanelMode = LIST_MODE;
                     this.itemActionCursor = 0;
                     return;
                  }

                  this.itemPanelMode = DETAIL_MODE;
                  this.itemActionCursor = 0;
               }
            }
         }
      } else if (this.screen == 4) {
         if (this.skillPanelState == PANEL_LIST) {
            if (key == KeyCodes.keySoftRight) {
               this.screen = 0;
               return;
            }

            if (key == 1) {
               // Moving between trees clears the level selection.
               this.levelCursor = -1;
               if (this.skillIndex > 0) {
                  --this.skillIndex;
               }

               return;
            }

            if (key == 6) {
               this.levelCursor = -1;
               if (this.skillIndex < this.skillTreeNames.length - 1) {
                  ++this.skillIndex;
               }

               return;
            }

            if (key == 8 || key == KeyCodes.keySoftLeft) {
               // A tree opens only when it has a level array, with the first level selected.
               if (GameData.player.skillLevels[this.skillIndex] != null) {
                  this.skillPanelState = PANEL_DETAIL;
                  this.levelCursor = 0;
                  return;
               }

               GameCanvas.showDialog("没有技能", 500, 2);
               return;
            }
         } else if (this.skillPanelState == PANEL_DETAIL) {
            if (key == KeyCodes.keySoftRight) {
               this.skillPanelState = PANEL_LIST;
               this.levelCursor = -1;
               TextUtil.scrollOffset = 0;
               TextUtil.scrollTick = 0;
               TextUtil.scrollPause = 0;
               return;
            }

            if (key == 1) {
               if (GameData.player.skillLevels[this.skillIndex] != null && this.levelCursor > 0) {
                  --this.levelCursor;
                  TextUtil.scrollOffset = 0;
                  TextUtil.scrollTick = 0;
                  TextUtil.scrollPause = 0;
               }

               return;
            }

            // Down stops at the last level of the open tree.
            if (key == 6 && GameData.player.skillLevels[this.skillIndex] != null && this.levelCursor < GameData.player.skillLevels[this.skillIndex].length - 1) {
               ++this.levelCursor;
               TextUtil.scrollOffset = 0;
               TextUtil.scrollTick = 0;
               TextUtil.scrollPause = 0;
               return;
            }
         }
      } else if (this.screen == 3) {
         if (this.equipMode == LIST_MODE) {
            if (key == KeyCodes.keySoftRight) {
               this.screen = 0;
               return;
            }

            if (key == 1) {
               if (this.equipCursor > 0) {
                  --this.equipCursor;
               }

               return;
            }

            if (key == 6) {
               if (this.equipCursor < this.equipSlots.length - 1) {
                  ++this.equipCursor;
               }

               return;
            }

            if (key == 8 || key == KeyCodes.keySoftLeft) {
               // The list is rebuilt on each entry so it matches the current slot, and it opens
               // even when empty.
               this.initEquipMenu();
               this.equipMode = DETAIL_MODE;
               return;
            }
         } else if (this.equipMode == DETAIL_MODE) {
            if (key == 1) {
               this.equipMenu.moveUp(true);
               return;
            }

            if (key == 6) {
               this.equipMenu.moveDown(true);
               return;
            }

            if (key == 2) {
               this.equipMenu.moveLeft(true);
               return;
            }

            if (key == 5) {
               this.equipMenu.moveRight(true);
               return;
            }

            // Backing out resets the candidate cursor to the first entry.
            if (key == KeyCodes.keySoftRight) {
               this.equipMode = LIST_MODE;
               this.equipMenu.cursor = 0;
               return;
            }

            if (key == 8 || key == KeyCodes.keySoftLeft) {
               // Entry 0 of the list unequips the current item.
               if (GameData.equippedItems[this.equipCursor] != null && this.equipMenu.getSelected() == 0) {
                  // The equipped item is appended to the slot's bag before the slot is cleared,
                  // then the list is rebuilt and stats recalculated.
                  GameData.equipBags[this.equipCursor] = GameData.appendEquip(GameData.equipBags[this.equipCursor], GameData.equippedItems[this.equipCursor]);
                  GameData.equippedItems[this.equipCursor] = null;
                  this.initEquipMenu();
                  GameData.recalcStats();
                  return;
               }

               // Any other entry opens the popup, provided the slot has a bag.
               if (GameData.equipBags[this.equipCursor] != null && this.equipMenu.getSelected() > 0) {
                  this.equipMode = ACTION_MODE;
                  return;
               }
            }
         } else if (this.equipMode == ACTION_MODE) {
            if (key == KeyCodes.keySoftRight) {
               this.equipMode = DETAIL_MODE;
               this.equipActionCursor = 0;
               return;
            }

            if (key == 1) {
               if (this.equipActionCursor > 0) {
                  --this.equipActionCursor;
               }

               return;
            }

            if (key == 6) {
               if (this.equipActionCursor < this.equipActions.length - 1) {
                  ++this.equipActionCursor;
               }

               return;
            }

            if (key == 8 || key == KeyCodes.keySoftLeft) {
               if (this.equipActions[this.equipActionCursor].equals("装备")) {
                  // The candidate's level must not exceed the player's level.
                  if (GameData.equipBags[this.equipCursor][this.equipMenu.getSelected() - 1].getLevel() <= GameData.player.level) {
                     if (GameData.equippedItems[this.equipCursor] != null) {
                        // The equipped item is saved before its slot is overwritten, the candidate
                        // is removed from the bag by index selected - 1, and the saved item is
                        // appended to the bag.
                        EquipItem previous = GameData.equippedItems[this.equipCursor];
                        GameData.equippedItems[this.equipCursor] = GameData.equipBags[this.equipCursor][this.equipMenu.getSelected() - 1];
                        GameData.equipBags[this.equipCursor] = GameData.removeEquip(GameData.equipBags[this.equipCursor], this.equipMenu.getSelected() - 1);
                        GameData.equipBags[this.equipCursor] = GameData.appendEquip(GameData.equipBags[this.equipCursor], previous);
                        this.initEquipMenu();
                        GameData.recalcStats();
                     } else {
                        GameData.equippedItems[this.equipCursor] = GameData.equipBags[this.equipCursor][this.equipMenu.getSelected() - 1];
                        GameData.equipBags[this.equipCursor] = GameData.removeEquip(GameData.equipBags[this.equipCursor], this.equipMenu.getSelected() - 1);
                        this.initEquipMenu();
                        GameData.recalcStats();
                     }

                     this.equipMode = DETAIL_MODE;
                     this.equipActionCursor = 0;
                     return;
                  }

                  // A level too low shows a message and returns to the candidate list.
                  GameCanvas.showDialog("你的等级不够", 500, 2);
                  this.equipMode = DETAIL_MODE;
                  this.equipActionCursor = 0;
                  return;
               }

               if (this.equipActions[this.equipActionCursor].equals("取消")) {
                  this.equipMode = DETAIL_MODE;
                  this.equipActionCursor = 0;
                  return;
               }
            }
         }
      } else if (this.screen == 5) {
         // Page 5 responds only to the right soft key.
         if (key == KeyCodes.keySoftRight) {
            this.screen = 0;
            return;
         }
      } else if (this.screen == 6) {
         if (key != 8 && key != KeyCodes.keySoftLeft) {
            if (key == KeyCodes.keySoftRight) {
               this.screen = 0;
               return;
            }

            // Up and down wrap: up from the first entry goes to the last, down from the last goes
            // to the first.
            if (key == 1) {
               if (this.settingsCursor > 0) {
                  --this.settingsCursor;
                  return;
               }

               this.settingsCursor = (byte)(this.settingsItems.length - 1);
               return;
            }

            if (key == 6) {
               if (this.settingsCursor < this.settingsItems.length - 1) {
                  ++this.settingsCursor;
                  return;
               }

               this.settingsCursor = 0;
               return;
            }
         } else {
            if (this.settingsItems[this.settingsCursor].equals("储存游戏")) {
               // A new ChatScreen is created and its static mode, cursor and return state set,
               // with readSlots called, before the game state switches to GS_CHAT.
               GameCanvas.instance.chatScreen = new ChatScreen();
               ChatScreen.mode = 1;
               ChatScreen.cursor = 0;
               ChatScreen.readSlots();
               ChatScreen.returnState = GameCanvas.GS_GAME;
               GameCanvas.gameState = GameCanvas.GS_CHAT;
               return;
            }

            if (this.settingsItems[this.settingsCursor].equals("游戏帮助")) {
               // The help text is loaded before page 7 is shown.
               this.loadHelp();
               this.screen = 7;
               return;
            }

            if (this.settingsItems[this.settingsCursor].equals("音乐开关")) {
               // Turning music off pauses it; turning it on resumes Main.self.bgm if one exists,
               // else starts the current scene's entry GameData.musicData[sceneId - 1] when it is
               // non-empty, and otherwise starts nothing.
               Config.playMusicEnabled = !Config.playMusicEnabled;
               if (!Config.playMusicEnabled) {
                  Main.self.pauseMusic();
                  return;
               }

               if (Main.self.bgm != null) {
                  Main.self.playMusic();
                  return;
               }

               if (GameData.musicData != null && GameData.musicData[GameData.sceneId - 1] != null && !GameData.musicData[GameData.sceneId - 1].equals("")) {
                  Main.self.playMusic(GameData.musicData[GameData.sceneId - 1], -1, 100);
                  return;
               }
            } else {
               if (this.settingsItems[this.settingsCursor].equals("退出游戏")) {
                  // The menu is closed before GameData.reset and the return to the cover.
                  closeMenu();
                  GameData.reset();
                  Main.self.returnCover();
                  return;
               }

               if (this.settingsItems[this.settingsCursor].equals("制作人员")) {
                  this.screen = 8;
                  return;
               }
            }
         }
      } else if (this.screen == 7) {
         if (!this.helpDetailOpen) {
            if (key == 8 || key == KeyCodes.keySoftLeft) {
               this.helpDetailOpen = true;
               return;
            }

            // Up and down also drop the cached answer lines and their scroll, so the next open
            // splits the new answer.
            if (key == 1) {
               if (this.helpCursor > 0) {
                  --this.helpCursor;
                  this.helpLines = null;
                  this.helpLineScroll = 0;
               }

               return;
            }

            if (key == 6) {
               if (this.helpCursor < this.helpTitles.length - 1) {
                  ++this.helpCursor;
                  this.helpLines = null;
                  this.helpLineScroll = 0;
               }

               return;
            }

            // Leaving help returns to settings and resets the title cursor.
            if (key == KeyCodes.keySoftRight) {
               this.screen = 6;
               this.helpLines = null;
               this.helpCursor = 0;
               this.helpLineScroll = 0;
               return;
            }
         } else {
            // Fire and the left soft key do nothing while an answer is open.
            if (key == 8) {
               return;
            }

            if (key == KeyCodes.keySoftLeft) {
               return;
            }

            if (key == 1) {
               if (this.helpLines != null && this.helpLineScroll > 0) {
                  --this.helpLineScroll;
               }

               return;
            }

            if (key == 6) {
               // The limit uses helpVisibleLines from the last paint: 20 lines with 7 visible
               // allow scrolling up to 13.
               if (this.helpLines != null && this.helpLineScroll < this.helpLines.length - this.helpVisibleLines) {
                  ++this.helpLineScroll;
               }

               return;
            }

            if (key == KeyCodes.keySoftRight) {
               this.helpDetailOpen = false;
               return;
            }
         }
      } else if (this.screen == 8 && key == KeyCodes.keySoftRight) {
         this.screen = 6;
      }

   }
}
