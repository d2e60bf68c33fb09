package current;

import battle.BattleCanvas;

import java.util.Vector;

public final class PlayerState {
    private int level;
    private String nickname;
    private String portrait;
    public String infoImage = "none_face";
    public String faceImage = "";
    public String fightImage1 = "";
    public String fightImage4 = "";
    public String fightImage5 = "";
    public String fightImage3 = "";
    public String fightImage6 = "";
    public String fightImage7 = "";
    public String heroImage = "";
    private int bonusHp;
    private int damage;
    private int evasion;
    private int speed;
    private int block;
    private int crit;
    private int resist;
    private int charm;
    private int mp;
    private int agility;
    private int luckBonus;
    private int intellect;
    private int bonusAttack;
    private int bonusDefense;
    private int vitality;
    private int spirit;
    private int dodge;
    private int accuracy;
    private boolean dead;
    private Vector buffs;
    private Vector tags;
    private Vector passives;
    private int[] skillIds = new int[5];
    private int magic;
    private int luck;
    public String signature = "";

    public final void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public final int getAccuracy() {
        return this.accuracy;
    }

    public final void setLuck(int luck) {
        this.luck = luck;
    }

    public final int getLuck() {
        return this.luck;
    }

    public final Vector getPassives() {
        if (this.passives == null) {
            this.passives = new Vector();
        }

        return this.passives;
    }

    public final Vector getBuffs() {
        if (this.buffs == null) {
            this.buffs = new Vector();
        }

        return this.buffs;
    }

    public final void setMagic(int magic) {
        this.magic = magic;
    }

    public final int getMagic() {
        return this.magic;
    }

    public final void setDead(boolean dead) {
        this.dead = dead;
    }

    public final boolean isDead() {
        return this.dead;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(int level) {
        this.level = level;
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

    public final int getBonusAttack() {
        return this.bonusAttack;
    }

    public final int getAttack() {
        int sum = 0;

        for (int i = 0; i < this.skillIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.skillIds[i]);
            sum += entry != null ? entry.attack : 0;
        }

        return sum + this.bonusAttack;
    }

    public final int getDefense() {
        int sum = 0;

        for (int i = 0; i < this.skillIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.skillIds[i]);
            sum += entry != null ? entry.defense : 0;
        }

        return sum + this.bonusDefense;
    }

    public final int getDamage(int mode) {
        int sum = 0;

        for (int i = 0; i < this.skillIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.skillIds[i]);
            sum += entry != null ? entry.damage : 0;
        }

        sum += this.damage;
        return mode == 0 ? Math.min(Math.max(sum, 1), 9999) : Math.min(Math.max(sum, 1), 99999);
    }

    public final int getHp() {
        int sum = 0;

        for (int i = 0; i < this.skillIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.skillIds[i]);
            sum += entry != null ? entry.hp : 0;
        }

        return Math.min(Math.max(sum + this.speed, 1), 9999);
    }

    public final int getMp() {
        if (BattleCanvas.checkHash17()) {
            return 0;
        } else {
            int sum = 0;

            for (int i = 0; i < this.skillIds.length; i++) {
                ItemEntry entry = ItemLookup.lookupItem(this.skillIds[i]);
                sum += entry != null ? entry.mp : 0;
            }

            return Math.min(Math.max(sum + this.mp, 1), 999);
        }
    }

    public final int getAgility() {
        int sum = 0;

        for (int i = 0; i < this.skillIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.skillIds[i]);
            sum += entry != null ? entry.agility : 0;
        }

        return Math.min(Math.max(sum + this.agility, 1), 999);
    }

    public final int getLuckStat() {
        int sum = 0;

        for (int i = 0; i < this.skillIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.skillIds[i]);
            sum += entry != null ? entry.luck : 0;
        }

        return Math.min(Math.max(sum + this.luckBonus, 1), 999);
    }

    public final int getIntellect() {
        int sum = 0;

        for (int i = 0; i < this.skillIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.skillIds[i]);
            sum += entry != null ? entry.intellect : 0;
        }

        return Math.min(Math.max(sum + this.intellect, 1), 999);
    }

    public final int getVitality() {
        int sum = 0;

        for (int i = 0; i < this.skillIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.skillIds[i]);
            sum += entry != null ? entry.vitality : 0;
        }

        return Math.min(Math.max(sum + this.vitality, 1), 999);
    }

    public final int getSpirit() {
        int sum = 0;

        for (int i = 0; i < this.skillIds.length; i++) {
            ItemEntry entry = ItemLookup.lookupItem(this.skillIds[i]);
            sum += entry != null ? entry.spirit : 0;
        }

        return Math.min(Math.max(sum + this.spirit, 1), 999);
    }

    public final int getTotalAccuracy() {
        if (BattleCanvas.checkHash3()) {
            return 0;
        } else {
            int sum = 0;

            for (int i = 0; i < this.skillIds.length; i++) {
                ItemEntry entry = ItemLookup.lookupItem(this.skillIds[i]);
                sum += entry != null ? entry.accuracy : 0;
            }

            return Math.min(Math.max(sum + this.accuracy, 1), 100);
        }
    }

    public final void setBonusAttack(int value) {
        this.bonusAttack = value;
    }

    public final int getBonusDodge() {
        return this.dodge;
    }

    public final void setBonusDodge(int value) {
        this.dodge = value;
    }

    public final int getBonusDefense() {
        return this.bonusDefense;
    }

    public final void setBonusDefense(int value) {
        this.bonusDefense = value;
    }

    public final int getBonusSpirit() {
        if (BattleCanvas.checkHash3()) {
            return 0;
        } else {
            return this.spirit;
        }
    }

    public final void setBonusSpirit(int value) {
        this.spirit = value;
    }

    public final int getBonusBlock() {
        return this.block;
    }

    public final void setBonusBlock(int value) {
        this.block = value;
    }

    public final int getBonusVitality() {
        return this.vitality;
    }

    public final void setBonusVitality(int value) {
        this.vitality = value;
    }

    public final int getBonusHp() {
        if (BattleCanvas.checkHash17()) {
            return 0;
        } else {
            return this.bonusHp;
        }
    }

    public final void setBonusHp(int value) {
        this.bonusHp = value;
    }

    public final int getBonusResist() {
        return this.resist;
    }

    public final void setBonusResist(int value) {
        if (BattleCanvas.checkHash17()) {
            return;
        } else {
            this.resist = value;
        }
    }

    public final int getBonusCrit() {
        return this.crit;
    }

    public final void setBonusCrit(int value) {
        this.crit = value;
    }

    public final int getBonusDamage() {
        return this.damage;
    }

    public final void setBonusDamage(int value) {
        this.damage = value;
    }

    public final int getBonusCharm() {
        return this.charm;
    }

    public final void setBonusCharm(int value) {
        this.charm = value;
    }

    public final int getBonusSpeed() {
        return this.speed;
    }

    public final void setBonusSpeed(int value) {
        this.speed = value;
    }

    public final int getBonusEvasion() {
        return this.evasion;
    }

    public final void setBonusEvasion(int value) {
        this.evasion = value;
    }

    public final int getBonusLuck() {
        return this.luckBonus;
    }

    public final void setBonusLuck(int value) {
        this.luckBonus = value;
    }

    public final int getBonusAgility() {
        return this.agility;
    }

    public final void setBonusAgility(int value) {
        this.agility = value;
    }

    public final int getBonusMp() {
        return this.mp;
    }

    public final void setBonusMp(int value) {
        this.mp = value;
    }

    public final Vector getTags() {
        if (this.tags == null) {
            this.tags = new Vector();
        }

        return this.tags;
    }

    public final void setTags(Vector tags) {
        this.tags = tags;
    }

    public final void addTag(String string) {
        for (int index = 0; index < this.tags.size(); ++index) {
            if (((String) this.tags.elementAt(index)).equals(string)) {
                return;
            }
        }

        this.tags.addElement(string);
    }

    public final void removeTag(String tag) {
        if (BattleCanvas.checkHash17()) {
            return;
        } else {
            for (int index = 0; index < this.tags.size(); ++index) {
                if (((String) this.tags.elementAt(index)).equals(tag)) {
                    this.tags.removeElementAt(index);
                    return;
                }
            }

        }
    }

    public final int getBonusIntellect() {
        return this.intellect;
    }

    public final void setBonusIntellect(int value) {
        this.intellect = value;
    }

    public final int[] getSkillIds() {
        return this.skillIds;
    }

    public final int getSkillId0() {
        return this.skillIds[0];
    }

    public final int getSkillId1() {
        return this.skillIds[1];
    }

    public final int getSkillId2() {
        return this.skillIds[2];
    }

    public final int getSkillId3() {
        return this.skillIds[3];
    }

    public final int getSkillId4() {
        return this.skillIds[4];
    }

    public final boolean hasSkill(int skillId) {
        for (int index = 0; index < this.skillIds.length; ++index) {
            if (this.skillIds[index] == skillId) {
                return true;
            }
        }

        return false;
    }

    public final void setSkill(int index, int skillId) {
        this.skillIds[index] = skillId;
    }

    public final ItemEntry getSkillData(int index) {
        return ItemLookup.lookupItem(this.skillIds[index]);
    }
}
