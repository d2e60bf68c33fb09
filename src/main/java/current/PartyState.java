/*
 * Keeps a roster of created heroes and a team drawn from it, both as public Vectors of
 * PlayerState. createHero turns a small id offset into a hero, fills it from the
 * ConfirmDialog.getStats level-1 row plus fixed images, equipment and skill ids, and appends it to
 * the roster. The team is kept in step with each hero's in-team flag: addToTeam sets the flag and
 * appends, clearTeam clears every flag and empties the team, and refreshTeam rebuilds the team
 * from the flags. The roster limit of eight, the team limit of three and the distinct ids hold
 * only for changes made through these methods, since both vectors are public.
 */
package current;

import java.util.Vector;

public final class PartyState {
    
    /**
     * Roster in creation order. createHero stops adding at eight heroes and skips an id already
     * present.
     */
    public Vector  heroes;
    
    /**
     * Heroes currently on the team, capped at three by addToTeam. As filled by these methods,
     * every member is also in heroes.
     */
    public Vector  team;
    
    /**
     * Offset added to the id passed to createHero, so createHero(2) builds hero 1001002.
     */
    private int baseId;
    
    public PartyState() {
        this.baseId = 1001000;
        this.heroes = new Vector();
        this.team = new Vector();
    }
    
    /**
     * Linear scan that returns the first hero whose id matches, or null when the roster is empty
     * or holds no match.
     */
    public final PlayerState findHero(int heroId) {
        if (this.heroes.size() <= 0) {
            return null;
        }
        for (int i = 0; i < this.heroes.size(); ++i) {
            PlayerState hero;
            if ((hero = (PlayerState)heroes.elementAt(i)).getId() == heroId) return hero;
        }
        return null;
    }
    
    /**
     * Adds the roster hero with this id to the team, unless the team already has three members or
     * already contains that id. An id not on the roster changes nothing.
     */
    public final void addToTeam(int heroId) {
        // Checked once before the loop. Because createHero keeps roster ids distinct, at most one
        // hero is appended per call, so the team cannot pass three through this method.
        if (team.size() == 3) return;
        for (int i = 0; i < heroes.size(); ++i) {
            final PlayerState hero = (PlayerState) heroes.elementAt(i);
            // Re-checking the team for each hero stops a repeated call with the same id from
            // adding that hero twice.
            if (hero.getId() != heroId || containsId(team, heroId)) continue;
            // The flag is set together with the append so that a later refreshTeam rebuilds the
            // same membership.
            hero.setInTeam(true);
            team.addElement(hero);
        }
    }
    
    // Whether the vector holds a hero with the given id.
    private static boolean containsId(final Vector v, final int heroId) {
        // Each element is cast, so the vector must hold only PlayerState objects.
        for (int i = 0; i < v.size(); ++i) {
            final PlayerState hero = (PlayerState) v.elementAt(i);
            if (hero.getId() == heroId) return true;
        }
        return false;
    }
    
    public final void clearTeam() {
        PlayerState hero;
        // The update clause runs after the body on each pass, so setInTeam(false) applies to the
        // hero just read. Every roster hero is cleared, not only team members.
        for (int i = 0; i < this.heroes.size(); hero.setInTeam(false), ++i) {
            hero = (PlayerState)this.heroes.elementAt(i);
        }
        // The team is emptied after the flags are cleared, so the team and the flags agree again.
        this.team.removeAllElements();
    }
    
    public final void refreshTeam() {
        // Rebuilds the team from the flags in roster order, which may differ from the order in
        // which addToTeam appended members.
        this.team.removeAllElements();
        for (int i = 0; i < heroes.size(); ++i) {
            PlayerState hero;
            if ((hero = (PlayerState)heroes.elementAt(i)).isInTeam()) this.team.addElement(hero);
        }
    }
    
    /**
     * Creates a level-1 hero for baseId plus id and appends it to the roster. Nothing is added if
     * that id is already present, the roster holds eight heroes, or the id matches none of the
     * three cases.
     */
    public final void createHero(int id) {
        PlayerState creation = null;
        id += this.baseId;
        // An id already on the roster is ignored, so each id appears at most once.
        if (containsId(this.heroes, id)) return;
        if (this.heroes.size() == 8) return;
        ConfirmDialog confirmdialog = new ConfirmDialog();
        PlayerState hero = new PlayerState();
        // The level must be set before the stats lookup, because getStats is called with
        // hero.getLevel(); this makes every copied row the level-1 one.
        hero.setLevel(1);
        switch (id) {
            // Unlike the other cases, this one assigns empty image names and base defense 0, and
            // sets no level cap, equipment or skills.
            case 1001001: {
                Vector skills = new Vector();
                hero.setPortrait("");
                hero.infoImage = "";
                hero.faceImage = "";
                hero.battleImage = "";
                hero.battleWeakImage = "";
                hero.battleDownImage = "";
                hero.fightImage3 = "";
                hero.fightImage6 = "";
                hero.fightImage7 = "";
                hero.heroImage = "";
                hero.setId(1001001);
                hero.setNickname("\u89d2\u8272");
                int[] stats = ConfirmDialog.getStats(id, hero.getLevel());
                hero.setExpToNextLevel(stats[0]);
                hero.setBaseMaxHp(stats[1]);
                hero.setHp(stats[1]);
                hero.setBaseMaxMp(stats[2]);
                hero.setMp(stats[2]);
                hero.setBaseStrength(stats[3]);
                hero.setBaseConstitution(stats[4]);
                hero.setBaseAgility(stats[5]);
                hero.setBaseIntellect(stats[6]);
                hero.setBaseHit(stats[7]);
                hero.setBaseEvasion(stats[8]);
                hero.setExp(0);
                hero.setBaseDefense(0);
                hero.setAttackActionId(1404001);
                hero.setSkills(skills);
                creation = hero;
                break;
            }
            case 1001002: {
                Vector skills = new Vector();
                hero.setPortrait("character01005.png");
                hero.infoImage = "info_1001002.png";
                hero.faceImage = "face_1001002.png";
                hero.battleImage = "fight02001.png";
                hero.battleWeakImage = "fight02004.png";
                hero.battleDownImage = "fight02005.png";
                hero.fightImage3 = "fight02003.png";
                hero.fightImage6 = "fight02006.png";
                hero.fightImage7 = "fight02007.png";
                hero.heroImage = "hero_01.png";
                hero.setId(1001002);
                hero.setNickname("\u6218\u5ef7\u4e91");
                int[] stats = ConfirmDialog.getStats(id, hero.getLevel());
                hero.setExpToNextLevel(stats[0]);
                hero.setBaseMaxHp(stats[1]);
                // HP is set equal to max HP, so a new hero starts full (24 here); MP likewise
                // starts at its maximum.
                hero.setHp(stats[1]);
                hero.setBaseMaxMp(stats[2]);
                hero.setMp(stats[2]);
                hero.setBaseStrength(stats[3]);
                hero.setBaseConstitution(stats[4]);
                hero.setBaseAgility(stats[5]);
                hero.setBaseIntellect(stats[6]);
                hero.setBaseHit(stats[7]);
                hero.setBaseEvasion(stats[8]);
                hero.setExp(0);
                hero.setBaseDefense(5);
                hero.setAttackActionId(1406001);
                hero.setLevelCap(18);
                // Slots 0 to 4 each receive a fixed equipment id.
                hero.setEquipmentId(0, 1201009);
                hero.setEquipmentId(1, 1303007);
                hero.setEquipmentId(2, 1304006);
                hero.setEquipmentId(3, 1301002);
                hero.setEquipmentId(4, 1302003);
                // Skill ids are stored as strings, while the attack action and equipment ids are
                // passed as ints.
                skills.addElement("1403001");
                skills.addElement("1406002");
                skills.addElement("1406003");
                skills.addElement("1406004");
                skills.addElement("1403002");
                skills.addElement("1406005");
                hero.setSkills(skills);
                creation = hero;
                break;
            }
            case 1001003: {
                Vector skills = new Vector();
                hero.setPortrait("character01006.png");
                hero.infoImage = "info_1001003.png";
                hero.faceImage = "face_1001003.png";
                hero.battleImage = "fight03001.png";
                hero.battleWeakImage = "fight03004.png";
                hero.battleDownImage = "fight03005.png";
                hero.fightImage3 = "fight03003.png";
                hero.fightImage6 = "fight03006.png";
                hero.fightImage7 = "fight03007.png";
                hero.heroImage = "hero_02.png";
                hero.setId(1001003);
                hero.setNickname("\u82cf\u82b7\u5ae3");
                // Uses the hero 1001003 level-1 row, so HP and max HP start at 18 and MP at 6.
                int[] stats = ConfirmDialog.getStats(id, hero.getLevel());
                hero.setExpToNextLevel(stats[0]);
                hero.setBaseMaxHp(stats[1]);
                hero.setHp(stats[1]);
                hero.setBaseMaxMp(stats[2]);
                hero.setMp(stats[2]);
                hero.setBaseStrength(stats[3]);
                hero.setBaseConstitution(stats[4]);
                hero.setBaseAgility(stats[5]);
                hero.setBaseIntellect(stats[6]);
                hero.setBaseHit(stats[7]);
                hero.setBaseEvasion(stats[8]);
                hero.setExp(0);
                hero.setBaseDefense(10);
                hero.setAttackActionId(1407001);
                hero.setLevelCap(18);
                hero.setEquipmentId(0, 1202006);
                hero.setEquipmentId(1, 1303010);
                hero.setEquipmentId(2, 1304009);
                hero.setEquipmentId(3, 1301002);
                hero.setEquipmentId(4, 1302002);
                skills.addElement("1407002");
                skills.addElement("1404001");
                skills.addElement("1407003");
                skills.addElement("1407004");
                skills.addElement("1407005");
                skills.addElement("1407006");
                skills.addElement("1407007");
                hero.setSkills(skills);
                creation = hero;
                break;
            }
        }

        // creation is null only when id matched no case, and then the roster is left unchanged.
        if (creation != null) {
            heroes.addElement(creation);
        }
    }
}
