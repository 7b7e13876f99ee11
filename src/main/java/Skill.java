/**
 * 一项技能，GameData.learnSkill 按 /bin/skill.txt 的一行填写：
 * 编号、名称、所属系(type 1-9)、数值表、爆发(burst)、体力(stamina)、param3、param4、说明。
 */
public final class Skill {
    public short id;
    public String name;
    public byte type;
    public byte[] values;
    public short burst;
    public short stamina;
    public short param3;
    public short param4;
    public String description;
    /**
     * Unlike the fields above, exp and bonus match no column of the skill.txt line in the class
     * comment.
     */
    public short exp;
    public short bonus;
}
