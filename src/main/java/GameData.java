/*
 * Keeps the game's whole state in static fields: tables read from text resources under /bin, the
 * player character, equipment and item bags, money, energy and the shop lists. loadAll reads those
 * resources and builds the player, while learnSkill and the item helpers load their own table on
 * demand when it is still null, so they can run before it. Item bags hold flat id/count pairs for
 * each item type, and the other lists grow or shrink by copying into new arrays. recalcStats
 * derives the player's equipment stats and skill bonuses from the equipped slots, and reset puts
 * state back to defaults, including the DateUtil calendar and EventManager's run scripts.
 */
import java.util.Random;

// global game data
public final class GameData {

	public static CharacterSprite[] roles;
	public static short[] departedRoleIds;
	/**
	 * Starts as an empty array rather than null, so addUnlock and isUnlocked have an array to
	 * search before any unlock.
	 */
	public static short[] unlockedIds = {};
	public static byte version = 1;

	public static byte sceneDefault = 0;
	public static boolean[] flags = new boolean[10];

	public static CharacterSprite player;
	/**
	 * Five slots, created empty by loadAll; recalcStats sums every non-null slot.
	 */
	public static EquipItem[] equippedItems;
	/**
	 * Five bags indexed by EquipItem.slot, created on demand by addEquip.
	 */
	public static EquipItem[][] equipBags;
	/**
	 * Three bags indexed by column 5 of itemTable, each a flat array of id, count, id, count.
	 */
	public static short[][] itemBags;
	public static int money;
	public static int energy;
	/**
	 * Cap applied to energy when a type-1 item is used.
	 */
	public static int maxEnergy = 100;
	public static byte favor;
	public static int challengePoints;
	public static boolean itemUsedToday;
	/**
	 * These three keep only the highest value given by item types 2, 3 and 4 in useItem.
	 */
	public static int bestAttack = 0;
	public static int bestDefense = 0;
	public static int bestSpeed = 0;

	public static byte sceneId;

	public static String[] sceneData;
	public static String[] npcNames;
	public static String[] buildingData;
	public static String[] musicData;
	public static int[] bgColors;
	public static CharacterSprite[] roleList;
	public static String[] roleNames;
	public static String[] roleFaces;
	public static String[] roleBodies;
	public static ShopScreen[] equipShop;
	public static ShopScreen[] itemShop;
	public static String[][] bodyChanges;
	public static String[][] emotions;
	public static String[][] skills;
	public static String[][] equipTable;
	public static String[][] itemTable;
	public static String equipShopText;
	public static String[][] itemShopTable;

	public static short doubleExpCount;
	public static String textBuffer;

	// groups of four: key followed by three values
	public static short[] savedPlaces;

	/**
	 * Adds a percentage of bonus to base element by element, using integer division: base 50,
	 * bonus 20, percent 150 gives 50 + 3000 / 100 = 80. Returns null if either array is null, and
	 * bonus must be at least as long as base.
	 */
	public static short[] mixStats(short[] base, short[] bonus, short percent) {
		short[] result = null;
		if(base != null && bonus != null) {
			result = new short[base.length];
			for(short i = 0; i < result.length; i++) {
				result[i] = (short) (base[i] + bonus[i] * percent / 100);
			}
		}
		return result;
	}

	/**
	 * Returns a new array one longer with role at the end; a null array gives a one-element array.
	 */
	public static CharacterSprite[] appendRole(CharacterSprite[] arr, CharacterSprite role) {
		if(arr == null) {
			CharacterSprite[] arr1 = new CharacterSprite[1];
			arr1[0] = role;
			return arr1;
		}
		CharacterSprite[] arr2 = new CharacterSprite[arr.length + 1];
		System.arraycopy(arr, 0, arr2, 0, arr.length);
		arr2[arr2.length - 1] = role;
		return arr2;
	}

	public static void recalcStats() {
		int i;
		if(equippedItems == null) {
			return;
		}

		// Rebuilt from zero on every call so that repeated calls do not add the same equipment
		// twice.
		player.equipStats = new short[11];

		// reset skill bonuses
		for(i = 0; i < player.skillLevels.length; i++) {
			for(int j = 0; j < player.skillLevels[i].length; j++) {
				player.skillLevels[i][j].bonus = 0;
			}
		}

		for(i = 0; i < equippedItems.length; i++) {
			if(equippedItems[i] == null)
				continue;
			// Each item adds its main stat at statIndex; stamina always goes to index 0 and def to
			// index 1.
			player.equipStats[equippedItems[i].statIndex] += equippedItems[i].statValue;
			if(equippedItems[i].stamina > 0) {
				player.equipStats[0] += equippedItems[i].stamina;
			}
			if(equippedItems[i].def > 0) {
				player.equipStats[1] += equippedItems[i].def;
			}
			if(equippedItems[i].extraValue > 0) {
				player.equipStats[equippedItems[i].extraIndex] += equippedItems[i].extraValue;
			}
			// add the equipment's skill bonuses
			if(equippedItems[i].skillValues != null && equippedItems[i].skillIds != null) {
				for(int j = 0; j < equippedItems[i].skillIds.length; j++) {
					// Column 2 of the skills row is the skill's type, 1-based, which picks the row
					// type - 1 in skillLevels; skill ids are 1-based row numbers in the skills
					// table.
					byte skillType = TextUtil.parseByte(skills[equippedItems[i].skillIds[j] - 1][2]);
					for(int k = 0; k < player.skillLevels[skillType - 1].length; k++) {
						if(player.skillLevels[skillType - 1][k].id == equippedItems[i].skillIds[j]) {
							player.skillLevels[skillType - 1][k].bonus += equippedItems[i].skillValues[j];
						}
					}
				}
			}
		}

	}

	// recreates every shop entry from its current values
	public static void rebuildShops() {
		// Each shop's id, stock and class are copied out first, because the array is replaced
		// before the new entries are built from them.
		byte count = (byte) equipShop.length;
		byte[] ids = new byte[count];
		byte[] stocks = new byte[count];
		byte[] playerClasses = new byte[count];
		for(int i = 0; i < count; i++) {
			ids[i] = equipShop[i].shopId;
			stocks[i] = equipShop[i].stock;
			playerClasses[i] = equipShop[i].playerClass;
		}
		equipShop = new ShopScreen[count];
		for(int i = 0; i < count; i++) {
			byte id = ids[i];
			byte stock = stocks[i];
			byte playerClass = playerClasses[i];
			// Equip shops are built with 0 as the second argument and item shops with 1, matching
			// loadAll.
			equipShop[i] = new ShopScreen(id, 0, stock, playerClass);
		}

		byte itemShopCount = (byte) itemShop.length;
		byte[] itemShopIds = new byte[itemShopCount];
		byte[] itemShopStocks = new byte[itemShopCount];
		for(int i = 0; i < itemShopCount; i++) {
			itemShopIds[i] = itemShop[i].shopId;
			itemShopStocks[i] = itemShop[i].stock;
		}
		itemShop = new ShopScreen[itemShopCount];
		for(int i = 0; i < itemShopCount; i++) {
			byte id = itemShopIds[i];
			byte stock = itemShopStocks[i];
			itemShop[i] = new ShopScreen(id, 1, stock);
		}
	}

	/**
	 * Needs the skills table loaded to find the skill's type row; returns false when the character
	 * has no skills or that type row is empty.
	 */
	public static boolean hasSkill(CharacterSprite chara, int skillId) {
		if(chara.skillLevels == null)
			return false;
		Skill[] slotSkills = null;
		boolean found = false;
		byte skillType = (byte) TextUtil.toInt(skills[skillId - 1][2]);
		if((slotSkills = chara.skillLevels[skillType - 1]) == null) {
			return found;
		}
		for(int i = 0; i < slotSkills.length; i++) {
			if(slotSkills[i].id == skillId) {
				found = true;
				break;
			}
		}
		return found;
	}

	public static void learnSkill(CharacterSprite chara, int skillId) {
		if(skills == null) {
			// load skills
			String txt = TextUtil.readText("/bin/skill.txt");
			// The flag read at the next line is not stored.
			skills = TextUtil.parseTable(txt, "skills:", "end", null, "\t");
			TextUtil.getBool(txt, "baseSucess");
		}

		if(chara.skillLevels == null) {
			// Nine rows, one per skill type, each left null until appendSkill adds the first skill
			// of that type.
			chara.skillLevels = new Skill[9][];
		}

		// A skill already held is not added again, so calling this with a duplicate id changes
		// nothing.
		boolean found = hasSkill(chara, skillId);

		if(!found) {
			byte skillType = (byte) TextUtil.toInt(skills[skillId - 1][2]);
			Skill sk = new Skill();
			// Columns 0 to 8 of the skill row are id, name, comma-separated values, burst,
			// stamina, two further parameters and description.
			sk.id = (short) TextUtil.toInt(skills[skillId - 1][0]);
			sk.name = skills[skillId - 1][1];
			sk.values = TextUtil.splitBytes(skills[skillId - 1][3], ",");
			sk.burst = (short) TextUtil.toInt(skills[skillId - 1][4]);
			sk.stamina = (short) TextUtil.toInt(skills[skillId - 1][5]);
			sk.param3 = (short) TextUtil.toInt(skills[skillId - 1][6]);
			sk.param4 = (short) TextUtil.toInt(skills[skillId - 1][7]);
			sk.description = skills[skillId - 1][8];
			sk.type = skillType;
			chara.skillLevels[skillType - 1] = appendSkill(chara.skillLevels[skillType - 1], sk);
		}
	}

	private static Skill[] appendSkill(Skill[] skillArr, Skill skill) {
		if(skillArr == null) {
			Skill[] arr1 = new Skill[1];
			arr1[0] = skill;
			return arr1;
		}
		Skill[] skillArr2 = new Skill[skillArr.length + 1];
		System.arraycopy(skillArr, 0, skillArr2, 0, skillArr.length);
		skillArr2[skillArr2.length - 1] = skill;
		return skillArr2;
	}

	public static void addEquip(EquipItem equip) {
		if(GameData.equipBags == null) {
			GameData.equipBags = new EquipItem[5][];
		}
		// equip.slot must be 0 to 4 to index the five bags.
		GameData.equipBags[equip.slot] = GameData.appendEquip(GameData.equipBags[equip.slot], equip);
	}

	public static EquipItem[] appendEquip(EquipItem[] orig, EquipItem equip) {
		if(orig == null) {
			EquipItem[] arr1 = new EquipItem[1];
			arr1[0] = equip;
			return arr1;
		}
		EquipItem[] arr2 = new EquipItem[orig.length + 1];
		System.arraycopy(orig, 0, arr2, 0, orig.length);
		arr2[arr2.length - 1] = equip;
		return arr2;
	}

	/**
	 * A one-element array gives null rather than an empty array, whatever the index. Otherwise the
	 * element at index is skipped: length 4, index 2 copies elements 0 and 1, then element 3 into
	 * position 2.
	 */
	public static EquipItem[] removeEquip(EquipItem[] orig, int index) {
		if(orig == null || orig.length == 1) {
			return null;
		}

		EquipItem[] arr2 = new EquipItem[orig.length - 1];
		if(index == 0) {
			System.arraycopy(orig, 1, arr2, 0, orig.length - 1);
		} else if(index == orig.length - 1) {
			System.arraycopy(orig, 0, arr2, 0, orig.length - 1);
		} else {
			System.arraycopy(orig, 0, arr2, 0, index);
			System.arraycopy(orig, index + 1, arr2, index, orig.length - index - 1);
		}
		return arr2;
	}

	public static void addItem(int itemId, int amount) {
		if(itemTable == null) {
			String str = TextUtil.readText("/bin/item.txt");
			itemTable = TextUtil.parseTable(str, "item:", "end", null, "\t");
		}
		if(itemBags == null) {
			itemBags = new short[3][];
		}
		// Column 5 of the item row chooses the bag, so it must be 0, 1 or 2.
		byte type = TextUtil.parseByte(itemTable[itemId - 1][5]);
		if(itemBags[type] == null) {
			itemBags[type] = new short[2];
			itemBags[type][0] = (short) itemId;
			itemBags[type][1] = (short) amount;
			return;
		}
		boolean done = false;

		// Adds to the first pair with a matching id: bag {4,2,9,1} with addItem(9,3) becomes
		// {4,2,9,4}, while addItem(5,1) appends a pair giving {4,2,9,1,5,1}.
		for(int i = 0; i < itemBags[type].length / 2; i++) {
			if(itemBags[type][i * 2] == itemId) {
				itemBags[type][i * 2 + 1] += amount;
				done = true;
				break;
			}
		}

		if(!done) {
			itemBags[type] = TextUtil.appendShort(itemBags[type], itemId);
			itemBags[type] = TextUtil.appendShort(itemBags[type], amount);
		}
	}

	public static void removeItem(int itemId, int amount) {
		if(itemBags == null)
			return;
		if(itemTable == null) {
			String str = TextUtil.readText("/bin/item.txt");
			itemTable = TextUtil.parseTable(str, "item:", "end", null, "\t");
		}
		// Takes amount from matching pairs until it is used up; the loop also stops when the bag
		// becomes null.
		int remaining = amount;
		byte type = TextUtil.parseByte(itemTable[itemId - 1][5]);
		for(int i = 0; remaining > 0 && itemBags[type] != null && i < itemBags[type].length / 2; i++) {
			if(itemBags[type][i * 2] == itemId) {
				if(itemBags[type][i * 2 + 1] >= remaining) {
					itemBags[type][i * 2 + 1] = (short) (itemBags[type][i * 2 + 1] - remaining);
					remaining = 0;
				} else {
					// Count 3 with 5 to remove leaves remaining at 2 and the pair's count at 0, so
					// the pair is taken out below.
					remaining -= itemBags[type][i * 2 + 1];
					itemBags[type][i * 2 + 1] = 0;
				}

				if(itemBags[type][i * 2 + 1] <= 0) {
					// Both calls use index i * 2, where the pair's id sits with its count right
					// after it.
					itemBags[type] = TextUtil.removeAt(itemBags[type], i * 2);
					itemBags[type] = TextUtil.removeAt(itemBags[type], i * 2);
				}
			}
		}
	}

	public static boolean hasItem(int itemId) {
		boolean has = false;
		if(itemCount(itemId) > 0) {
			has = true;
		}
		return has;
	}

	/**
	 * Returns the count of the first matching pair, or 0 when the item is not held; it also
	 * creates the empty bag array if none exists yet.
	 */
	public static int itemCount(int itemId) {
		int count = 0;
		if(itemTable == null) {
			String str = TextUtil.readText("/bin/item.txt");
			itemTable = TextUtil.parseTable(str, "item:", "end", null, "\t");
		}
		if(itemBags == null) {
			itemBags = new short[3][];
		}
		byte type = TextUtil.parseByte(itemTable[itemId - 1][5]);
		if(itemBags[type] != null) {
			for(int i = 0; i < itemBags[type].length / 2; i++) {
				if(itemBags[type][2 * i] == itemId) {
					count = itemBags[type][2 * i + 1];
					break;
				}
			}
		}
		return count;
	}

	public static void changeItem(int itemId, int amountChange) {
		// A change of zero does nothing.
		if(amountChange > 0) {
			GameData.addItem(itemId, amountChange);
		} else if(amountChange < 0) {
			GameData.removeItem(itemId, Math.abs(amountChange));
		}
	}

	/**
	 * Returns null on success and also for an unknown type, or a refusal message when a once-a-day
	 * item was already used; the item is removed only when its effect ran.
	 */
	public static String useItem(int itemId) {
		String result = null;
		boolean ok = false;
		if(itemTable == null) {
			String str = TextUtil.readText("/bin/item.txt");
			itemTable = TextUtil.parseTable(str, "item:", "end", null, "\t");
		}
		// Column 2 is the effect type, column 3 the value and column 4 the comma-separated
		// targets.
		byte type = TextUtil.parseByte(itemTable[itemId - 1][2]);
		short value = TextUtil.parseShort(itemTable[itemId - 1][3]); // 加成值
		byte targets[] = TextUtil.splitBytes(itemTable[itemId - 1][4], ",");
		// 加成对象
		if(type == 0) {
			// a skill book: learns the skill, or trains it when known
			int skillId = itemId;
			Skill sk = null;
			if((sk = player.findSkill(skillId)) == null) {
				GameData.learnSkill(player, skillId);
			} else {
				sk.exp += 50;
			}
			ok = true;
		} else if(type == 1) {
			// can be used only once a day
			if(!itemUsedToday) {
				itemUsedToday = true;
				if(targets[0] == 1) {
					GameData.energy = GameData.maxEnergy;
				} else {
					// Energy 80, value 30, max 100 gives 110, capped to 100.
					GameData.energy += value;
					if(GameData.energy > GameData.maxEnergy) {
						energy = maxEnergy;
					}
				}
				ok = true;
			} else {
				result = "一天只能使用一次!";
			}
		} else if(type == 2) {
			if(value > bestAttack) {
				bestAttack = value;
			}
			ok = true;
		} else if(type == 3) {
			if(value > bestDefense) {
				bestDefense = value;
			}
			ok = true;
		} else if(type == 4) {
			if(value > bestSpeed) {
				bestSpeed = value;
			}
			ok = true;
		} else if(type == 5) {
			for(int i = 0; i < targets.length; i++) {
				// Each target is an index into auraStats, which gains 10.
				player.auraStats[targets[i]] += 10;
			}
			ok = true;
		}
		if(ok) {
			GameData.removeItem(itemId, 1);
		}
		return result;
	}

	/**
	 * Uses <= so ties pick the last index: {3,7,7,2} gives 2. A null array gives -1.
	 */
	public static byte maxIndex(short[] values) {
		if(values == null)
			return -1;
		int index = 0;
		short maxValue = values[0];
		for(int i = 0; i < values.length; i++) {
			if(maxValue <= values[i]) {
				index = i;
				maxValue = values[i];
			}
		}
		return (byte) index;
	}

	private static int randomOffset(Random rand, int low, short range) {
		// Adds 0x80000000 with int wraparound, takes the absolute value and reduces it modulo
		// range before offsetting by low.
		return low + (Math.abs(rand.nextInt() + 0x80000000) % range);
	}

	public static int randomBetween(Random rand, int low, int high) {
		// The range is high - low + 1 cast to short: low 3, high 7 gives range 5, so offsets 0 to
		// 4 give results 3 to 7.
		return randomOffset(rand, low, (short) (high - low + 1));
	}

	/**
	 * Reads savedPlaces in steps of four and returns a new array of the three values after the
	 * first matching key, or null when none matches or no places are stored.
	 */
	public static short[]
			findSavedPlace(int key) {
		short[] result = null;
		if(savedPlaces != null) {

			for(int i = 0; i < savedPlaces.length; i += 4) {
				if(savedPlaces[i] == key) {
					result = new short[]{savedPlaces[i + 1], savedPlaces[i + 2], savedPlaces[i + 3]};
					break;
				}
			}
		}
		return result;
	}


	/**
	 * Shell sort in ascending order of column col, halving the gap each pass (5 rows use gaps 2
	 * and then 1); rows are moved as references and equal keys may change order.
	 */
	public static void sortRows(short[][] table, byte col) {
		if(table == null)
			return;
		int h = table.length;
		for(int i = h / 2; i != 0; i /= 2) {
			for(int j = i; j < h; j++) {
				short[] temp = table[j];
				int k = j - i;
				while(temp[col] < table[k][col] && k >= 0 && k < h) {
					table[k + i] = table[k];
					k -= i;
					if(k < 0 || k >= h)
						break;
				}
				table[k + i] = temp;
			}
		}
	}

	public static void loadAll() {
		String str;
		str = TextUtil.readText("/bin/scene.txt");
		GameData.sceneId = TextUtil.getByte(str, "default");
		GameData.sceneDefault = GameData.sceneId;
		GameData.sceneData = TextUtil.parseList(str, "scene:", "sceneEnd", "=");
		GameData.npcNames = TextUtil.parseList(str, "name:", "nameEnd", "=");
		GameData.buildingData = TextUtil.parseList(str, "building:", "buildingEnd", "=");
		GameData.musicData = TextUtil.parseList(str, "music:", "musicEnd", "=");
		GameData.bgColors = TextUtil.parseIntList(str, "bgCor:", "end", "=");

		str = TextUtil.readText("/bin/role.txt");
		GameData.roleNames = TextUtil.parseList(str, "roleName:", "end", "=");
		GameData.roleFaces = TextUtil.parseList(str, "roleFace:", "roleFaceEnd", "=");
		GameData.roleBodies = TextUtil.parseList(str, "roleBody:", "roleBodyEnd", "=");
		GameData.bodyChanges = TextUtil.parseTable(str, "bodyChange:", "bodyChangeEnd", "=", ",");

		str = TextUtil.readText("/bin/school.txt");
		TextUtil.parseList(str, "schoolName:", "end", "=");

		str = TextUtil.readText("/bin/skill.txt");
		// skills must be set before learnSkill runs further down.
		GameData.skills = TextUtil.parseTable(str, "skills:", "end", null, "\t");
		TextUtil.getBool(str, "baseSucess");

		str = TextUtil.readText("/bin/equip.txt");
		GameData.equipTable = TextUtil.parseTable(str, "equip:", "end", null, "\t");

		str = TextUtil.readText("/bin/item.txt");
		GameData.itemTable = TextUtil.parseTable(str, "item:", "end", null, "\t");

		GameData.equipShopText = TextUtil.readText("/bin/equipShop.txt");
		int count = TextUtil.getByte(GameData.equipShopText, "totalEquipShop");
		String[][] equipShopTable = TextUtil.parseTable(GameData.equipShopText, "equipShop:", "end", null, "\t");
		GameData.equipShop = new ShopScreen[count];
		for(int i = 0; i < count; i++) {
			// Each shop takes three rows of the table, and only the first row of each is read
			// here: column 0 is the shop id and column 2 the player class.
			String[] row = equipShopTable[i * 3];
			byte playerClass = TextUtil.parseByte(row[2]);
			// Shops start with stock 0.
			GameData.equipShop[i] = new ShopScreen(TextUtil.parseByte(row[0]), 0, 0, playerClass);
		}

		str = TextUtil.readText("/bin/itemShop.txt");
		count = TextUtil.getByte(str, "totalItemShop");
		GameData.itemShopTable = TextUtil.parseTable(str, "itemShop:", "end", null, "\t");
		GameData.itemShop = new ShopScreen[count];
		for(int i = 0; i < count; i++) {
			// Reads the itemShopTable field assigned just above.
			String[] row = itemShopTable[i * 3];
			GameData.itemShop[i] = new ShopScreen(TextUtil.parseByte(row[0]), 1, 0);
		}

		String allPlayer = TextUtil.readText("/bin/allPlayer.txt");
		short[][] bagItems;
		if((bagItems = TextUtil.parseShortRows(allPlayer, "bagItems:", "end", null)) != null) {
			for(int i = 0; i < bagItems.length; i++) {
				addItem(bagItems[i][0], bagItems[i][1]);
			}
		} else {
			GameData.itemBags = new short[3][];
		}

		short[][] bagEquips;
		if((bagEquips = TextUtil.parseShortRows(allPlayer, "bagEquips:", "end", null)) != null) {
			for(int i = 0; i < bagEquips.length; i++) {
				addEquip(new EquipItem(bagEquips[i][0], bagEquips[i][1]));
			}
		} else {
			GameData.equipBags = new EquipItem[5][];
		}

		GameData.money = TextUtil.readInt(allPlayer, "money");

		// load player
		String[] roleStats = TextUtil.parseList(allPlayer, "roleData:", "end", "=");
		GameData.player = new CharacterSprite();
		// roleData holds, in order: id, name, face path, message, rank, comma-separated base
		// stats, bonus stats and extra skill ids.
		GameData.player.roleId = TextUtil.parseShort(roleStats[0]);
		GameData.player.name = roleStats[1];
		GameData.player.facePath = roleStats[2];
		GameData.player.message = roleStats[3];
		GameData.player.rank = TextUtil.parseByte(roleStats[4]);
		GameData.player.baseStats = TextUtil.splitShorts(roleStats[5], ",");
		GameData.player.power = GameData.player.baseStats[0];

		// Every stat array holds 11 values, the same size recalcStats uses.
		GameData.player.equipStats = new short[11];
		GameData.player.buffStats = new short[11];
		GameData.player.auraStats = new short[11];
		GameData.player.itemStats = new short[11];
		GameData.player.skillStats = new short[11];
		GameData.player.tempStats = new short[11];
		if(roleStats[6] == null || roleStats[6].equals("")) {
			GameData.player.bonusStats = new short[6];
		} else {
			GameData.player.bonusStats = TextUtil.splitShorts(roleStats[6], ",");
		}

		// unlocked skills
		short[] unlockedSkills = new short[]{1, 7, 13, 19, 25, 28, 31, 37, 43, 49};
		if(roleStats[7] != null) {
			short[] roleSkills = TextUtil.splitShorts(roleStats[7], ",");
			for(int i = 0; roleSkills != null && i < roleSkills.length; i++) {
				unlockedSkills = TextUtil.appendShort(unlockedSkills, roleSkills[i]);
			}
		}

		for(int i = 0; i < unlockedSkills.length; i++) {
			GameData.learnSkill(GameData.player, unlockedSkills[i]);
		}
		// Five empty slots, so recalcStats can run after loading.
		GameData.equippedItems = new EquipItem[5];

		itemUsedToday = false;

		energy = maxEnergy;
		bestAttack = 0;


		str = TextUtil.readText("/bin/emotion.txt");
		GameData.emotions = TextUtil.parseTable(str, "em:", "emEnd", null, ",");
	}

	public static void addUnlock(int id) {
		// Only positive ids are stored, and each only once.
		if(id > 0 && !TextUtil.contains(unlockedIds, id)) {
			unlockedIds = TextUtil.appendShort(unlockedIds, id);
		}
	}

	public static boolean isUnlocked(int id) {
		if(TextUtil.contains(unlockedIds, id)) {
			return true;
		}
		return false;
	}

	/**
	 * Clears state back to defaults so a new game can be loaded; sceneId becomes 1 while
	 * sceneDefault becomes 0.
	 */
	public static void reset() {
		GameData.version = 1;
		GameData.roles = null;
		GameData.departedRoleIds = null;
		GameData.unlockedIds = null;
		GameData.sceneData = null;
		GameData.roleNames = null;
		GameData.roleFaces = null;
		GameData.roleBodies = null;
		GameData.equipShop = null;
		GameData.itemShop = null;

		version = 1;
		sceneDefault = 0;
		GameData.roles = null;
		GameData.departedRoleIds = null;
		GameData.unlockedIds = null;
		flags = new boolean[10];
		player = null;
		equippedItems = null;
		equipBags = null;
		itemBags = null;
		money = 0;
		itemUsedToday = false;
		energy = 0;
		maxEnergy = 100;
		bestAttack = 0;
		bestDefense = 0;
		bestSpeed = 0;

		GameData.sceneId = 1;
		GameData.sceneData = null;
		GameData.npcNames = null;
		GameData.buildingData = null;
		GameData.musicData = null;
		GameData.bgColors = null;
		GameData.roleList = null;
		GameData.roleNames = null;
		GameData.roleFaces = null;
		GameData.roleBodies = null;
		GameData.equipShop = null;
		GameData.itemShop = null;
		GameData.bodyChanges = null;
		GameData.emotions = null;
		GameData.skills = null;
		GameData.equipTable = null;
		GameData.itemTable = null;
		GameData.equipShopText = null;
		GameData.itemShopTable = null;

		GameData.doubleExpCount = 0;
		// The calendar goes back to its base date and the list of scripts already run is cleared.
		DateUtil.year = DateUtil.baseYear;
		DateUtil.month = DateUtil.baseMonth;
		DateUtil.day = DateUtil.baseDay;
		DateUtil.setMonthDay(DateUtil.baseMonth, DateUtil.baseDay);
		EventManager.ranScripts = null;
	}

}
