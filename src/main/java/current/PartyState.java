package current;

import java.util.Vector;

public final class PartyState {
    
    public Vector  heroes;
    
    public Vector  team;
    
    private int baseId;
    
    public PartyState() {
        this.baseId = 1001000;
        this.heroes = new Vector();
        this.team = new Vector();
    }
    
    public final PlayerState findHero(int heroId) {
        if (this.heroes.size() <= 0) {
            return null;
        }
        for (int i = 0; i < this.heroes.size(); ++i) {
            PlayerState hero;
            if ((hero = (PlayerState)heroes.elementAt(i)).getLevel() == heroId) return hero;
        }
        return null;
    }
    
    public final void addToTeam(int heroId) {
        if (team.size() == 3) return;
        for (int i = 0; i < heroes.size(); ++i) {
            final PlayerState hero = (PlayerState) heroes.elementAt(i);
            if (hero.getLevel() != heroId || containsId(team, heroId)) continue;
            hero.setDead(true);
            team.addElement(hero);
        }
    }
    
    // Whether the vector holds a hero with the given id.
    private static boolean containsId(final Vector v, final int heroId) {
        for (int i = 0; i < v.size(); ++i) {
            final PlayerState hero = (PlayerState) v.elementAt(i);
            if (hero.getLevel() == heroId) return true;
        }
        return false;
    }
    
    public final void clearTeam() {
        PlayerState hero;
        for (int i = 0; i < this.heroes.size(); hero.setDead(false), ++i) {
            hero = (PlayerState)this.heroes.elementAt(i);
        }
        this.team.removeAllElements();
    }
    
    public final void refreshTeam() {
        this.team.removeAllElements();
        for (int i = 0; i < heroes.size(); ++i) {
            PlayerState hero;
            if ((hero = (PlayerState)heroes.elementAt(i)).isDead()) this.team.addElement(hero);
        }
    }
    
    public final void createHero(int id) {
        PlayerState creation = null;
        id += this.baseId;
        if (containsId(this.heroes, id)) return;
        if (this.heroes.size() == 8) return;
        ConfirmDialog confirmdialog = new ConfirmDialog();
        PlayerState hero = new PlayerState();
        hero.setBonusResist(1);
        switch (id) {
            case 1001001: {
                Vector vector = new Vector();
                hero.setPortrait("");
                hero.infoImage = "";
                hero.faceImage = "";
                hero.fightImage1 = "";
                hero.fightImage4 = "";
                hero.fightImage5 = "";
                hero.fightImage3 = "";
                hero.fightImage6 = "";
                hero.fightImage7 = "";
                hero.heroImage = "";
                hero.setLevel(1001001);
                hero.setNickname("\u89d2\u8272");
                int[] astats = ConfirmDialog.getStats(id, hero.getBonusResist());
                hero.setBonusCrit(astats[0]);
                hero.setBonusDamage(astats[1]);
                hero.setBonusHp(astats[1]);
                hero.setBonusSpeed(astats[2]);
                hero.setBonusEvasion(astats[2]);
                hero.setBonusMp(astats[3]);
                hero.setBonusAgility(astats[4]);
                hero.setBonusLuck(astats[5]);
                hero.setBonusIntellect(astats[6]);
                hero.setBonusVitality(astats[7]);
                hero.setBonusSpirit(astats[8]);
                hero.setBonusBlock(0);
                hero.setBonusDefense(0);
                hero.setMagic(1404001);
                hero.setTags(vector);
                creation = hero;
                break;
            }
            case 1001002: {
                Vector cardIDs = new Vector();
                hero.setPortrait("character01005.png");
                hero.infoImage = "info_1001002.png";
                hero.faceImage = "face_1001002.png";
                hero.fightImage1 = "fight02001.png";
                hero.fightImage4 = "fight02004.png";
                hero.fightImage5 = "fight02005.png";
                hero.fightImage3 = "fight02003.png";
                hero.fightImage6 = "fight02006.png";
                hero.fightImage7 = "fight02007.png";
                hero.heroImage = "hero_01.png";
                hero.setLevel(1001002);
                hero.setNickname("\u6218\u5ef7\u4e91");
                int[] astats = ConfirmDialog.getStats(id, hero.getBonusResist());
                hero.setBonusCrit(astats[0]);
                hero.setBonusDamage(astats[1]);
                hero.setBonusHp(astats[1]);
                hero.setBonusSpeed(astats[2]);
                hero.setBonusEvasion(astats[2]);
                hero.setBonusMp(astats[3]);
                hero.setBonusAgility(astats[4]);
                hero.setBonusLuck(astats[5]);
                hero.setBonusIntellect(astats[6]);
                hero.setBonusVitality(astats[7]);
                hero.setBonusSpirit(astats[8]);
                hero.setBonusBlock(0);
                hero.setBonusDefense(5);
                hero.setMagic(1406001);
                hero.setBonusCharm(18);
                hero.setSkill(0, 1201009);
                hero.setSkill(1, 1303007);
                hero.setSkill(2, 1304006);
                hero.setSkill(3, 1301002);
                hero.setSkill(4, 1302003);
                cardIDs.addElement("1403001");
                cardIDs.addElement("1406002");
                cardIDs.addElement("1406003");
                cardIDs.addElement("1406004");
                cardIDs.addElement("1403002");
                cardIDs.addElement("1406005");
                hero.setTags(cardIDs);
                creation = hero;
                break;
            }
            case 1001003: {
                Vector cardIDs = new Vector();
                hero.setPortrait("character01006.png");
                hero.infoImage = "info_1001003.png";
                hero.faceImage = "face_1001003.png";
                hero.fightImage1 = "fight03001.png";
                hero.fightImage4 = "fight03004.png";
                hero.fightImage5 = "fight03005.png";
                hero.fightImage3 = "fight03003.png";
                hero.fightImage6 = "fight03006.png";
                hero.fightImage7 = "fight03007.png";
                hero.heroImage = "hero_02.png";
                hero.setLevel(1001003);
                hero.setNickname("\u82cf\u82b7\u5ae3");
                int[] astats = ConfirmDialog.getStats(id, hero.getBonusResist());
                hero.setBonusCrit(astats[0]);
                hero.setBonusDamage(astats[1]);
                hero.setBonusHp(astats[1]);
                hero.setBonusSpeed(astats[2]);
                hero.setBonusEvasion(astats[2]);
                hero.setBonusMp(astats[3]);
                hero.setBonusAgility(astats[4]);
                hero.setBonusLuck(astats[5]);
                hero.setBonusIntellect(astats[6]);
                hero.setBonusVitality(astats[7]);
                hero.setBonusSpirit(astats[8]);
                hero.setBonusBlock(0);
                hero.setBonusDefense(10);
                hero.setMagic(1407001);
                hero.setBonusCharm(18);
                hero.setSkill(0, 1202006);
                hero.setSkill(1, 1303010);
                hero.setSkill(2, 1304009);
                hero.setSkill(3, 1301002);
                hero.setSkill(4, 1302002);
                cardIDs.addElement("1407002");
                cardIDs.addElement("1404001");
                cardIDs.addElement("1407003");
                cardIDs.addElement("1407004");
                cardIDs.addElement("1407005");
                cardIDs.addElement("1407006");
                cardIDs.addElement("1407007");
                hero.setTags(cardIDs);
                creation = hero;
                break;
            }
        }

        if (creation != null) {
            heroes.addElement(creation);
        }
    }
}
