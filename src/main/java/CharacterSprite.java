/*
 * A map character drawn either from one image (type 0) or from a SelectionGrid animation whose row
 * follows the facing (type 1). Scripted movement uses moveTo or moveForward to set a target and
 * the moving flag. Repeated moveToTarget calls then turn the sprite and call advance until it is
 * within speed2 of the target, where it snaps there and fires event 2. When not moving, advance
 * first tests the shifted collision rects against the map edges, the map view and the object
 * layer. update drives idle wandering for active, started characters, and the record constructor
 * builds stats and skills from one tab-separated row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterSprite extends GameObject {
    /**
     * 0 draws the image and uses hitBox; 1 draws the animation and takes rects from it. Each
     * constructor sets it.
     */
    public byte type;
    private Image image;
    public SelectionGrid animation;
    public short[] hitBox;
    /**
     * Direction code used by advance: 0 moves +y, 1 moves -y, 2 moves -x and 3 moves +x.
     * moveToTarget sets it the same way.
     */
    public byte facing;
    /**
     * Pixels moved per advance call, and also the arrival tolerance in moveToTarget.
     */
    public byte speed2 = 5;
    public String name;
    public String message;
    public String facePath;
    public byte rank;
    public short level = 1;
    public short expCurrent;
    public short expNeeded = 100;
    public short growth;
    public int score = 0;
    public int healthLimit = 100;
    public int health;
    public short[] bonusStats;
    public short power = 0;
    public short[] baseStats;
    public short[] equipStats;
    public short[] buffStats;
    public short[] auraStats;
    public short[] itemStats;
    public short[] skillStats;
    public short[] tempStats;
    public Skill[][] skillLevels;
    private short[] bounds;
    public boolean attacking;
    /**
     * Number of full animation cycles an attack plays; draw replays from column 0 until frameIndex
     * reaches frameCount - 1.
     */
    public byte frameCount;
    public byte frameIndex;
    public boolean talking;
    public short targetX;
    public short targetY;
    public byte targetDir;
    public boolean moving;
    public boolean autoTurn = true;
    public boolean horizontalFirst = true;
    public boolean active;
    public boolean started;
    /**
     * Wander box as x, y, width, height, read by update.
     */
    public short[] limits;
    /**
     * Zero means the wander timer has not started yet; update sets it on its first active tick.
     */
    public long lastTick;
    public long tickInterval = 5000L;

    public CharacterSprite() {
    }

    public CharacterSprite(Image image) {
        objectType = 1;
        type = 0;
        this.image = image;
        // The rect is anchored at the bottom centre, so a 16x24 image gives {-8, -24, 16, 24},
        // matching the anchor used in draw.
        bounds = new short[]{(short) (-this.image.getWidth() / 2), (short) (-this.image.getHeight()), (short) this.image.getWidth(), (short) this.image.getHeight()};
        height = bounds[3];
        // Collision box is only an 8-pixel strip at the feet, not the whole image.
        hitBox = new short[]{(short) (-this.image.getWidth() / 2), -8, (short) this.image.getWidth(), 8};
    }

    public CharacterSprite(SelectionGrid animation) {
        objectType = 1;
        type = 1;
        this.animation = animation;
        if (this.animation != null) {
            // bounds and height stay unset when no animation is given.
            bounds = this.animation.getBounds();
            height = bounds[3];
        }
    }

    public CharacterSprite(String record) {
        if (record != null) {
            // Columns in order: role id, name, face path, message, rank, bonus stats, class stats,
            // candidate skill ids, unlock day numbers.
            String[] parts = TextUtil.splitBy(record, "\t");
            this.roleId = TextUtil.parseShort(parts[0]);
            name = parts[1];
            facePath = parts[2];
            message = parts[3];
            rank = TextUtil.parseByte(parts[4]);
            short[] bonusStats = TextUtil.splitShorts(parts[5], ",");
            short[] classStats = TextUtil.splitShorts(parts[6], ",");
            // Base stats depend on the current day number as well as the class and bonus columns.
            baseStats = GameData.mixStats(classStats, bonusStats, DateUtil.getDayNumber());
            power = baseStats[0];
            // The skill table is loaded on first need and shared through GameData, the same way
            // findSkill loads it.
            if (GameData.skills == null) {
                GameData.skills = TextUtil.parseTable(TextUtil.readText("/bin/skill.txt"), "skills:", "end", null, "\t");
            }

            // These nine skill ids are learned by every character built from a record.
            short[] learnedSkills = {1, 7, 13, 19, 25, 31, 37, 43, 49};
            short[] candidateSkills = TextUtil.splitShorts(parts[7], ",");
            short[] unlockDays;
            // Candidate k is learned once the day number reaches unlockDays[k]. For example, with
            // unlock days {3, 10} on day 5, only candidateSkills[0] is appended. candidateSkills
            // needs at least as many entries as unlockDays.
            if ((unlockDays = TextUtil.splitShorts(parts[8], ",")) != null) {
                for (int k = 0; k < unlockDays.length; k++) {
                    if (DateUtil.getDayNumber() >= unlockDays[k]) {
                        learnedSkills = TextUtil.appendShort(learnedSkills, candidateSkills[k]);
                    }
                }
            }

            for (int k = 0; k < learnedSkills.length; k++) {
                GameData.learnSkill(this, learnedSkills[k]);
            }

            if (Config.screenType == 0) {
                new PopupBox();
            }
            ImageCache.load(facePath, 1);
        }
    }

    public final short[] getBounds() {
        return bounds;
    }

    public final void draw(Graphics g) {
        if (!visible) {
            return;
        }
        switch (type) {
            case 0:
                if (image != null) {
                    // Anchor 33 is HCENTER | BOTTOM, so (x, y) is the point at the feet.
                    g.drawImage(image, x, y, 33);
                }
                break;
            case 1:
                if (animation != null) {
                    animation.x = x;
                    animation.y = y;
                    animation.draw(g);
                    // An attack moves one column forward every fourth frame-counter tick.
                    if (attacking && GameCanvas.instance.frameCounter % 4 == 0) {
                        if (animation.columnIndex < animation.getCellCount() - 1) {
                            animation.advance(false);
                        } else if (frameIndex < frameCount - 1) {
                            frameIndex++;
                            animation.setColumn(0);
                        } else {
                            attacking = false;
                            frameCount = 0;
                            frameIndex = 0;
                            if (GameCanvas.instance.gameScreen.eventManager.acting) {
                                GameCanvas.instance.gameScreen.eventManager.trigger(0);
                            }
                        }
                    }
                }
                break;
        }
    }

    private void setPlaying(boolean playing) {
        if (type == 1 && animation != null) {
            animation.advance(playing);
        }
    }

    public final void setFrame(int frame) {
        if (type == 1 && animation != null) {
            animation.setColumn(frame);
        }
    }

    /**
     * Type 0 returns hitBox moved to world coordinates. Type 1 returns the animation's rects of
     * the given kind, and any other case returns null.
     */
    public final short[] getFrameBounds(int kind) {
        switch (type) {
            case 0:
                if (image != null) {
                    return new short[]{(short) (x + hitBox[0]), (short) (y + hitBox[1]), hitBox[2], hitBox[3]};
                }
                break;
            case 1:
                if (animation != null) {
                    // The animation position is synced to the sprite first, as in draw.
                    animation.x = x;
                    animation.y = y;
                    return animation.getRects(0, kind);
                }
                break;
        }
        return null;
    }

    /**
     * Takes the first kind-1 rect and returns a rect of the same size next to it on the facing
     * side. For example, {10, 20, 8, 6} facing 3 gives {18, 20, 8, 6}. Returns null when there is
     * no rect or facing is outside 0..3.
     */
    public final short[] getReachBox() {
        short[] frameRect;
        if ((frameRect = getFrameBounds(1)) != null) {
            if (facing == 3) {
                return new short[]{(short) (frameRect[0] + frameRect[2]), frameRect[1], frameRect[2], frameRect[3]};
            }
            if (facing == 2) {
                return new short[]{(short) (frameRect[0] - frameRect[2]), frameRect[1], frameRect[2], frameRect[3]};
            }
            if (facing == 1) {
                return new short[]{frameRect[0], (short) (frameRect[1] - frameRect[3]), frameRect[2], frameRect[3]};
            }
            if (facing == 0) {
                return new short[]{frameRect[0], (short) (frameRect[1] + frameRect[3]), frameRect[2], frameRect[3]};
            }
        }
        return null;
    }

    public final void setDirection(int dir) {
        // Image sprites ignore direction changes, so their facing never changes here.
        if (type == 1) {
            facing = (byte) dir;
            if (animation != null) {
                animation.setRow(dir);
            }
        }
    }

    /**
     * Makes one step per call. horizontalFirst closes the x gap before the y gap, otherwise y
     * comes first. A gap of speed2 or less counts as closed. With x = 0, targetX = 12 and speed2 =
     * 5, the sprite steps to 5, then 10, then snaps to 12.
     */
    public final void moveToTarget() {
        if (moving) {
            if (horizontalFirst) {
                if (x - speed2 > targetX) {
                    if (autoTurn) {
                        setDirection(2);
                    }
                    advance();
                    return;
                }
                if (x + speed2 < targetX) {
                    if (autoTurn) {
                        setDirection(3);
                    }
                    advance();
                    return;
                }
                if (y - speed2 > targetY) {
                    if (autoTurn) {
                        setDirection(1);
                    }
                    advance();
                    return;
                }
                if (y + speed2 < targetY) {
                    if (autoTurn) {
                        setDirection(0);
                    }
                    advance();
                    return;
                }
                // Snapping covers the remaining gap smaller than speed2. A targetDir outside 0..3,
                // such as -1, keeps the current facing.
                setFrame(0);
                x = targetX;
                y = targetY;
                moving = false;
                if (targetDir >= 0 && targetDir <= 3) {
                    setDirection(targetDir);
                }
                // autoTurn is reset so the next move turns the sprite again unless a caller clears
                // it.
                autoTurn = true;
                // Event 2 signals arrival to the event manager.
                GameCanvas.instance.gameScreen.eventManager.trigger(2);
                return;
            }
            if (y - speed2 > targetY) {
                if (autoTurn) {
                    setDirection(1);
                }
                advance();
                return;
            }
            if (y + speed2 < targetY) {
                if (autoTurn) {
                    setDirection(0);
                }
                advance();
                return;
            }
            if (x - speed2 > targetX) {
                if (autoTurn) {
                    setDirection(2);
                }
                advance();
                return;
            }
            if (x + speed2 < targetX) {
                if (autoTurn) {
                    setDirection(3);
                }
                advance();
                return;
            }
            setFrame(0);
            x = targetX;
            y = targetY;
            moving = false;
            if (targetDir >= 0 && targetDir <= 3) {
                setDirection(targetDir);
            }
            autoTurn = true;
            GameCanvas.instance.gameScreen.eventManager.trigger(2);
        }
    }

    public final void advance() {
        // While paused, nothing moves and the animation does not advance.
        if (GameCanvas2.isPaused()) {
            return;
        }
        if (type == 1 && animation != null) {
            animation.x = x;
            animation.y = y;
            boolean canMove = true;
            short[] origin;
            // shift the collision rects one step ahead and test them against map edges and obstacles
            if (!moving && (origin = animation.getRects(0, 0)) != null) {
                // Rects are packed as four shorts each. The loop stops at the first rect that
                // leaves the map.
                for (int k = 0; k < origin.length; k += 4) {
                    switch (facing) {
                        case 0:
                            origin[k + 1] += speed2;
                            break;
                        case 1:
                            origin[k + 1] -= speed2;
                            break;
                        case 2:
                            origin[k] -= speed2;
                            break;
                        case 3:
                            origin[k] += speed2;
                            break;
                    }
                    if (origin[k] < 0 || origin[k] + origin[k + 2] > GameCanvas.instance.gameScreen.mapWidth || origin[k + 1] < 0 || origin[k + 1] + origin[k + 3] > GameCanvas.instance.gameScreen.mapHeight) {
                        canMove = false;
                        break;
                    }
                }
                if (canMove) {
                    // Obstacles are checked only when the map edges passed. During a scripted move
                    // (moving is true) this whole check is skipped.
                    if (GameCanvas.instance.gameScreen.mapView != null && GameCanvas.instance.gameScreen.mapView.isBlocked(origin)) {
                        canMove = false;
                    }
                    if (GameCanvas.instance.gameScreen.objectLayer != null && GameCanvas.instance.gameScreen.objectLayer.blocks(origin, this, 1)) {
                        canMove = false;
                    }
                }
            }
            if (canMove) {
                // A scripted move with autoTurn off steps toward the target on x first, then y,
                // whatever the facing. It clamps so the target is never passed: x = 8, targetX =
                // 10, speed2 = 5 lands exactly on 10.
                if (moving && !autoTurn) {
                    if (x < targetX) {
                        if (targetX - x < speed2) {
                            x = targetX;
                        } else {
                            x += speed2;
                        }
                    } else if (x > targetX) {
                        if (x - targetX < speed2) {
                            x = targetX;
                        } else {
                            x -= speed2;
                        }
                    } else if (y > targetY) {
                        if (y - targetY < speed2) {
                            y = targetY;
                        } else {
                            y -= speed2;
                        }
                    } else if (y < targetY) {
                        if (targetY - y < speed2) {
                            y = targetY;
                        } else {
                            y += speed2;
                        }
                    }
                } else {
                    // Otherwise the sprite steps speed2 along its facing.
                    switch (facing) {
                        case 0:
                            y += speed2;
                            break;
                        case 1:
                            y -= speed2;
                            break;
                        case 2:
                            x -= speed2;
                            break;
                        case 3:
                            x += speed2;
                            break;
                    }
                }
            }
            if (canMove) {
                setPlaying(true);
            } else if (roleId == 1) {
                setPlaying(true);
            }
        }
    }

    /**
     * Only stores the target; later moveToTarget calls do the movement.
     */
    public final void moveTo(int x, int y, int direction) {
        targetX = (short) x;
        targetY = (short) y;
        targetDir = (byte) direction;
        moving = true;
    }

    /**
     * Targets dist pixels ahead while keeping the current facing. Nothing happens when facing is
     * outside 0..3.
     */
    public final void moveForward(int dist) {
        switch (facing) {
            case 0:
                moveTo(this.x, this.y + dist, facing);
                return;
            case 1:
                moveTo(this.x, this.y - dist, facing);
                return;
            case 2:
                moveTo(this.x - dist, this.y, facing);
                return;
            case 3:
                moveTo(this.x + dist, this.y, facing);
                return;
        }
    }

    public final void drawEffect(Graphics g) {
        // Draws collision outlines in red (RGB 0xFF0000).
        g.setColor(16711680);
        if (type == 1) {
            if (animation != null) {
                animation.setPosition(x, y);
                animation.drawEffect(g);
            }
        } else if (type == 0) {
            // Each group of four shorts in hitBox is one rect relative to (x, y).
            for (int k = 0; hitBox != null && k < hitBox.length; k += 4) {
                g.drawRect(x + hitBox[k], y + hitBox[k + 1], hitBox[k + 2], hitBox[k + 3]);
            }
        }
    }

    public final void activate() {
        // started can only become true once active is set, and update does nothing until both are
        // true.
        if (active && !started) {
            started = true;
        }
    }

    public final void update() {
        if (GameCanvas2.isPaused()) {
            return;
        }
        if (active && started && !talking) {
            // Starting the timer on the first tick makes the first random turn come a full
            // tickInterval later.
            if (lastTick == 0L) {
                lastTick = GameCanvas2.currentTime();
            }

            // pick a new random direction once the interval has elapsed
            if (GameCanvas2.currentTime() - lastTick > tickInterval) {
                lastTick = GameCanvas2.currentTime();
                // The new direction is drawn from 0..3 inclusive of both ends.
                setDirection(GameData.randomBetween(GameCanvas.random, 0, 3));
            }

            // Outside the box, the sprite stands still only while it faces further away, and it
            // walks again once a random turn points it back. With limits {100, 50, 64, 32}, x = 98
            // and facing 2, it stops.
            if (limits != null) {
                if (x < limits[0] && facing == 2) {
                    return;
                }
                if (x > limits[0] + limits[2] && facing == 3) {
                    return;
                }
                if (y < limits[1] && facing == 1) {
                    return;
                }
                if (y > limits[1] + limits[3] && facing == 0) {
                    return;
                }
            }
            advance();
        }
    }

    /**
     * Row skillId - 1 of the skill table holds the skill type in column 2. That type is a 1-based
     * index into skillLevels, searched for a matching id. For example, skillId 7 reads row 6.
     * Returns null when no learned skill matches, and skillLevels must already be filled.
     */
    public final Skill findSkill(int skillId) {
        Skill result = null;
        if (GameData.skills == null) {
            GameData.skills = TextUtil.parseTable(TextUtil.readText("/bin/skill.txt"), "skills:", "end", null, "\t");
        }

        byte skillType = TextUtil.parseByte(GameData.skills[skillId - 1][2]);
        for (int k = 0; k < skillLevels[skillType - 1].length; k++) {
            if (skillLevels[skillType - 1][k].id == skillId) {
                result = skillLevels[skillType - 1][k];
                break;
            }
        }
        return result;
    }

    /**
     * Adds statIndex from each stat layer that exists. The sum is kept in a short, so it wraps
     * past 32767.
     */
    public final short getTotalStat(int statIndex) {
        short total = 0;
        if (baseStats != null) {
            total = (short) (total + baseStats[statIndex]);
        }
        if (equipStats != null) {
            total += equipStats[statIndex];
        }
        if (buffStats != null) {
            total += buffStats[statIndex];
        }
        if (auraStats != null) {
            total += auraStats[statIndex];
        }
        if (itemStats != null) {
            total += itemStats[statIndex];
        }
        if (skillStats != null) {
            total += skillStats[statIndex];
        }
        if (tempStats != null) {
            total += tempStats[statIndex];
        }
        // Scales the sum by (100 + bestDefense) percent using integer division. For example, base
        // 40 plus equip 10 with bestDefense 20 gives 50 * 120 / 100 = 60.
        return (short) (total * (100 + GameData.bestDefense) / 100);
    }
}
