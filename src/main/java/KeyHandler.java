/**
 * 按键处理逻辑
 */
public final class KeyHandler {

    /**
     * Set from the game screen's hitTarget when fire is pressed, and reset to null once a chat
     * script starts.
     */
    public static CharacterSprite selectedTarget;  // 当前选中的对话目标

    /**
     * Acts only when the game screen state is 2. A shown menu dialog takes every key first; in
     * phase 1, fire and the left soft key are handled here; in phase 4, keys go to the panel.
     */
    public static void handleKey(int key) {
        if (GameCanvas.instance.gameScreen.state == 2) {
            if (GameCanvas.instance.gameScreen.showingMenu) {
                if (GameCanvas.instance.gameScreen.dialog != null) {
                    GameCanvas.instance.gameScreen.dialog.handleKey(key);
                }
                return;
            } else if (GameCanvas.instance.gameScreen.phase == 1) {
                // While the event manager is busy, every key in phase 1 is dropped.
                if (GameCanvas.instance.gameScreen.eventManager.busy) {
                    return;
                }
                // Key 8 first skips a skippable event at pendingIndex, and only otherwise tries to
                // talk to the character under the cursor.
                if (key == 8) {
                    if (GameCanvas.instance.gameScreen.eventManager.canSkip) {
                        GameCanvas.instance.gameScreen.eventManager.skip(GameCanvas.instance.gameScreen.eventManager.pendingIndex);
                        return;
                    } else if (GameCanvas.instance.gameScreen.hitTarget != null) {
                        selectedTarget = GameCanvas.instance.gameScreen.hitTarget;
                        boolean isPlayer = false;
                        // A target found in GameData.roles starts no chat.
                        for (int i = 0; GameData.roles != null && i < GameData.roles.length; i++) {
                            if (selectedTarget == GameData.roles[i]) {
                                isPlayer = true;
                            }
                        }

                        if (isPlayer) {
                            return;
                        }
                        // Only characters with a positive roleId have chat scripts.
                        if (selectedTarget.roleId > 0) {
                            String chats;
                            // The file name comes from the scene number, so scene 3 reads
                            // "/bin/scene3chat.txt". A null result means no file, and the method
                            // returns.
                            if ((chats = TextUtil.readText((new StringBuffer()).append("/bin/scene").append(GameData.sceneDefault).append("chat.txt").toString())) == null) {
                                return;
                            }
                            String chat;
                            // First takes the block from "roleId=<id>" plus CRLF up to "end", then
                            // the part between "phaseAll:" and "phaseAllEnd" inside it. A null
                            // result stops the chat.
                            if ((chat = TextUtil.section(TextUtil.section(chats, (new StringBuffer()).append("roleId=").append(selectedTarget.roleId).append("\r\n").toString(), "end"), "phaseAll:", "phaseAllEnd")) == null) {
                                return;
                            }
                            // Script rows lie between "script:" and "scriptEnd", and each one is
                            // split on "=" and ",".
                            String lines[][] = TextUtil.parseTable(chat, "script:", "scriptEnd", "=", ",");
                            ChatScript script;
                            (script = new ChatScript()).lines = lines;
                            script.target = selectedTarget;
                            GameCanvas.instance.gameScreen.eventManager.play(script);
                            script.target.talking = true;
                            // Turns the target toward the player by taking the paired opposite of
                            // the player's facing: 1 gives 0, 0 gives 1, 2 gives 3 and 3 gives 2.
                            if (GameData.roles[0].facing == 1) {
                                script.target.setDirection(0);
                            } else if (GameData.roles[0].facing == 0) {
                                script.target.setDirection(1);
                            } else if (GameData.roles[0].facing == 2) {
                                script.target.setDirection(3);
                            } else if (GameData.roles[0].facing == 3) {
                                script.target.setDirection(2);
                            }
                            selectedTarget = null;
                            return;
                        } else {
                            return;
                        }
                    }
                } else if (key == KeyCodes.keySoftLeft) {
                    // The left soft key opens the main menu by installing it as pad and moving to
                    // phase 3.
                    GameCanvas.instance.gameScreen.pad = new MainMenuScreen();
                    GameCanvas.instance.gameScreen.phase = 3;
                    return;
                } else {
                    return;
                }

            } else if (GameCanvas.instance.gameScreen.phase == 4 && GameCanvas.instance.gameScreen.panel != null) {
                GameCanvas.instance.gameScreen.panel.handleKey(key);
            }
        }
    }
}
