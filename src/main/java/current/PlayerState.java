/*
 * Holds one character's state: base stats, current HP and MP, experience and level, gold, five
 * equipment slots of item ids, and lazily created Vectors of buffs, skills and passives. Derived
 * stat getters walk every slot and fetch each item's bonus through ItemLookup.lookupItem. They add
 * the base value and clamp the total, and a slot whose id has no table entry contributes 0.
 * Several getters and setters first consult BattleCanvas.checkHash17 or checkHash3 and, when it
 * returns true, report 0 or ignore the write. addSkill and removeSkill use the skills field
 * directly, so getSkills or setSkills must run before either, or they throw NullPointerException.
 */
package current;

import battle.BattleCanvas;

import java.util.Vector;

public final class PlayerState {
    private int id;
    private String nickname;
    private String portrait;
    public String infoImage = "none_face";
    public String faceImage = "";
    public String battleImage = "";
    public String battleWeakImage = "";
    public String battleDownImage = "";
    public String fightImage3 = "";
    public String fightImage6 = "";
    public String fightImage7 = "";
    public String heroImage = "";
    private int hp;
    private int baseMaxHp;
    private int mp;
    private int baseMaxMp;
    private int exp;
    private int expToNextLevel;
    private int level;
    private int levelCap;
    private int baseStrength;
    private int baseConstitution;
    private int baseAgility;
    private int baseIntellect;
    private int baseAttack;
    private int baseDefense;
    private int baseHit;
    private int baseEvasion;
    private int skillResist;
    private int baseCritRate;
    private boolean inTeam;
    private Vector buffs;
    private Vector skills;
    private Vector passives;
    /**
     * Five slots, indexed 0 to 4 by setEquipmentId and getEquipmentItem; a slot never set holds 0,
     * the int default.
     */
    private int[] equipmentIds = new int[5];
    private int attackActionId;
    private int gold;
    public String signature = "";

    public final void setBaseCritRate(int baseCritRate) {
        this.baseCritRate = baseCritRate;
    }

    public final int getBaseCritRate() {
        return this.baseCritRate;
    }

    public final void setGold(int gold) {
        this.gold = gold;
    }

    public final int getGold() {
        return this.gold;
    }

    /**
     * Created on first call, so callers always get a non-null Vector to add to; the same instance
     * is returned each time.
     */
    public final Vector getPassives() {
        if (this.passives == null) {
            this.passives = new Vector();
        }

        return this.passives;
    }

    /**
     * Same lazy creation as getPassives; the returned Vector is the live list that later calls
     * see.
     */
    public final Vector getBuffs() {
        if (this.buffs == null) {
            this.buffs = new Vector();
        }

        return this.buffs;
    }

    public final void setAttackActionId(int attackActionId) {
        this.attackActionId = attackActionId;
    }

    public final int getAttackActionId() {
        return this.attackActionId;
    }

    public final void setInTeam(boolean inTeam) {
        this.inTeam = inTeam;
    }

    public final boolean isInTeam() {
        return this.inTeam;
    }

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final String getPortrait() {
        return this.portrait;
    }

    public final void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final int getBaseAttack() {
        return this.baseAttack;
    }

    /**
     * Sums the attack bonus of all five slots plus baseAttack with no clamping, unlike the stat
     * getters below; e.g. base 12 with items giving 5 and 3 returns 20.
     */
    public final int getAttack() {
        int sum = 0;

        for (int i = 0; i < this.equipmentIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.equipmentIds[i]);
            sum += entry != null ? entry.attack : 0;
        }

        return sum + this.baseAttack;
    }

    /**
     * Same summation as getAttack over the defense bonuses, also unclamped.
     */
    public final int getDefense() {
        int sum = 0;

        for (int i = 0; i < this.equipmentIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.equipmentIds[i]);
            sum += entry != null ? entry.defense : 0;
        }

        return sum + this.baseDefense;
    }

    /**
     * Totals item maxHp bonuses and baseMaxHp, then clamps to at least 1 and at most 9999 when
     * mode is 0, or 99999 for any other mode; e.g. base 9800 plus 300 from items gives 10100,
     * returned as 9999 in mode 0 and 10100 otherwise.
     */
    public final int getMaxHp(int mode) {
        int sum = 0;

        for (int i = 0; i < this.equipmentIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.equipmentIds[i]);
            sum += entry != null ? entry.maxHp : 0;
        }

        sum += this.baseMaxHp;
        return mode == 0 ? Math.min(Math.max(sum, 1), 9999) : Math.min(Math.max(sum, 1), 99999);
    }

    /**
     * Clamped to 1..9999 with no mode argument; a total of 0 or below still reports 1.
     */
    public final int getMaxMp() {
        int sum = 0;

        for (int i = 0; i < this.equipmentIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.equipmentIds[i]);
            sum += entry != null ? entry.maxMp : 0;
        }

        return Math.min(Math.max(sum + this.baseMaxMp, 1), 9999);
    }

    /**
     * Returns 0 whenever BattleCanvas.checkHash17() is true; otherwise item strength plus base,
     * clamped to 1..999, so base 0 with no item bonus yields 1.
     */
    public final int getStrength() {
        if (BattleCanvas.checkHash17()) {
            return 0;
        } else {
            int sum = 0;

            for (int i = 0; i < this.equipmentIds.length; i++) {
                ItemEntry entry = ItemLookup.lookupItem(this.equipmentIds[i]);
                sum += entry != null ? entry.strength : 0;
            }

            return Math.min(Math.max(sum + this.baseStrength, 1), 999);
        }
    }

    /**
     * The constitution, agility, intellect, hit and evasion getters that follow share this
     * pattern: slot bonuses plus base, clamped to 1..999.
     */
    public final int getConstitution() {
        int sum = 0;

        for (int i = 0; i < this.equipmentIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.equipmentIds[i]);
            sum += entry != null ? entry.constitution : 0;
        }

        return Math.min(Math.max(sum + this.baseConstitution, 1), 999);
    }

    public final int getAgility() {
        int sum = 0;

        for (int i = 0; i < this.equipmentIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.equipmentIds[i]);
            sum += entry != null ? entry.agility : 0;
        }

        return Math.min(Math.max(sum + this.baseAgility, 1), 999);
    }

    public final int getIntellect() {
        int sum = 0;

        for (int i = 0; i < this.equipmentIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.equipmentIds[i]);
            sum += entry != null ? entry.intellect : 0;
        }

        return Math.min(Math.max(sum + this.baseIntellect, 1), 999);
    }

    public final int getHit() {
        int sum = 0;

        for (int i = 0; i < this.equipmentIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.equipmentIds[i]);
            sum += entry != null ? entry.hit : 0;
        }

        return Math.min(Math.max(sum + this.baseHit, 1), 999);
    }

    public final int getEvasion() {
        int sum = 0;

        for (int i = 0; i < this.equipmentIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.equipmentIds[i]);
            sum += entry != null ? entry.evasion : 0;
        }

        return Math.min(Math.max(sum + this.baseEvasion, 1), 999);
    }

    /**
     * Returns 0 when BattleCanvas.checkHash3() is true; otherwise clamped to 1..100, so base 95
     * with a 10 bonus reports 100.
     */
    public final int getCritRate() {
        if (BattleCanvas.checkHash3()) {
            return 0;
        } else {
            int sum = 0;

            for (int i = 0; i < this.equipmentIds.length; i++) {
                ItemEntry entry = ItemLookup.lookupItem(this.equipmentIds[i]);
                sum += entry != null ? entry.critRate : 0;
            }

            return Math.min(Math.max(sum + this.baseCritRate, 1), 100);
        }
    }

    public final void setBaseAttack(int value) {
        this.baseAttack = value;
    }

    public final int getSkillResist() {
        return this.skillResist;
    }

    public final void setSkillResist(int value) {
        this.skillResist = value;
    }

    public final int getBaseDefense() {
        return this.baseDefense;
    }

    public final void setBaseDefense(int value) {
        this.baseDefense = value;
    }

    /**
     * Only this raw getter is gated by checkHash3; getEvasion reads the baseEvasion field directly
     * and is unaffected.
     */
    public final int getBaseEvasion() {
        if (BattleCanvas.checkHash3()) {
            return 0;
        } else {
            return this.baseEvasion;
        }
    }

    public final void setBaseEvasion(int value) {
        this.baseEvasion = value;
    }

    public final int getExp() {
        return this.exp;
    }

    public final void setExp(int value) {
        this.exp = value;
    }

    public final int getBaseHit() {
        return this.baseHit;
    }

    public final void setBaseHit(int value) {
        this.baseHit = value;
    }

    /**
     * Reports 0 while checkHash17() is true; the stored hp itself is left unchanged.
     */
    public final int getHp() {
        if (BattleCanvas.checkHash17()) {
            return 0;
        } else {
            return this.hp;
        }
    }

    public final void setHp(int value) {
        this.hp = value;
    }

    public final int getLevel() {
        return this.level;
    }

    /**
     * The write is dropped while checkHash17() is true, so the previous level stays.
     */
    public final void setLevel(int value) {
        if (BattleCanvas.checkHash17()) {
            return;
        } else {
            this.level = value;
        }
    }

    public final int getExpToNextLevel() {
        return this.expToNextLevel;
    }

    public final void setExpToNextLevel(int value) {
        this.expToNextLevel = value;
    }

    public final int getBaseMaxHp() {
        return this.baseMaxHp;
    }

    public final void setBaseMaxHp(int value) {
        this.baseMaxHp = value;
    }

    public final int getLevelCap() {
        return this.levelCap;
    }

    public final void setLevelCap(int value) {
        this.levelCap = value;
    }

    public final int getBaseMaxMp() {
        return this.baseMaxMp;
    }

    public final void setBaseMaxMp(int value) {
        this.baseMaxMp = value;
    }

    public final int getMp() {
        return this.mp;
    }

    public final void setMp(int value) {
        this.mp = value;
    }

    public final int getBaseAgility() {
        return this.baseAgility;
    }

    public final void setBaseAgility(int value) {
        this.baseAgility = value;
    }

    public final int getBaseConstitution() {
        return this.baseConstitution;
    }

    public final void setBaseConstitution(int value) {
        this.baseConstitution = value;
    }

    public final int getBaseStrength() {
        return this.baseStrength;
    }

    public final void setBaseStrength(int value) {
        this.baseStrength = value;
    }

    public final Vector getSkills() {
        if (this.skills == null) {
            this.skills = new Vector();
        }

        return this.skills;
    }

    /**
     * Replaces the list outright; passing null brings back lazy creation in getSkills but makes
     * addSkill and removeSkill throw.
     */
    public final void setSkills(Vector skills) {
        this.skills = skills;
    }

    /**
     * Ids are compared with equals, so adding an id already present does nothing; skills must
     * already be non-null.
     */
    public final void addSkill(String skillId) {
        for (int index = 0; index < this.skills.size(); ++index) {
            if (this.skills.elementAt(index).equals(skillId)) {
                return;
            }
        }

        this.skills.addElement(skillId);
    }

    /**
     * Does nothing while checkHash17() is true; otherwise removes only the first matching id, and
     * an absent id leaves the list as it was. Each element is cast to String, so a non-String
     * element throws ClassCastException.
     */
    public final void removeSkill(String skillId) {
        if (BattleCanvas.checkHash17()) {
            return;
        } else {
            for (int index = 0; index < this.skills.size(); ++index) {
                if (((String) this.skills.elementAt(index)).equals(skillId)) {
                    this.skills.removeElementAt(index);
                    return;
                }
            }

        }
    }

    public final int getBaseIntellect() {
        return this.baseIntellect;
    }

    public final void setBaseIntellect(int value) {
        this.baseIntellect = value;
    }

    /**
     * Returns the live array, so writes through it change this character's equipment and every
     * derived stat.
     */
    public final int[] getEquipmentIds() {
        return this.equipmentIds;
    }

    public final int getEquipmentId0() {
        return this.equipmentIds[0];
    }

    public final int getEquipmentId1() {
        return this.equipmentIds[1];
    }

    public final int getEquipmentId2() {
        return this.equipmentIds[2];
    }

    public final int getEquipmentId3() {
        return this.equipmentIds[3];
    }

    public final int getEquipmentId4() {
        return this.equipmentIds[4];
    }

    /**
     * Linear scan of all five slots; asking for 0 matches any slot never set.
     */
    public final boolean hasEquipped(int itemId) {
        for (int index = 0; index < this.equipmentIds.length; ++index) {
            if (this.equipmentIds[index] == itemId) {
                return true;
            }
        }

        return false;
    }

    /**
     * slot must be 0..4 or the array access throws ArrayIndexOutOfBoundsException; the id is not
     * checked against the item table.
     */
    public final void setEquipmentId(int slot, int itemId) {
        this.equipmentIds[slot] = itemId;
    }

    /**
     * May return null when the slot's id has no table entry, so callers check before reading
     * bonuses.
     */
    public final ItemEntry getEquipmentItem(int slot) {
        return ItemLookup.lookupItem(this.equipmentIds[slot]);
    }
}
