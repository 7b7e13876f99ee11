/**
 * 与人物对话时播放的脚本：脚本行（命令与参数）和说话的人。
 */
public final class ChatScript {
    /**
     * One row per script line, holding the command and its arguments.
     */
    public String[][] lines;
    public CharacterSprite target;
}
