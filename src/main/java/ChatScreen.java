/*
 * Keeps three save slots in the record store named by Config.rmsNames[0], and shares all its state
 * statically with the screens that open it. readSlots fills summaries for paint. handleKey either
 * calls save and then reads the slots again, or hands a filled slot to Main.continueGame. restore
 * decodes a slot back into GameData, the player and EventManager.ranScripts, then sets
 * pendingRestore. save and restore must write and read the same fields in the same order, or every
 * later field is misread.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * 存档列表（gameState 6）：config.txt 的 rmsName 记录仓库里的几个存档位。
 * mode 1 储存，0 读取；cursor 是光标所在的存档位；returnState 是返回的 gameState（菜单 4，封面 3）。
 */
public final class ChatScreen {
    /**
     * Slot i is record id i + 1, since record ids start at 1.
     */
    private static final int SLOTS = 3;
    public static byte mode;
    public static byte cursor;
    public static byte returnState;
    public static boolean pendingRestore;
    private static String[] summaries;

    /**
     * Opens the store, creating it if needed, and pads it with empty records until there are
     * three. This way getRecord and setRecord on ids 1 to 3 never meet a missing id.
     */
    private static RecordStore open() throws Exception {
        RecordStore store = RecordStore.openRecordStore(Config.rmsNames[0], true);
        while (store.getNumRecords() < SLOTS) {
            store.addRecord(null, 0, 0);
        }
        return store;
    }

    // what each slot holds, read again
    public static void readSlots() {
        // A fresh array each time, so a slot that is empty or fails to read shows as 空.
        summaries = new String[SLOTS];
        try {
            RecordStore store = open();
            for (int i = 0; i < SLOTS; i++) {
                byte[] data = store.getRecord(i + 1);
                // An empty record, such as open's padding, leaves the summary null. Otherwise only
                // the leading UTF string written by save is read.
                if (data != null && data.length > 0) {
                    summaries[i] = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void paint(Graphics g) {
        MainMenuScreen.drawBackground(g);
        TextUtil.drawText(g, mode == 1 ? "储存游戏" : "读取游戏", GameCanvas.instance.screenWidth / 2, 10, 16762411, 13000967, Graphics.HCENTER | Graphics.TOP);
        int width = GameCanvas.instance.screenWidth - 40;
        for (int i = 0; i < SLOTS; i++) {
            String text = "存档" + (i + 1) + "  " + (summaries[i] == null ? "空" : summaries[i]);
            int top = 50 + i * 30;
            if (cursor == i) {
                MainMenuScreen.drawPanel(g, 22, top - 1, width, 2);
                TextUtil.drawText(g, text, 40, top + 2, 16762411, 13000967, Graphics.LEFT | Graphics.TOP);
            } else {
                MainMenuScreen.drawPanel(g, 20, top, width, 1);
                TextUtil.drawText(g, text, 38, top + 3, 13421772, 6908265, Graphics.LEFT | Graphics.TOP);
            }
        }
        MainMenuScreen.drawConfirmIcon(g, 1, GameCanvas.instance.screenHeight - 1, true);
        MainMenuScreen.drawBackButton(g);
    }

    public static void handleKey(int key) {
        if (key == 1) {
            // Wraps over the three slots: up from 0 gives 2.
            cursor = (byte) ((cursor + SLOTS - 1) % SLOTS);
        } else if (key == 6) {
            cursor = (byte) ((cursor + 1) % SLOTS);
        } else if (key == KeyCodes.keySoftRight) {
            GameCanvas.instance.chatScreen = null;
            // returnState is set by whoever opened the list, for example GS_COVER from the title
            // screen.
            GameCanvas.gameState = returnState;
        } else if (key == 8 || key == KeyCodes.keySoftLeft) {
            if (mode == 1) {
                boolean saved = save(cursor);
                // The slots are read again after saving so the list shows the new summary.
                readSlots();
                GameCanvas.showDialog(saved ? "储存成功" : "储存失败", 800, 2);
            } else if (summaries[cursor] == null) {
                GameCanvas.showDialog("这个存档位是空的", 800, 2);
            } else {
                GameCanvas.instance.chatScreen = null;
                Main.self.continueGame(cursor);
            }
        }
    }

    /**
     * Writes the length first, or -1 for null, then each value: {5, 7} becomes 2, 5, 7.
     */
    private static void writeShorts(DataOutputStream out, short[] values) throws IOException {
        out.writeShort(values == null ? -1 : values.length);
        for (int i = 0; values != null && i < values.length; i++) {
            out.writeShort(values[i]);
        }
    }

    private static short[] readShorts(DataInputStream in) throws IOException {
        // A negative count gives null and the loop does not run, which mirrors writeShorts.
        int n = in.readShort();
        short[] values = n < 0 ? null : new short[n];
        for (int i = 0; i < n; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    private static void writeEquip(DataOutputStream out, EquipItem item) throws IOException {
        // Id 0 marks an empty place, so no extra fields follow it.
        out.writeShort(item == null ? 0 : item.id);
        if (item != null) {
            out.writeByte(item.extraIndex);
            out.writeShort(item.extraValue);
        }
    }

    private static EquipItem readEquip(DataInputStream in) throws IOException {
        short id = in.readShort();
        // Java evaluates arguments left to right, so the byte and then the short are read in the
        // order writeEquip wrote them.
        return id == 0 ? null : new EquipItem(id, in.readByte(), in.readShort());
    }

    private static boolean save(int slot) {
        try {
            CharacterSprite player = GameData.player;
            // The saved position and facing come from roles[0], the sprite on the map, which are
            // copied into player first.
            player.setPosition(GameData.roles[0].x, GameData.roles[0].y);
            player.facing = GameData.roles[0].facing;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The summary string comes first so readSlots can read it without decoding the rest.
            out.writeUTF(DateUtil.month + "月" + DateUtil.day + "日 " + GameData.npcNames[GameData.sceneId - 1]);
            out.writeLong(DateUtil.timeMillis);
            out.writeByte(GameData.sceneId);
            out.writeShort(player.x);
            out.writeShort(player.y);
            out.writeByte(player.facing);
            out.writeShort(player.level);
            out.writeShort(player.expCurrent);
            out.writeShort(player.growth);
            writeShorts(out, player.baseStats);
            writeShorts(out, player.bonusStats);
            writeShorts(out, player.auraStats);
            // Each learned skill is written as an id and exp pair. The single 0 after the loops
            // ends the list, and restore reads pairs until it meets an id of 0.
            for (int t = 0; t < player.skillLevels.length; t++) {
                for (int k = 0; player.skillLevels[t] != null && k < player.skillLevels[t].length; k++) {
                    out.writeShort(player.skillLevels[t][k].id);
                    out.writeShort(player.skillLevels[t][k].exp);
                }
            }
            out.writeShort(0);
            for (int b = 0; b < GameData.itemBags.length; b++) {
                writeShorts(out, GameData.itemBags[b]);
            }
            // For each equipment part this writes a count, that many items, then the item worn
            // there; restore reads them back in the same order.
            for (int b = 0; b < GameData.equipBags.length; b++) {
                out.writeShort(GameData.equipBags[b] == null ? 0 : GameData.equipBags[b].length);
                for (int k = 0; GameData.equipBags[b] != null && k < GameData.equipBags[b].length; k++) {
                    writeEquip(out, GameData.equipBags[b][k]);
                }
                writeEquip(out, GameData.equippedItems[b]);
            }
            out.writeInt(GameData.money);
            out.writeInt(GameData.energy);
            out.writeBoolean(GameData.itemUsedToday);
            out.writeInt(GameData.bestAttack);
            out.writeInt(GameData.bestDefense);
            out.writeInt(GameData.bestSpeed);
            out.writeShort(GameData.doubleExpCount);
            out.writeByte(GameData.favor);
            out.writeInt(GameData.challengePoints);
            writeShorts(out, GameData.departedRoleIds);
            writeShorts(out, EventManager.ranScripts);
            writeShorts(out, GameData.unlockedIds);
            short[] places = null;
            CharacterSprite[] sprites = GameCanvas.instance.gameScreen.objectLayer.sprites;
            // Every sprite except roles[0] adds four shorts: role id, x, y and facing. With no
            // other sprites, places stays null and is written as -1.
            for (int i = 0; sprites != null && i < sprites.length; i++) {
                if (sprites[i] != GameData.roles[0]) {
                    places = TextUtil.appendShort(places, sprites[i].roleId);
                    places = TextUtil.appendShort(places, sprites[i].x);
                    places = TextUtil.appendShort(places, sprites[i].y);
                    places = TextUtil.appendShort(places, sprites[i].facing);
                }
            }
            writeShorts(out, places);
            byte[] data = bytes.toByteArray();
            RecordStore store = open();
            try {
                // finally closes the store even when setRecord fails. The exception still reaches
                // the outer catch, which returns false.
                store.setRecord(slot + 1, data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // after GameData.loadAll: the saved game over the new one; the scene load puts the player back
    public static void restore(int slot) {
        try {
            RecordStore store = open();
            // The record is copied into memory, so the store can close before decoding.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(slot + 1)));
            store.closeRecordStore();
            CharacterSprite player = GameData.player;
            // Skips the summary, which only the slot list needs.
            in.readUTF();
            DateUtil.timeMillis = in.readLong();
            DateUtil.advanceDays(0);
            GameData.sceneId = in.readByte();
            player.setPosition(in.readShort(), in.readShort());
            player.facing = in.readByte();
            player.level = in.readShort();
            player.expCurrent = in.readShort();
            player.growth = in.readShort();
            player.baseStats = readShorts(in);
            // power is set from the first base stat.
            player.power = player.baseStats[0];
            player.bonusStats = readShorts(in);
            player.auraStats = readShorts(in);
            for (short id = in.readShort(); id != 0; id = in.readShort()) {
                // Each skill is learned again first, then its exp is set on the entry findSkill
                // returns.
                GameData.learnSkill(player, id);
                player.findSkill(id).exp = in.readShort();
            }
            for (int b = 0; b < GameData.itemBags.length; b++) {
                GameData.itemBags[b] = readShorts(in);
            }
            for (int b = 0; b < GameData.equipBags.length; b++) {
                // Each bag is rebuilt from empty, one appended item at a time.
                GameData.equipBags[b] = null;
                for (int k = in.readShort(); k > 0; k--) {
                    GameData.equipBags[b] = GameData.appendEquip(GameData.equipBags[b], readEquip(in));
                }
                GameData.equippedItems[b] = readEquip(in);
            }
            // Stats are recalculated once the worn items are back, before the plain counters are
            // read.
            GameData.recalcStats();
            GameData.money = in.readInt();
            GameData.energy = in.readInt();
            GameData.itemUsedToday = in.readBoolean();
            GameData.bestAttack = in.readInt();
            GameData.bestDefense = in.readInt();
            GameData.bestSpeed = in.readInt();
            GameData.doubleExpCount = in.readShort();
            GameData.favor = in.readByte();
            GameData.challengePoints = in.readInt();
            GameData.departedRoleIds = readShorts(in);
            EventManager.ranScripts = readShorts(in);
            GameData.unlockedIds = readShorts(in);
            // Other sprites' places go to GameData.savedPlaces, not straight onto sprites.
            GameData.savedPlaces = readShorts(in);
            // Set only when every field was read. A failure part way leaves the fields read so far
            // changed and pendingRestore as it was.
            pendingRestore = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
