/**
 * 一件装备，按 /bin/equip.txt 的一行填写（制表符分隔）：
 * 编号、名称、部位(0-4)、需要等级、属性号、属性值、体能加成、防御加成、价格、技能编号(/分隔)、技能加成(/分隔)、说明。
 * 额外属性：extraIndex 小于 0 而 extraValue 大于 0 时随机抽一项属性，加 1 到 extraValue 点；
 * extraIndex 不小于 0 时照给出的属性与数值（存档恢复用）。
 */
public final class EquipItem {
    /**
     * Indexed by statIndex and extraIndex. getDescription also uses entries 0 and 1 for stamina
     * and def.
     */
    public static final String[] STAT_NAMES = {"体能", "防御", "突破", "传球", "断球", "干扰", "三分", "近投", "上篮", "盖帽", "篮板"};

    public short id;
    public String name;
    public byte slot;
    public byte level;
    public byte statIndex;
    public short statValue;
    public short stamina;
    public short def;
    /**
     * -1 means the item has no extra stat.
     */
    public byte extraIndex = -1;
    public short extraValue;
    public short[] skillIds;
    public short[] skillValues;
    public short buyPrice;
    public short sellPrice;
    public int color = 0xfff9da;
    public String description;

    public EquipItem(int id, int extraIndex) {
        this(id, extraIndex, 0);
    }

    public EquipItem(int id, int extraIndex, int extraValue) {
        // Ids are 1-based: id 5 reads equipTable row 4.
        String[] row = GameData.equipTable[id - 1];
        this.id = (short) id;
        name = row[1];
        slot = TextUtil.parseByte(row[2]);
        level = TextUtil.parseByte(row[3]);
        statIndex = TextUtil.parseByte(row[4]);
        statValue = TextUtil.parseShort(row[5]);
        stamina = TextUtil.parseShort(row[6]);
        def = TextUtil.parseShort(row[7]);
        buyPrice = TextUtil.parseShort(row[8]);
        // Integer division: a buy price of 130 sells for 32.
        sellPrice = (short) (buyPrice / 4);
        skillIds = TextUtil.splitShorts(row[9], "/");
        skillValues = TextUtil.splitShorts(row[10], "/");
        description = row[11];
        if (extraIndex >= 0) {
            this.extraIndex = (byte) extraIndex;
            this.extraValue = (short) extraValue;
        } else if (extraValue > 0) {
            // The random pick starts at 2, so it skips 体能 and 防御, which stamina and def already
            // cover.
            this.extraIndex = (byte) GameData.randomBetween(GameCanvas.random, 2, STAT_NAMES.length - 1);
            this.extraValue = (short) GameData.randomBetween(GameCanvas.random, 1, extraValue);
        }
        // Any positive extra value gives the item its own colour, which getDescription uses for
        // the extra line.
        if (this.extraValue > 0) {
            color = 0x7cfc00;
        }
    }

    public final byte getLevel() {
        return level;
    }

    public final TextList getDescription(int width) {
        TextList list = new TextList();
        list.add("需要等级 " + level, width, null, 0xffc62b);
        list.add(STAT_NAMES[statIndex] + "+" + statValue, width, null, 0xffffff);
        if (stamina > 0) {
            list.add(STAT_NAMES[0] + "+" + stamina, width, null, 0xffffff);
        }
        if (def > 0) {
            list.add(STAT_NAMES[1] + "+" + def, width, null, 0xffffff);
        }
        if (extraValue > 0) {
            list.add(STAT_NAMES[extraIndex] + "+" + extraValue, width, null, color);
        }
        // Skill names come from column 1 of GameData.skills[id - 1]. The loop runs over skillIds,
        // so skillValues needs at least as many entries.
        for (int i = 0; skillIds != null && skillValues != null && i < skillIds.length; i++) {
            list.add(GameData.skills[skillIds[i] - 1][1] + "+" + skillValues[i], width, null, 0xffffff);
        }
        list.add(description, width, "|", 0xfff9da);
        return list;
    }
}
