/**
 * 场景脚本。/bin/scene{N}event.txt 的 phaseAll 段里有：
 * <pre>
 * hotspot:                 热点：编号,x,y,宽,高,标签（玩家身体进入时运行 script编号）
 * 1=101,200,440,80,40,去体育馆
 * hotspotEnd
 * script0:                 进入场景时运行一次
 * 1=消息,欢迎！
 * script0End
 * script101:
 * 1=换场景,2,1
 * script101End
 * </pre>
 * 一行是一个命令和它的参数，以逗号分隔；行号从 1 起，跳转目标超出末行即结束，0 是下一行。
 * 消息,文字 | 选择,目标1/目标2,选项1,选项2 | 战斗,场次,我方,_,对手等级,对手记录,胜转,负转 |
 * 商店,类别(0装备/1道具),买1卖0,店号 | 擂台,擂台号 | 离开,人 | 换场景,场景,出生点 |
 * 动作,人,走,x,y,方向 / 动作,人,前进,距离 / 动作,人,转身,方向 / 动作,人,表演,行,次数 |
 * 表情,人,表情名 | 镜头,x,y / 镜头,人 / 镜头 | 睡觉 | 结局 | 面板,标题,文字... |
 * 数值,金钱|精力|双倍|好感,值 / 数值,道具,编号,数量 | 跳转,行号
 * “人”是角色编号，1 是玩家。/bin/dateEvent.txt 的 dateEvent 段一行是 月,日,编号，当天运行一次 date编号 段。
 */
public final class EventManager {
    /**
     * Rows of month, day and script id from the dateEvent section. Row i runs its date section
     * once and is marked in ranScripts as 1000 + i, while opening scripts are marked with the
     * scene id.
     */
    public static String[][] dateEvents;
    private static String dateText;
    // what the scripts keep across scenes: the one-time scripts already run
    public static short[] ranScripts;

    public Hotspot[] hotspots;
    /**
     * Set while lines run. act clears it when another role walks or performs, together with
     * setting canSkip.
     */
    public boolean busy;
    public boolean hasPending;
    public boolean acting;
    public boolean running;
    public boolean canSkip;
    /**
     * The index of the line after the last action line, for skip to continue from.
     */
    public int pendingIndex;
    public byte battleOutcome;

    /**
     * What the script is waiting for; while it is NONE, update keeps running lines.
     */
    private static final int NONE = 0, MESSAGE = 1, CHOICE = 2, BATTLE = 3, SHOP = 4, GO_ON = 5, WALK = 6, ACT = 7;
    private String text;
    private String[][] lines;
    /**
     * Index of the next line to run; script line n sits at index n - 1.
     */
    private int cursor;
    private int waiting;
    private String[] waitLine;
    /**
     * The role from the last walk or performance, which skip moves to its target.
     */
    private CharacterSprite actor;
    private CharacterSprite chatTarget;

    public static final class Hotspot {
        public short id;
        public short[] rect;
        public String label;
        public boolean inside;
    }

    public static void loadDateEvents(String path) {
        dateText = TextUtil.readText(path);
        dateEvents = TextUtil.parseTable(dateText, "dateEvent:", "end", "=", ",");
    }

    /**
     * Hotspots are appended one by one to the existing array, each rectangle as x, y, width,
     * height.
     */
    public final void load(String path, byte version) {
        text = TextUtil.section(TextUtil.readText(path), "phaseAll:", "phaseAllEnd");
        String[][] rows = TextUtil.parseTable(text, "hotspot:", "hotspotEnd", "=", ",");
        for (int i = 0; rows != null && i < rows.length; i++) {
            Hotspot spot = new Hotspot();
            spot.id = TextUtil.parseShort(rows[i][0]);
            spot.rect = new short[] {TextUtil.parseShort(rows[i][1]), TextUtil.parseShort(rows[i][2]), TextUtil.parseShort(rows[i][3]), TextUtil.parseShort(rows[i][4])};
            spot.label = rows[i][5];
            Hotspot[] grown = new Hotspot[hotspots == null ? 1 : hotspots.length + 1];
            if (hotspots != null) {
                System.arraycopy(hotspots, 0, grown, 0, hotspots.length);
            }
            grown[grown.length - 1] = spot;
            hotspots = grown;
        }
    }

    // runs a one-time script unless it has run before
    private void runOnce(int mark, String source, String name) {
        // Nothing starts while another script runs. The mark is added only when the section
        // exists, so a missing section is tried again next time.
        if (!running && !TextUtil.contains(ranScripts, mark)) {
            String[][] script = TextUtil.parseTable(source, name + ":", name + "End", "=", ",");
            if (script != null) {
                ranScripts = TextUtil.appendShort(ranScripts, mark);
                start(script, null);
            }
        }
    }

    private void start(String[][] script, CharacterSprite target) {
        lines = script;
        cursor = 0;
        chatTarget = target;
        running = true;
        hasPending = true;
        busy = true;
        waiting = NONE;
    }

    /**
     * Clears every wait and flag and frees the role that was talking, whatever ended the script.
     */
    private void finish() {
        running = false;
        hasPending = false;
        busy = false;
        canSkip = false;
        acting = false;
        waiting = NONE;
        lines = null;
        if (chatTarget != null) {
            chatTarget.talking = false;
            chatTarget = null;
        }
    }

    // go on after a wait of that kind
    private void resume(int kind, int next) {
        // A callback of another kind, or one arriving after the script ended, is ignored.
        if (running && waiting == kind) {
            waiting = NONE;
            busy = true;
            canSkip = false;
            acting = false;
            cursor = next;
        }
    }

    // a person left, the camera arrived, the sleep ended, the arena or the panel closed; at a scene's start, its opening script
    public final void fire(int state) {
        // With a script running this continues a GO_ON wait. Otherwise it runs the scene's
        // script0, once per scene id.
        if (running) {
            resume(GO_ON, cursor);
        } else {
            runOnce(GameData.sceneId, text, "script0");
        }
    }

    // 0: an action animation ended; 2: a walk ended
    public final void trigger(int state) {
        resume(state == 2 ? WALK : ACT, cursor);
    }

    // a message closed
    public final void messageClosed(int state) {
        // After a fight, the closing message picks the jump: 胜转 when battleOutcome is positive,
        // else 负转. 胜转 5 continues at index 4, and 0 continues at the next line.
        if (waiting == BATTLE) {
            resume(BATTLE, target(waitLine[battleOutcome > 0 ? 6 : 7]));
        } else {
            resume(MESSAGE, cursor);
        }
    }

    // the shop closed
    public final void shopClosed(int state) {
        resume(SHOP, cursor);
    }

    public final void play(ChatScript script) {
        if (script.lines != null) {
            start(script.lines, script.target);
        }
    }

    // fire during someone else's scripted walk or act: it ends at once
    public final void skip(int index) {
        if (actor != null) {
            // The actor is put at its target at once and its movement and animation flags are
            // cleared before the script goes on.
            actor.setPosition(actor.targetX, actor.targetY);
            actor.moving = false;
            actor.attacking = false;
            actor.autoTurn = true;
        }
        resume(waiting, index);
    }

    public final void checkEnter(short[] body) {
        for (int i = 0; body != null && hotspots != null && i < hotspots.length; i++) {
            Hotspot spot = hotspots[i];
            // Fires only on entering: inside stays set until checkExit sees the body leave, so
            // standing in a hotspot does not restart its script.
            if (!spot.inside && TextUtil.overlaps(body[0], body[1], body[2], body[3], spot.rect[0], spot.rect[1], spot.rect[2], spot.rect[3])) {
                spot.inside = true;
                // The hotspot id is unlocked even when a running script keeps this one's script
                // from starting.
                GameData.addUnlock(spot.id);
                String[][] script = TextUtil.parseTable(text, "script" + spot.id + ":", "script" + spot.id + "End", "=", ",");
                if (script != null && !running) {
                    start(script, null);
                }
            }
        }
    }

    public final void checkExit(short[] body) {
        for (int i = 0; body != null && hotspots != null && i < hotspots.length; i++) {
            Hotspot spot = hotspots[i];
            if (spot.inside && !TextUtil.overlaps(body[0], body[1], body[2], body[3], spot.rect[0], spot.rect[1], spot.rect[2], spot.rect[3])) {
                spot.inside = false;
            }
        }
    }

    public final void runDateEvents(byte month, byte day) {
        for (int i = 0; dateEvents != null && i < dateEvents.length; i++) {
            String[] event = dateEvents[i];
            // Each row is compared through DateUtil.compareDate, and a match runs its date section
            // unless that row has run before.
            if (DateUtil.compareDate(TextUtil.toInt(event[0]), TextUtil.toInt(event[1])) == 0) {
                runOnce(1000 + i, dateText, "date" + event[2]);
            }
        }
    }

    // a line number of the script as an index: 0 is the next line
    private int target(String line) {
        int n = TextUtil.toInt(line);
        // update has already moved cursor past the current line, so 0 means the next line; 5 gives
        // index 4.
        return n == 0 ? cursor : n - 1;
    }

    private CharacterSprite sprite(String roleId) {
        int id = TextUtil.toInt(roleId);
        CharacterSprite[] sprites = GameCanvas.instance.gameScreen.objectLayer.sprites;
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            if (sprites[i].roleId == id) {
                return sprites[i];
            }
        }
        return null;
    }

    private void wait(int kind, String[] line) {
        waiting = kind;
        waitLine = line;
    }

    // runs the script's lines until one waits
    public final void update() {
        GameCanvas2 screen = GameCanvas.instance.gameScreen;
        // A choice ends when the menu closes. The picked entry's index chooses among the
        // slash-separated targets in column 1.
        if (waiting == CHOICE && !screen.showingMenu) {
            int pick = screen.dialog.current;
            screen.release();
            resume(CHOICE, target(TextUtil.splitBy(waitLine[1], "/")[pick]));
        }
        while (running && waiting == NONE) {
            // The script ends past its last line, at a null line, or when a jump gives a negative
            // index.
            if (cursor < 0 || cursor >= lines.length || lines[cursor] == null) {
                finish();
                return;
            }
            String[] line = lines[cursor++];
            run(line, screen);
            // Any line that moves the screen out of state 2, such as 结局 setting 3, ends the
            // script.
            if (screen.state != 2) {
                finish();
                return;
            }
        }
    }

    private void run(String[] line, GameCanvas2 screen) {
        String command = line[0];
        if (command.equals("消息")) {
            wait(MESSAGE, line);
            GameCanvas.showDialog(line[1], -1, 0);
        } else if (command.equals("选择")) {
            wait(CHOICE, line);
            screen.openDialog(line, 2);
        } else if (command.equals("战斗")) {
            wait(BATTLE, line);
            screen.battleResult(line, 1);
        } else if (command.equals("商店")) {
            wait(SHOP, line);
            screen.openShop(line, TextUtil.parseByte(line[1]), TextUtil.toInt(line[2]) == 1, 3);
            // When openShop does not switch to phase 6, the wait is cleared and the next line runs
            // at once.
            if (screen.phase != 6) {
                waiting = NONE;
            }
        } else if (command.equals("擂台")) {
            wait(GO_ON, line);
            screen.openArena(line, 1);
        } else if (command.equals("离开")) {
            wait(GO_ON, line);
            screen.roleLeaves(TextUtil.toInt(line[1]));
        } else if (command.equals("换场景")) {
            // eventId is set before setLevel, and this command does not wait.
            GameCanvas2.eventId = TextUtil.parseByte(line[2]);
            screen.setLevel(TextUtil.toInt(line[1]));
        } else if (command.equals("动作")) {
            act(line, sprite(line[1]));
        } else if (command.equals("表情")) {
            emotion(line, sprite(line[1]), screen);
        } else if (command.equals("镜头")) {
            wait(GO_ON, line);
            // A bare 镜头 stops following, x and y follow a point, and a role id follows that
            // sprite; each case waits until fire.
            screen.followingPointer = line.length > 1;
            if (line.length > 2) {
                screen.pointerMode = 0;
                screen.pointerX = TextUtil.parseShort(line[1]);
                screen.pointerY = TextUtil.parseShort(line[2]);
            } else if (line.length > 1) {
                screen.pointerMode = 1;
                screen.pointer = sprite(line[1]);
            }
            screen.cameraCentered = false;
        } else if (command.equals("睡觉")) {
            wait(GO_ON, line);
            GameData.itemUsedToday = false;
            // Clears the day's item use and sets the sleep timer to 40; the script waits until
            // fire.
            screen.sleepTimer = 40;
            screen.sleeping = true;
        } else if (command.equals("结局")) {
            screen.state = 3;
        } else if (command.equals("面板")) {
            wait(GO_ON, line);
            screen.panel = new Panel(line);
            screen.phase = 4;
        } else if (command.equals("数值")) {
            setValue(line);
        } else if (command.equals("跳转")) {
            // There is no wait, so the loop in update goes on from the new index.
            cursor = target(line[1]);
        }
    }

    private void act(String[] line, CharacterSprite who) {
        if (who == null) {
            return;
        }
        String kind = line[2];
        // Turning does not wait, so the next line runs at once.
        if (kind.equals("转身")) {
            who.setDirection(TextUtil.toInt(line[3]));
            return;
        }
        if (kind.equals("表演")) {
            wait(ACT, line);
            who.setDirection(TextUtil.toInt(line[3]));
            who.frameCount = TextUtil.parseByte(line[4]);
            who.attacking = true;
            acting = true;
        } else {
            wait(WALK, line);
            if (kind.equals("走")) {
                who.moveTo(TextUtil.toInt(line[3]), TextUtil.toInt(line[4]), TextUtil.toInt(line[5]));
            } else {
                who.moveForward(TextUtil.toInt(line[3]));
            }
        }
        actor = who;
        // A role other than the player can be skipped and leaves busy cleared; the player's own
        // action keeps busy set.
        canSkip = who != GameData.roles[0];
        busy = !canSkip;
        pendingIndex = cursor;
    }

    private void emotion(String[] line, CharacterSprite who, GameCanvas2 screen) {
        // Each emotion row whose name matches adds a bubble from /av/em.av on that row, attached
        // to the role. An unknown role or name adds nothing.
        for (int i = 0; who != null && GameData.emotions != null && i < GameData.emotions.length; i++) {
            if (GameData.emotions[i][0].equals(line[2])) {
                SelectionGrid bubble = new SelectionGrid();
                bubble.load("/av/em.av");
                bubble.setRow(TextUtil.toInt(GameData.emotions[i][1]));
                screen.effects.add(new PatrolActor(who, bubble));
            }
        }
    }

    private void setValue(String[] line) {
        String name = line[1];
        int value = TextUtil.toInt(line[2]);
        if (name.equals("金钱")) {
            GameData.money += value;
        } else if (name.equals("精力")) {
            // Energy is clamped to 0 through maxEnergy: 90 + 20 with a maximum of 100 gives 100.
            GameData.energy = Math.max(0, Math.min(GameData.maxEnergy, GameData.energy + value));
        } else if (name.equals("道具")) {
            GameData.changeItem(value, TextUtil.toInt(line[3]));
        } else if (name.equals("双倍")) {
            GameData.doubleExpCount += value;
        } else if (name.equals("好感")) {
            GameData.favor += value;
        }
    }
}
