/*
 * Runs a shop screen where the player buys (mode 0) or sells (mode 1) either equipment (category
 * 0) or stackable items (category 1). The four-argument constructor rolls a random equipment stock
 * from the goods pools in equipShop.txt, and the three-argument one reads a fixed list of item ids
 * from itemShop.txt. open() rebuilds the sell lists from the player's bags, picks a layout for
 * Config.screenType and swaps the game screen phase. paint and onKey then share the selection
 * state scrollOffset + cursorOffset. A popup takes every key while it is active, onPopupKey
 * applies confirmed trades to GameData.money and the bags, and exitShop restores the saved phase.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen {
    /**
     * One-based shop number; it picks table row (shopId - 1) * 3 + 2 in both shop tables.
     */
    public byte shopId;
    public byte sourceType;
    /**
     * 0 selects the equipment lists and 1 the item lists; paint, onKey and the popup all branch on
     * it.
     */
    public byte category;
    public byte playerClass;
    public byte stock;
    /**
     * Equipment offered for purchase, rolled once in the constructor; it shrinks as pieces are
     * bought and is never refilled.
     */
    public EquipItem[] equipList;
    /**
     * Item ids offered for purchase; each id is one-based, so its row in GameData.itemTable is id
     * - 1.
     */
    public short[] itemIds;
    /**
     * Runs parallel to sellEquipList: entry i holds {bagType, slot}, which is where
     * sellEquipList[i] sits in GameData.equipBags.
     */
    public short[][] equipIndexPairs;
    public EquipItem[] sellEquipList;
    /**
     * Ids of the player's items, rebuilt from GameData.itemBags by refreshSellLists.
     */
    public short[] sellItemIds;
    /**
     * 0 buys and 1 sells; it must be set before open(), because refreshSellLists reads it.
     */
    public byte mode;
    public PopupBox popup;
    /**
     * The layout values below are only defaults; layoutForPlayer overwrites most of them for the
     * current screen type.
     */
    private byte fontHeight = (byte) TextUtil.lineHeight;
    private byte rowHeight = (byte) TextUtil.lineHeight;
    private byte titleY = (byte) (TextUtil.lineHeight + 6);
    private short panelX = 118;
    private short panelY = 27;
    private short listX = 6;
    private short listY = 51;
    private short listWidth = 212;
    private byte iconOffset = 0;
    private short scrollBarX = 218;
    private short scrollBarY = 51;
    private short priceX = 6;
    private short priceWidth = 228;
    private short priceHeight = (short) (TextUtil.lineHeight + 6);
    private short detailX = 6;
    private short detailWidth = 228;
    /**
     * Unit price of the selected entry: the buy price, or for items being sold a quarter of the
     * table price.
     */
    private short pendingPrice;
    /**
     * Amount of money that changes hands on confirm: one equipment price, or pendingPrice *
     * quantity for items.
     */
    private short totalCost;
    private byte visibleRows = 4;
    /**
     * Extra list rows added in some layouts for the item category; paint takes the same count away
     * from the detail panel.
     */
    private byte bonusRows = 0;
    /**
     * The selected entry is always scrollOffset + cursorOffset, and cursorOffset stays within
     * 0..visibleRows - 1.
     */
    private byte scrollOffset = 0;
    private byte cursorOffset = 0;
    private byte detailRows = 6;
    /**
     * Item quantity in the number popup: up to 99 when buying, up to the owned count when selling.
     */
    private byte quantity;
    /**
     * Game screen phase found by open(), put back by exitShop.
     */
    private byte savedPhase;
    private Image arrowImage;
    private Image numberImage;
    private boolean showIcons = true;
    private boolean popupActive = false;
    /**
     * 3 for a yes/no confirmation, 4 for the item quantity selector and 0 for a plain message;
     * onPopupKey acts only on 3 and 4.
     */
    private byte popupType;

    public ShopScreen() {
    }

    /**
     * Builds an equipment shop. Goods rows are first sorted into pools by kind and by whether they
     * match playerType, and the shop row's three specs then draw random pieces from those pools
     * into equipList.
     */
    public ShopScreen(int shopNum, int categoryNum, int stock, int playerType) {
        this.shopId = (byte) shopNum;
        this.category = (byte) categoryNum;
        this.sourceType = 2;
        this.playerClass = (byte) playerType;
        this.stock = (byte) stock;
        // The equipment table is loaded once and shared through GameData, so later shops reuse it.
        if (GameData.equipTable == null) {
            GameData.equipTable = TextUtil.parseTable(TextUtil.readText("/bin/equip.txt"), "equip:", "end",
                    null, "\t");
        }
        if (GameData.equipShopText == null) {
            GameData.equipShopText = TextUtil.readText("/bin/equipShop.txt");
        }
        // Each goods row holds [0] a player class, [1] a kind (0 common, 1 shoot, 2 defense) and
        // from [2] onward the item ids.
        byte[][] goods = TextUtil.parseByteTable(GameData.equipShopText, "goodsData:", "end", null);
        String[][] shopTable = TextUtil.parseTable(GameData.equipShopText, "equipShop:", "end",
                null, "\t");
        byte[] commonPool = null;
        byte[] shootPool = null;
        byte[] defensePool = null;
        byte[] shootClassPool = null;
        byte[] defenseClassPool = null;
        byte rowCount = (byte) goods.length;
        // Pools start null and only grow here, so a pool with no matching goods rows stays null,
        // and any spec that draws from it needs such rows in the file.
        for (int row = 0; row < rowCount; row++) {
            if (goods[row][1] == 0) {
                for (int col = 2; col < goods[row].length; col++) {
                    commonPool = TextUtil.appendByte(commonPool, goods[row][col]);
                }
            } else if (goods[row][1] == 1) {
                for (int col = 2; col < goods[row].length; col++) {
                    // Rows whose class equals playerType go to the class pool that the percent
                    // roll can choose. Rows of any other class go to the general pool.
                    if (playerType == goods[row][0]) {
                        shootClassPool = TextUtil.appendByte(shootClassPool, goods[row][col]);
                    } else {
                        shootPool = TextUtil.appendByte(shootPool, goods[row][col]);
                    }
                }
            } else if (goods[row][1] == 2) {
                for (int col = 2; col < goods[row].length; col++) {
                    if (playerType == goods[row][0]) {
                        defenseClassPool = TextUtil.appendByte(defenseClassPool, goods[row][col]);
                    } else {
                        defensePool = TextUtil.appendByte(defensePool, goods[row][col]);
                    }
                }
            }
        }
        // each spec: [0] count, [1] kind, [2] percent chance of a class-specific piece
        String[] shopRow;
        byte[] commonSpec;
        // For example, shop 1 reads row 2 and shop 2 reads row 5. Columns 3, 4 and 5 hold the
        // common, shoot and defense specs, and [0] of each spec is how many pieces to draw.
        byte count1 = (commonSpec = TextUtil.splitBytes((shopRow = shopTable[(shopNum - 1) * 3 + 2])[3], ","))[0];
        byte[] shootSpec;
        byte count2 = (shootSpec = TextUtil.splitBytes(shopRow[4], ","))[0];
        byte[] defenseSpec;
        byte count3 = (defenseSpec = TextUtil.splitBytes(shopRow[5], ","))[0];
        // The common spec draws only when its kind field is negative. Those pieces are built with
        // 5 as their third argument, while shoot and defense pieces get 0.
        if (count1 > 0 && commonSpec[1] < 0) {
            for (int i = 0; i < count1; i++) {
                short itemId = (short) commonPool[GameData.randomBetween(GameCanvas.random, 0,
                        commonPool.length - 1)];
                EquipItem item = new EquipItem(itemId, -1, 5);
                this.equipList = GameData.appendEquip(this.equipList, item);
            }
        }
        if (count2 > 0 && shootSpec[1] >= 0 && shootSpec[1] < 5) {
            for (int i = 0; i < count2; i++) {
                int roll;
                // The roll spans 0..100. A roll of 0 always falls to the general pool; otherwise,
                // with a percent of 30, rolls 1..30 take a class piece and the rest a general one.
                if ((roll = GameData.randomBetween(GameCanvas.random, 0, 100)) != 0 && roll <= shootSpec[2]) {
                    short itemId = (short) shootClassPool[GameData.randomBetween(GameCanvas.random,
                            0, shootClassPool.length - 1)];
                    EquipItem item = new EquipItem(itemId, -1, 0);
                    this.equipList = GameData.appendEquip(this.equipList, item);
                } else {
                    short itemId = (short) shootPool[GameData.randomBetween(GameCanvas.random, 0,
                            shootPool.length - 1)];
                    EquipItem item = new EquipItem(itemId, -1, 0);
                    this.equipList = GameData.appendEquip(this.equipList, item);
                }
            }
        }
        // Same draw as the shoot spec, using the defense pools and defenseSpec[2] as the class
        // percent.
        if (count3 > 0 && defenseSpec[1] >= 0 && defenseSpec[1] < 5) {
            for (int i = 0; i < count3; i++) {
                int roll;
                if ((roll = GameData.randomBetween(GameCanvas.random, 0, 100)) != 0 && roll <= defenseSpec[2]) {
                    short itemId = (short) defenseClassPool[GameData.randomBetween(GameCanvas.random,
                            0, defenseClassPool.length - 1)];
                    EquipItem item = new EquipItem(itemId, -1, 0);
                    this.equipList = GameData.appendEquip(this.equipList, item);
                } else {
                    short itemId = (short) defensePool[GameData.randomBetween(GameCanvas.random, 0,
                            defensePool.length - 1)];
                    EquipItem item = new EquipItem(itemId, -1, 0);
                    this.equipList = GameData.appendEquip(this.equipList, item);
                }
            }
        }
    }

    /**
     * Builds an item shop with a fixed list of ids from column 2 of the shop's row. It leaves
     * playerClass and equipList unset.
     */
    public ShopScreen(int shopNum, int categoryNum, int stock) {
        this.shopId = (byte) shopNum;
        this.category = (byte) categoryNum;
        this.sourceType = 2;
        this.stock = (byte) stock;
        if (GameData.itemShopTable == null) {
            GameData.itemShopTable = TextUtil.parseTable(TextUtil.readText("/bin/itemShop.txt"),
                    "itemShop:", "end", null, "\t");
        }
        // The ids are comma-separated in one cell; for example, shop 3 reads row 8.
        this.itemIds = TextUtil.splitShorts(GameData.itemShopTable[(shopNum - 1) * 3 + 2][2], ",");
    }

    /**
     * Readies the shop for display and has to run before the first paint.
     */
    public final void open() {
        // Sell lists are rebuilt from the current bags, so the player's latest inventory shows up
        // in sell mode.
        refreshSellLists();
        layoutForPlayer();
        // The selection, quantity and prices are reset, so no earlier visit's cursor or
        // half-finished trade carries over.
        scrollOffset = 0;
        cursorOffset = 0;
        quantity = 0;
        pendingPrice = 0;
        totalCost = 0;
        arrowImage = TextUtil.loadImage("/gf/jiantou.png");
        numberImage = TextUtil.loadImage("/gf/normalNumber.png");
        // Saved before switching, so exitShop can return to whatever phase was running before.
        savedPhase = GameCanvas.instance.gameScreen.phase;
        GameCanvas.instance.gameScreen.phase = 6;
    }

    /**
     * Sets list and panel positions and row counts for the current screen type; visibleRows is the
     * value paint and onKey use for scrolling.
     */
    private void layoutForPlayer() {
        fontHeight = (byte) TextUtil.lineHeight;
        // Rows are at least 22 pixels high so the 21-pixel icons fit; a taller font raises the row
        // to the font height.
        if (fontHeight >= 22) {
            rowHeight = fontHeight;
        } else {
            rowHeight = 22;
        }
        // Screen types 1, 3, 4, 5 and 6 share the compact else layout, type 2 is a medium layout
        // and types 7 to 9 are the narrowest. Every other type uses the full layout, which has
        // fewer rows on model "MX6".
        if (Config.screenType != 3 && Config.screenType != 4 && Config.screenType != 5
                && Config.screenType != 6 && Config.screenType != 1) {
            if (Config.screenType == 2) {
                panelX = 54;
                panelY = (short) titleY;
                listX = 6;
                listY = (short) (panelY + 24);
                listWidth = 180;
                iconOffset = -3;
                scrollBarX = 186;
                scrollBarY = listY;
                priceX = 6;
                detailX = 6;
                priceWidth = 196;
                detailWidth = 196;
                detailRows = 3;
                visibleRows = (byte) (2 + bonusRows);
            } else if (Config.screenType == 7 || Config.screenType == 8 || Config.screenType == 9) {
                panelX = 6;
                panelY = (short) titleY;
                listX = 6;
                listY = (short) (panelY + 24);
                listWidth = 100;
                iconOffset = -3;
                scrollBarX = 106;
                scrollBarY = listY;
                priceX = 6;
                detailX = 6;
                priceWidth = 116;
                detailWidth = 116;
                detailRows = 2;
                if (Config.screenType == 8 || Config.screenType == 9) {
                    detailRows = 1;
                }
                visibleRows = (byte) (1 + bonusRows);
                // The narrow layouts drop icons, so paint draws names further left and skips icon
                // loading.
                showIcons = false;
            } else if (Config.model.equals("MX6")) {
                detailRows = 4;
                if (category == 1) {
                    // The item category gets two extra list rows here. bonusRows is only ever set
                    // to 2, so calling this again gives the same result.
                    bonusRows = 2;
                }
                visibleRows = (byte) (3 + bonusRows);
            } else {
                detailRows = 6;
                if (category == 1) {
                    bonusRows = 2;
                }
                visibleRows = (byte) (4 + bonusRows);
            }
        } else {
            panelX = 54;
            panelY = (short) titleY;
            listX = 6;
            listY = (short) (panelY + 24);
            listWidth = 148;
            iconOffset = -3;
            scrollBarX = 154;
            scrollBarY = listY;
            priceX = 6;
            detailX = 6;
            priceWidth = 164;
            detailWidth = 164;
            detailRows = 4;
            visibleRows = (byte) (2 + bonusRows);
        }
    }

    /**
     * Rebuilds the sell lists from GameData. It only acts in sell mode: equipment for category 0,
     * items for category 1. Other combinations leave the lists as they are.
     */
    private void refreshSellLists() {
        if (mode != 1 || category != 0) {
            if (mode == 1 && category == 1) {
                this.sellItemIds = null;
                if (GameData.itemBags != null) {
                    for (int bagType = 0; bagType < GameData.itemBags.length; bagType++) {
                        if (GameData.itemBags[bagType] != null) {
                            // Item bags store two shorts per slot and only the even positions are
                            // read as ids; for example, a bag of length 6 gives three ids.
                            for (int slot = 0; slot < GameData.itemBags[bagType].length / 2; slot++) {
                                this.sellItemIds = TextUtil.appendShort(this.sellItemIds,
                                        GameData.itemBags[bagType][2 * slot]);
                            }
                        }
                    }
                }
            }
        } else {
            // Both lists are cleared before rebuilding, so after a sale they match the bags' new
            // order.
            this.sellEquipList = null;
            this.equipIndexPairs = (short[][]) null;
            if (GameData.equipBags != null) {
                for (int bagType = 0; bagType < GameData.equipBags.length; bagType++) {
                    if (GameData.equipBags[bagType] != null) {
                        for (int slot = 0; slot < GameData.equipBags[bagType].length; slot++) {
                            this.sellEquipList = GameData.appendEquip(this.sellEquipList,
                                    GameData.equipBags[bagType][slot]);
                            // Records the bag and slot of each listed piece, so a sale can remove
                            // that exact piece from its bag.
                            short[] pair = { (short) bagType, (short) slot };
                            this.equipIndexPairs = TextUtil.appendRow(this.equipIndexPairs, pair);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the title bar, the money panel, the visible list rows, the scroll bar, a price strip
     * and a detail panel for the selected entry, and then the back button or the popup.
     */
    public final void paint(Graphics graphics) {
        MainMenuScreen.drawBackground(graphics);
        if (Config.screenType == 1) {
            // Screen type 1 draws a 176-wide column shifted 72 pixels right; the shift is undone
            // before the popup, so the popup uses raw screen coordinates.
            graphics.translate(72, 0);
        }
        short width = (short) GameCanvas.instance.screenWidth;
        if (Config.screenType == 1) {
            width = 176;
        }
        drawPanel(graphics, 0, 0, width, titleY);
        if (mode == 0) {
            TextUtil.drawText(graphics, "\u8d2d\u4e70", width >> 1, titleY - 3, 16762411, 13000967, 33);
        } else if (mode == 1) {
            TextUtil.drawText(graphics, "\u51fa\u552e", width >> 1, titleY - 3, 16762411, 13000967, 33);
        }
        short panelX = this.panelX;
        short panelY = this.panelY;
        MainMenuScreen.drawPanel(graphics, panelX, panelY, 117, 1);
        graphics.setColor(13000967);
        graphics.drawString("\u91d1\u94b1:", panelX + 18, panelY + 6 - 3, 20);
        TextUtil.drawNumber(graphics, GameData.money, panelX + 18 + 36, panelY + 6 + 1, this.numberImage, 8,
                10, 20);
        short listX = this.listX;
        short listY = this.listY;
        short listWidth = this.listWidth;
        // For example, with 4 rows of 22 pixels the list panel is 4 * 22 + 12 = 100 pixels high.
        short listHeight = (short) (this.visibleRows * this.rowHeight + 12);
        MainMenuScreen.drawDarkPanel(graphics, listX, listY, listWidth, listHeight);
        // The selected indices stay 0 unless a visible row matches the cursor, so the price and
        // detail code below reads entry 0 in that case.
        short selectedEquip = 0;
        short selectedItem = 0;
        short equipCount = 0;
        short itemCount = 0;
        if (category == 0) {
            if (mode == 0) {
                if (equipList != null) {
                    equipCount = (short) equipList.length;
                    // Only rows from scrollOffset to scrollOffset + visibleRows - 1 are drawn, and
                    // indices past the end of the list are skipped.
                    for (int row = this.scrollOffset; row < this.scrollOffset + this.visibleRows; row++) {
                        if (row < equipCount) {
                            if (row == this.scrollOffset + this.cursorOffset) {
                                selectedEquip = (short) row;
                                graphics.setColor(6908265);
                                graphics.fillRect(this.listX + 2, this.listY + 6 + (row - this.scrollOffset) * this.rowHeight,
                                        this.listWidth - 4, this.rowHeight);
                            }
                            if (showIcons) {
                                // The slot picks the 21x21 icon frame, and a level digit is drawn
                                // at the icon's lower right.
                                TextUtil.drawIcon(graphics, ImageCache.load("/gf/equipIcon.png", 1), 21, 21, equipList[row].slot,
                                        this.listX + 8 + this.iconOffset,
                                        this.listY + 6 + (row - this.scrollOffset) * this.rowHeight + 0, 20, 0);
                                TextUtil.drawIcon(graphics, ImageCache.load("/gf/equipLV.png", 1), 6, 8, equipList[row].getLevel(),
                                        this.listX + 8 + 21 + this.iconOffset,
                                        this.listY + 6 + (row - this.scrollOffset) * this.rowHeight + 0 + 21, 40, 0);
                            }
                            // With icons, names start at listX + 34 + iconOffset, for example 6 +
                            // 34 - 3 = 37. Without icons they start at listX + 11.
                            int nameShift = -7;
                            if (showIcons) {
                                nameShift = 16;
                            }
                            // Centers the text in the row; for example, a 22-pixel row with a
                            // 16-pixel font gives an offset of 3.
                            byte textOffset = (byte) ((this.rowHeight - fontHeight) / 2);
                            graphics.setColor(equipList[row].color);
                            graphics.drawString(equipList[row].name,
                                    this.listX + 18 + nameShift + this.iconOffset,
                                    this.listY + 6 + (row - this.scrollOffset) * this.rowHeight + textOffset, 20);
                        }
                    }
                }
            } else if (mode == 1 && sellEquipList != null) {
                equipCount = (short) sellEquipList.length;
                for (int row = this.scrollOffset; row < this.scrollOffset + this.visibleRows; row++) {
                    if (row < equipCount) {
                        if (row == this.scrollOffset + this.cursorOffset) {
                            selectedEquip = (short) row;
                            graphics.setColor(6908265);
                            graphics.fillRect(this.listX + 2, this.listY + 6 + (row - this.scrollOffset) * this.rowHeight,
                                    this.listWidth - 4, this.rowHeight);
                        }
                        if (showIcons) {
                            TextUtil.drawIcon(graphics, ImageCache.load("/gf/equipIcon.png", 1), 21, 21, sellEquipList[row].slot,
                                    this.listX + 8 + this.iconOffset,
                                    this.listY + 6 + (row - this.scrollOffset) * this.rowHeight + 0, 20, 0);
                            TextUtil.drawIcon(graphics, ImageCache.load("/gf/equipLV.png", 1), 6, 8, sellEquipList[row].getLevel(),
                                    this.listX + 8 + 21 + this.iconOffset,
                                    this.listY + 6 + (row - this.scrollOffset) * this.rowHeight + 0 + 21, 40, 0);
                        }
                        int nameShift = -7;
                        if (showIcons) {
                            nameShift = 16;
                        }
                        byte textOffset = (byte) ((this.rowHeight - fontHeight) / 2);
                        graphics.setColor(sellEquipList[row].color);
                        graphics.drawString(sellEquipList[row].name,
                                this.listX + 18 + nameShift + this.iconOffset,
                                this.listY + 6 + (row - this.scrollOffset) * this.rowHeight + textOffset, 20);
                    }
                }
            }
        } else if (category == 1) {
            // The item table is loaded on first use; its rows give the name in column 1, the icon
            // in 5, the price in 6 and the description in 7.
            if (GameData.itemTable == null) {
                GameData.itemTable = TextUtil.parseTable(TextUtil.readText("/bin/item.txt"), "item:", "end",
                        null, "\t");
            }
            if (mode == 0) {
                if (itemIds != null) {
                    itemCount = (short) itemIds.length;
                    for (int row = this.scrollOffset; row < this.scrollOffset + this.visibleRows; row++) {
                        if (row < itemCount) {
                            if (row == this.scrollOffset + this.cursorOffset) {
                                selectedItem = (short) row;
                                graphics.setColor(6908265);
                                graphics.fillRect(this.listX + 2, this.listY + 6 + (row - this.scrollOffset) * this.rowHeight,
                                        this.listWidth - 4, this.rowHeight);
                            }
                            if (showIcons) {
                                byte iconId = TextUtil.parseByte(GameData.itemTable[itemIds[row] - 1][5]);
                                TextUtil.drawIcon(graphics, ImageCache.load("/gf/itemIcon.png", 1), 21, 21, iconId,
                                        this.listX + 8 + this.iconOffset,
                                        this.listY + 6 + (row - this.scrollOffset) * this.rowHeight + 0, 20, 0);
                            }
                            int nameShift = -7;
                            if (showIcons) {
                                nameShift = 16;
                            }
                            byte textOffset = (byte) ((this.rowHeight - fontHeight) / 2);
                            graphics.setColor(16775642);
                            graphics.drawString(GameData.itemTable[itemIds[row] - 1][1],
                                    this.listX + 18 + nameShift + this.iconOffset,
                                    this.listY + 6 + (row - this.scrollOffset) * this.rowHeight + textOffset, 20);
                        }
                    }
                }
            } else if (mode == 1 && sellItemIds != null) {
                itemCount = (short) sellItemIds.length;
                for (int row = this.scrollOffset; row < this.scrollOffset + this.visibleRows; row++) {
                    if (row < itemCount) {
                        if (row == this.scrollOffset + this.cursorOffset) {
                            selectedItem = (short) row;
                            graphics.setColor(6908265);
                            graphics.fillRect(this.listX + 2, this.listY + 6 + (row - this.scrollOffset) * this.rowHeight,
                                    this.listWidth - 4, this.rowHeight);
                        }
                        if (showIcons) {
                            byte iconId = TextUtil.parseByte(GameData.itemTable[sellItemIds[row] - 1][5]);
                            TextUtil.drawIcon(graphics, ImageCache.load("/gf/itemIcon.png", 1), 21, 21, iconId,
                                    this.listX + 8 + this.iconOffset,
                                    this.listY + 6 + (row - this.scrollOffset) * this.rowHeight + 0, 20, 0);
                        }
                        int nameShift = -7;
                        if (showIcons) {
                            nameShift = 16;
                        }
                        byte textOffset = (byte) ((this.rowHeight - fontHeight) / 2);
                        graphics.setColor(16775642);
                        graphics.drawString(GameData.itemTable[sellItemIds[row] - 1][1],
                                this.listX + 18 + nameShift + this.iconOffset,
                                this.listY + 6 + (row - this.scrollOffset) * this.rowHeight + textOffset, 20);
                    }
                }
            }
        }
        short scrollBarX = this.scrollBarX;
        short scrollBarY = this.scrollBarY;
        // Bar size and position are percentages and stay at 100 when everything fits. For example,
        // with 10 entries, 4 rows and scrollOffset 3, the size is 40 and the position is 3 * 100 /
        // 6 = 50.
        short barSize = 100;
        short barPos = 100;
        if (category == 0) {
            if (equipCount > this.visibleRows) {
                barSize = (short) (this.visibleRows * 100 / equipCount);
                barPos = (short) (this.scrollOffset * 100 / (equipCount - this.visibleRows));
            }
        } else if (category == 1 && itemCount > this.visibleRows) {
            barSize = (short) (this.visibleRows * 100 / itemCount);
            barPos = (short) (this.scrollOffset * 100 / (itemCount - this.visibleRows));
        }
        TextUtil.drawScrollBar(graphics, scrollBarX, scrollBarY, listHeight, 3542542, 16771948,
                barSize, barPos, 2);
        short priceX = this.priceX;
        // The price strip and then the detail panel stack directly under the list panel.
        short detailY = (short) (this.listY + listHeight);
        short priceWidth = this.priceWidth;
        short priceHeight = this.priceHeight;
        String priceText = null;
        if (category == 0) {
            if (mode == 0) {
                if (equipList != null && equipList[selectedEquip] != null) {
                    priceText = new StringBuffer().append("\u5355\u4ef7:")
                            .append(equipList[selectedEquip].buyPrice).toString();
                }
            } else if (mode == 1 && sellEquipList != null && sellEquipList[selectedEquip] != null) {
                priceText = new StringBuffer().append("\u5355\u4ef7:")
                        .append(sellEquipList[selectedEquip].sellPrice).toString();
            }
        } else if (category == 1) {
            if (mode == 0) {
                priceText = new StringBuffer().append("\u5355\u4ef7:")
                        .append(GameData.itemTable[itemIds[selectedItem] - 1][6]).toString();
            } else if (mode == 1 && sellItemIds != null) {
                // Items sell for a quarter of their table price with integer division, so a price
                // of 30 sells for 7.
                short unitSellPrice = (short) (TextUtil.parseShort(GameData.itemTable[sellItemIds[selectedItem] - 1][6]) / 4);
                priceText = new StringBuffer().append("\u6570\u91cf:")
                        .append(GameData.itemCount(sellItemIds[selectedItem])).append("   \u5355\u4ef7:")
                        .append(unitSellPrice).toString();
            }
        }
        // Screen type 9 has no price strip; the price text is appended to the detail list further
        // down instead.
        if (Config.screenType == 9) {
            priceHeight = 0;
        }
        if (Config.screenType != 9) {
            MainMenuScreen.drawDarkPanel(graphics, priceX, detailY, priceWidth, priceHeight);
            graphics.setColor(16775642);
            if (priceText != null) {
                graphics.drawString(priceText, priceX + (priceWidth / 2), detailY + priceHeight - 3, 33);
            }
        }
        short detailX = this.detailX;
        short detailBottom = (short) (detailY + priceHeight);
        short detailWidth = this.detailWidth;
        // The detail panel loses the rows that bonusRows gave the list. For example, the full
        // layout for items shows 6 - 2 = 4 detail lines.
        short detailHeight = (short) ((this.detailRows - bonusRows) * this.fontHeight + 12);
        MainMenuScreen.drawDarkPanel(graphics, detailX, detailBottom, detailWidth, detailHeight);
        if (category == 0) {
            EquipItem selectedItemObj = null;
            if (mode == 0) {
                if (equipList != null) {
                    selectedItemObj = equipList[selectedEquip];
                }
            } else if (mode == 1 && sellEquipList != null) {
                selectedItemObj = sellEquipList[selectedEquip];
            }
            if (selectedItemObj != null) {
                // The description is wrapped to the panel width minus 20, which leaves 10 pixels
                // on each side.
                TextList list = selectedItemObj.getDescription(detailWidth - 20);
                if (Config.screenType == 9 && priceText != null) {
                    list.add(priceText, detailWidth - 20, null, 16777215);
                }
                TextUtil.drawTextList(graphics, list, detailX + 10, detailBottom + 6, detailWidth,
                        detailHeight - 12, 0, 30);
            }
        } else if (category == 1) {
            String description = null;
            if (mode == 0) {
                description = GameData.itemTable[itemIds[selectedItem] - 1][7];
            } else if (mode == 1 && sellItemIds != null) {
                description = GameData.itemTable[sellItemIds[selectedItem] - 1][7];
            }
            if (description != null) {
                TextList list = new TextList();
                if (Config.screenType == 9 && priceText != null) {
                    list.add(priceText, detailWidth - 20, "|", 16775642);
                }
                list.add(description, detailWidth - 20, "|", 16775642);
                TextUtil.drawTextList(graphics, list, detailX + 10, detailBottom + 6, detailWidth,
                        detailHeight - 12, 0, 30);
            }
        }
        if (Config.screenType == 1) {
            graphics.translate(-72, 0);
        }
        // The popup is painted last, so it covers the shop; the back button is only drawn when no
        // popup is open.
        if (!popupActive) {
            MainMenuScreen.drawBackButton(graphics);
        }
        if (popupActive) {
            paintPopup(graphics);
        }
    }

    /**
     * Routes a key press. Key 8 and the left soft key act on the selected entry, key 1 and key 6
     * move the selection, and the right soft key leaves the shop.
     */
    public final void onKey(int key) {
        if (popupActive) {
            onPopupKey(key);
            return;
        }
        if (key != 8 && key != KeyCodes.keySoftLeft) {
            if (key == 1) {
                // Moving up shifts the cursor first and scrolls only when the cursor is already on
                // the top visible row.
                if (cursorOffset > 0) {
                    this.cursorOffset--;
                } else if (scrollOffset > 0) {
                    this.scrollOffset--;
                }
                return;
            }
            if (key == 6) {
                if (category == 0) {
                    short count = 0;
                    if (mode == 0) {
                        if (equipList != null) {
                            count = (short) equipList.length;
                        }
                    } else if (mode == 1 && sellEquipList != null) {
                        count = (short) sellEquipList.length;
                    }
                    // This stops at the last entry. For example, with 5 entries, 4 rows, scroll 1
                    // and cursor 3 the index is already 4, so nothing moves.
                    if (scrollOffset + cursorOffset + 1 < count) {
                        if (cursorOffset < visibleRows - 1) {
                            cursorOffset++;
                        } else {
                            scrollOffset++;
                        }
                    }
                } else if (category == 1) {
                    short count = 0;
                    if (mode == 0) {
                        if (itemIds != null) {
                            count = (short) itemIds.length;
                        }
                    } else if (mode == 1 && sellItemIds != null) {
                        count = (short) sellItemIds.length;
                    }
                    if (scrollOffset + cursorOffset + 1 < count) {
                        if (cursorOffset < visibleRows - 1) {
                            cursorOffset++;
                        } else {
                            scrollOffset++;
                        }
                    }
                }
                return;
            }
            if (key == KeyCodes.keySoftRight) {
                exitShop();
            }
            return;
        }
        if (category == 0) {
            if (mode == 0) {
                if (equipList != null && equipList[scrollOffset + cursorOffset] != null) {
                    // Equipment is bought one piece at a time, so the unit price is also the
                    // total.
                    totalCost = pendingPrice = equipList[scrollOffset + cursorOffset].buyPrice;
                    // Affordable pieces get a confirm popup (type 3); otherwise only a message
                    // popup (type 0) appears.
                    if (GameData.money >= totalCost) {
                        showPopup(new StringBuffer().append("\u8d2d\u4e70[")
                                .append(equipList[scrollOffset + cursorOffset].name)
                                .append("]\u9700\u8981\u82b1\u8d39").append(totalCost)
                                .append("\u5143,\u786e\u5b9a\u8d2d\u4e70\u5417\uff1f").toString(), 3);
                        return;
                    }
                    showPopup("\u5bf9\u4e0d\u8d77\uff0c\u60a8\u7684\u91d1\u94b1\u4e0d\u591f\u4e70\u672c\u88c5\u5907!", 0);
                    return;
                }
            } else if (mode == 1 && sellEquipList != null
                    && sellEquipList[scrollOffset + cursorOffset] != null
                    && sellEquipList[scrollOffset + cursorOffset].sellPrice > 0) {
                totalCost = pendingPrice = sellEquipList[scrollOffset + cursorOffset].sellPrice;
                showPopup(new StringBuffer().append("\u51fa\u552e[")
                        .append(sellEquipList[scrollOffset + cursorOffset].name).append("]\u5c06\u83b7\u5f97")
                        .append(totalCost).append("\u5143,\u786e\u5b9a\u51fa\u552e\u5417\uff1f")
                        .toString(), 3);
                return;
            }
        } else if (category == 1) {
            if (mode == 0) {
                if (itemIds != null) {
                    // Low item ids already owned or learned are refused with a message; see
                    // isUnrestricted.
                    if (isUnrestricted(itemIds[scrollOffset + cursorOffset])) {
                        pendingPrice = TextUtil.parseShort(GameData.itemTable[itemIds[scrollOffset + cursorOffset] - 1][6]);
                        if (GameData.money >= pendingPrice) {
                            // The quantity starts at 0, so the total is 0 until the player raises
                            // it in the popup.
                            this.quantity = 0;
                            totalCost = (short) (pendingPrice * quantity);
                            showPopup("\u9009\u62e9\u6570\u91cf", 4);
                            return;
                        }
                        showPopup("\u5bf9\u4e0d\u8d77\uff0c\u60a8\u7684\u91d1\u94b1\u4e0d\u591f\u4e70\u672c\u7269\u54c1!", 0);
                        return;
                    }
                    showPopup("\u63d0\u793a\uff1a\u60a8\u5df2\u5b66\u4f1a\u8fd9\u9879\u6280\u80fd\u6216\u5df2\u7ecf\u8d2d\u4e70\u8fc7\u8fd9\u672c\u624b\u518c!", 0);
                    return;
                }
            } else if (mode == 1 && sellItemIds != null) {
                // Sale price is a quarter of the table price. Items worth under 4 come to 0, and
                // the key then does nothing.
                pendingPrice = (short) (TextUtil.parseShort(GameData.itemTable[sellItemIds[scrollOffset + cursorOffset] - 1][6]) / 4);
                if (pendingPrice > 0) {
                    this.quantity = 0;
                    totalCost = (short) (pendingPrice * quantity);
                    showPopup("\u51fa\u552e\u6570\u91cf", 4);
                    return;
                }
            }
        }
    }

    /**
     * Leaves the shop: frees the images cached under group 1 (the ones paint loads), drops the
     * sell lists, restores the saved phase and reports the close to the event manager.
     */
    private void exitShop() {
        ImageCache.clear(1);
        arrowImage = null;
        equipIndexPairs = (short[][]) null;
        sellEquipList = null;
        sellItemIds = null;
        GameCanvas.instance.gameScreen.phase = savedPhase;
        GameCanvas.instance.gameScreen.eventManager.shopClosed(0);
    }

    /**
     * A new PopupBox is made each time; popupType decides how keys and painting treat it.
     */
    private void showPopup(String text, int type) {
        popupActive = true;
        popupType = (byte) type;
        popup = new PopupBox();
        popup.show(text, -1, (byte) type, false);
    }

    /**
     * For the item quantity popup, draws a 44-pixel-wide number tab centered in the box with an
     * arrow on each side, and the running total below.
     */
    private void paintPopup(Graphics graphics) {
        popup.paint(graphics);
        if (popupType == 4 && category == 1) {
            short half = (short) (fontHeight / 2);
            short x = (short) (popup.boxX + popup.boxWidth / 2 - 22);
            // For example, with a 16-pixel font the tab sits at boxY + 8 + 24 = boxY + 32.
            short y = (short) (popup.boxY + fontHeight / 2 + (fontHeight + half));
            drawTab(graphics, x, y, 44, 1);
            // Transform 2 is the MIDP Sprite mirror, so the same arrow image points the other way
            // on the left. Anchor 24 puts its right edge 3 pixels before the tab.
            graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(),
                    arrowImage.getHeight(), 2, x - 3, y + 2, 24);
            graphics.drawImage(arrowImage, x + 44 + 3, y + 2, 20);
            TextUtil.drawNumber(graphics, quantity, x + 44 - 4, y + 4, numberImage, 8, 10, 24);
            graphics.setColor(16777215);
            graphics.drawString(new StringBuffer().append("\u5171\u8ba1").append(totalCost)
                    .append("\u5143").toString(),
                    GameCanvas.instance.screenWidth >> 1, y + (fontHeight + half), 17);
        }
    }

    /**
     * Handles keys while a popup is open and does nothing while GameCanvas2 reports a pause. The
     * confirm keys apply the trade and close the popup; other keys scroll it, change the quantity
     * or cancel.
     */
    private void onPopupKey(int key) {
        if (GameCanvas2.isPaused()) {
            return;
        }
        if (key == 8 || key == KeyCodes.keySoftLeft) {
            if (popupType == 3 && category == 0) {
                if (mode == 0) {
                    // The bought piece goes into the bag indexed by its own slot value and leaves
                    // the shop list.
                    GameData.money -= totalCost;
                    totalCost = 0;
                    byte bagType = equipList[scrollOffset + cursorOffset].slot;
                    GameData.equipBags[bagType] = GameData.appendEquip(GameData.equipBags[bagType],
                            equipList[scrollOffset + cursorOffset]);
                    equipList = GameData.removeEquip(equipList, scrollOffset + cursorOffset);
                    // If the removed entry was the last one, the selection steps back. For
                    // example, buying index 2 of 3 leaves 2 entries, so the cursor moves to index
                    // 1.
                    if (equipList != null && scrollOffset + cursorOffset == equipList.length) {
                        if (cursorOffset > 0) {
                            cursorOffset--;
                        } else {
                            scrollOffset--;
                        }
                    }
                } else if (mode == 1) {
                    GameData.money += totalCost;
                    totalCost = 0;
                    byte bagType = sellEquipList[scrollOffset + cursorOffset].slot;
                    // The bag slot comes from equipIndexPairs. The lists are rebuilt afterwards
                    // because removal shifts the slots of later pieces in that bag.
                    GameData.equipBags[bagType] = GameData.removeEquip(GameData.equipBags[bagType],
                            equipIndexPairs[scrollOffset + cursorOffset][1]);
                    sellEquipList = GameData.removeEquip(sellEquipList, scrollOffset + cursorOffset);
                    if (sellEquipList != null && scrollOffset + cursorOffset == sellEquipList.length) {
                        if (cursorOffset > 0) {
                            cursorOffset--;
                        } else {
                            scrollOffset--;
                        }
                    }
                    refreshSellLists();
                }
            } else if (popupType == 4 && category == 1) {
                // Confirming with quantity 0 does nothing, and the popup stays open.
                if (quantity <= 0) {
                    return;
                }
                if (mode == 0) {
                    GameData.money -= totalCost;
                    totalCost = 0;
                    GameData.addItem(itemIds[scrollOffset + cursorOffset], quantity);
                    quantity = 0;
                } else if (mode == 1) {
                    GameData.money += totalCost;
                    totalCost = 0;
                    GameData.removeItem(sellItemIds[scrollOffset + cursorOffset], quantity);
                    quantity = 0;
                    // Rebuilt before the cursor check, because selling a whole stack can remove
                    // that entry from the list.
                    refreshSellLists();
                    if (sellItemIds != null && scrollOffset + cursorOffset == sellItemIds.length) {
                        if (cursorOffset > 0) {
                            cursorOffset--;
                        } else {
                            scrollOffset--;
                        }
                    }
                }
            }
            closePopup();
        } else if (key == 1) {
            popup.scrollUp();
        } else if (key == 6) {
            popup.scrollDown();
        } else if (key == 2) {
            // Key 2 lowers the quantity and key 5 raises it; the total always moves by exactly one
            // unit price.
            if (category == 1 && quantity > 0) {
                quantity--;
                totalCost -= pendingPrice;
            }
        } else if (key == 5) {
            if (category == 1) {
                if (mode == 0) {
                    // Buying stops when another unit is not affordable or at 99. For example, with
                    // money 100 and price 30 the quantity stops at 3 (total 90).
                    if (GameData.money - totalCost >= pendingPrice && quantity < 99) {
                        quantity++;
                        totalCost += pendingPrice;
                    }
                } else if (mode == 1) {
                    // Selling stops at the number of that item the player owns.
                    short max = (short) GameData.itemCount(sellItemIds[scrollOffset + cursorOffset]);
                    if (quantity < max) {
                        quantity++;
                        totalCost += pendingPrice;
                    }
                }
            }
        } else if (key == KeyCodes.keySoftRight) {
            closePopup();
        }
    }

    private void closePopup() {
        popupActive = false;
        popup.hide(false);
        popup = null;
    }

    /**
     * Draws a 9x9 block of four 4-pixel squares with 1-pixel gaps; the top-left square has its own
     * color.
     */
    private static void drawCornerMarks(Graphics graphics, int x, int y) {
        graphics.setColor(15834120);
        graphics.fillRect(x, y, 4, 4);
        graphics.setColor(13000967);
        graphics.fillRect(x + 5, y, 4, 4);
        graphics.fillRect(x, y + 5, 4, 4);
        graphics.fillRect(x + 5, y + 5, 4, 4);
    }

    /**
     * Draws a filled bar with a two-line border and a corner mark block at each end, 6 pixels in
     * from the edges.
     */
    public static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(16775642);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(15768382);
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(15562280);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        // Centers the 9-pixel marks vertically; for example, a height of 22 gives an offset of 6.
        short cornerY = (short) ((height - 9) / 2);
        drawCornerMarks(graphics, x + 6, y + cornerY);
        drawCornerMarks(graphics, x + width - 1 - 6 - 9, y + cornerY);
    }

    /**
     * Draws an 18-pixel-high tab in one of two color schemes; any state other than 1 or 2 draws
     * nothing.
     */
    private static void drawTab(Graphics graphics, int x, int y, int width, int state) {
        if (state == 1) {
            graphics.setColor(16775642);
            graphics.fillRect(x, y, width, 18);
            graphics.setColor(6908265);
            graphics.drawRect(x, y, width - 1, 17);
        } else if (state == 2) {
            graphics.setColor(15562280);
            graphics.fillRect(x, y, width, 18);
            graphics.setColor(15768382);
            graphics.drawRect(x, y, width - 1, 17);
        }
    }

    /**
     * Ids up to 54 are refused when the player already holds that item or GameData.player already
     * has a skill with that id; higher ids are always allowed.
     */
    private static boolean isUnrestricted(int id) {
        boolean allowed = true;
        if (id <= 54 && (GameData.hasItem(id) || GameData.hasSkill(GameData.player, (short) id))) {
            allowed = false;
        }
        return allowed;
    }
}
