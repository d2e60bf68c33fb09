/*
 * Saves the game into MIDP record stores and loads it back. The full save store holds heroes in
 * records 1–6, the inventory in 7, the caller's data in 8, flag bytes in 9, packed variables in
 * 10, actor-state arrays from 11, and a trailing boolean marker. A smaller upgrade store holds
 * only heroes, inventory and a marker in record 8, and an init store receives records 1–7 copied
 * from another store. Hero and inventory records are written by saveCharacters and saveStats and
 * must be read back by loadAll field for field in the same order. When asked to draw, the save
 * methods paint a centred progress bar onto the shared Graphics, refresh the canvas and then block
 * until a key is pressed.
 */
package game;

import current.RPGMIDlet;
import current.Inventory;
import current.PlayerState;
import battle.BattleCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * An instance built with the no-argument constructor has no Graphics, canvas or images, so it can
 * only call methods that never draw or are passed draw false.
 */
public final class SaveManager {

    /**
     * Store filled by copyToInitStore with records 1–7 and a marker in record 8, which hasInitData
     * checks.
     */
    private String initRecordName = "initrms";
    /**
     * Full save store; its marker record sits at 7 + AnimationTable.stateRecordCount + 1.
     */
    private String saveRecordName = "myRPG";
    /**
     * Heroes-and-inventory store; openSharedUpStore opens a store of this name from another suite.
     */
    private String upRecordName = "uprms";

    /**
     * Drawing target for the save bar; what is painted reaches the screen only after
     * canvas.refresh().
     */
    private Graphics graphics;
    private GameScreen canvas;
    
    /**
     * saveBar is shown while saving and saveBarOk replaces it once the marker is written.
     */
    private Image saveBar, saveBarOk;
    /**
     * Top-left corner of the bar; drawProgress offsets its segments from this point.
     */
    private int barX, barY;
    /**
     * Three-frame sprite: frame 0 is the left end, frame 1 the middle and frame 2 the right end of
     * the filled part.
     */
    private Sprite barSprite;

    /**
     * Set by saveCharacters for each hero record and written as that record's leading boolean;
     * afterwards it holds the value for the last record written.
     */
    private boolean slotUsed = false;
    
    SaveManager(){}

    SaveManager(GameScreen screen, Graphics argGraphics) {
    	graphics = argGraphics;
        canvas = screen;
        try {
            saveBar = Image.createImage("/images/info/savebar.png");
            saveBarOk = Image.createImage("/images/info/savebar_ok.png");
            Image bar = Image.createImage("/images/info/bar_orange.png");
    		// The orange strip holds three frames side by side, so each frame is a third of its
    		// width; a 30-pixel strip gives 10-pixel frames.
    		barSprite = new Sprite(bar, bar.getWidth() / 3, bar.getHeight());
        } catch (IOException ex) {
        }
        
        // Centres the bar: a 240-pixel-wide canvas and a 200-pixel-wide bar give barX = 20. This
        // reads saveBar, so the images must have loaded.
        barX = (canvas.getWidth() - saveBar.getWidth()) / 2;
        barY = (canvas.getHeight() - saveBar.getHeight()) / 2;
    }

    /* ========== SAVING ========== */

    final void saveAll(AnimationTable table, byte[] data, boolean placeholder, boolean draw) {
    	// Records are written in rising slot order because writeRecord appends any slot past the
    	// store's end, so each append must land on the next ID.
    	try{
	        // openStore can return null; saveCharacters and saveStats swallow the resulting
	        // exceptions, but writeFlag lets them through, so the outer catch shows the
	        // memory-full message.
	        RecordStore rs = openStore(saveRecordName);

            //  save characters & stats - RecordStore needed as parameter
            saveCharacters(rs);
            // Heroes take records 1–6 and the inventory record 7, so in a fresh store these
            // appends get IDs 1 to 7 before the game-state records.
            saveStats(rs);

            if(draw) {
	            graphics.drawImage(saveBar, barX, barY, 0);
	    		canvas.refresh();
            }

            try{
	            //  write saved game data to slot 8
	            if(rs != null){
	                // Each step is scaled so that stateRecordCount steps fill 100 segments; with
	                // stateRecordCount 20 the three fixed records draw 5, 10 and 15 segments.
	                if(draw) drawProgress(100/AnimationTable.stateRecordCount, barX, barY);

	                // The caller's bytes are stored unchanged; loadAll does not read this record.
	                writeRecord(rs, data, 8);

	                //  write flags to slot 9: 0 for set flags, 1 for cleared ones
	                byte[] flags = new byte[table.flags.length];
	                if(draw) drawProgress(200/AnimationTable.stateRecordCount, barX, barY);
	                for(int i=0; i<table.flags.length; i++) {
	                    if(table.flags[i]) flags[i] = 0x00;
	                    else flags[i] = 0x01;
	                }
	                writeRecord(rs, flags, 9);

	                // Each variable takes four bytes, most significant first; 258 becomes 00 00 01
	                // 02.
	                byte[] variableBytes = new byte[4 * table.variables.length];
	                if(draw) drawProgress(300/AnimationTable.stateRecordCount, barX, barY);
	                for(int i = 0; i < table.variables.length; i++) {
	                    variableBytes[0 + i * 4] = (byte)(0xFF & (table.variables[i] >> 24));
	                    variableBytes[1 + i * 4] = (byte)(0xFF & (table.variables[i] >> 16));
	                    variableBytes[2 + i * 4] = (byte)(0xFF & (table.variables[i] >>  8));
	                    variableBytes[3 + i * 4] = (byte)(0xFF & (table.variables[i]));
	                }
	                writeRecord(rs, variableBytes, 10);

	                //  save each non-null slot array from record 11 on
	                int savedMaps = 0;
	                // savedMaps counts only the arrays that exist, so they fill 11, 12, ... with
	                // no gaps, and a skipped order entry shifts every later array down by one
	                // record.
	                for(int i=0; i<table.order.length; i++){
	                    int[] mapState = table.getActorStates(table.order[i]);
	                    // Array i continues the bar after the three fixed records: i = 0 with
	                    // stateRecordCount 20 draws 100·4/20 = 20 segments.
	                    if(draw) drawProgress(100*(i+4)/AnimationTable.stateRecordCount, barX, barY);
	                    if(mapState != null){
	                        byte[] mapStateBytes = new byte[4 * mapState.length];

	                        for(int i2 = 0; i2 < mapState.length; i2++) {
	                            mapStateBytes[0 + i2 * 4] = (byte)(0xFF & (mapState[i2] >> 24));
	                            mapStateBytes[1 + i2 * 4] = (byte)(0xFF & (mapState[i2] >> 16));
	                            mapStateBytes[2 + i2 * 4] = (byte)(0xFF & (mapState[i2] >>  8));
	                            mapStateBytes[3 + i2 * 4] = (byte)(0xFF & (mapState[i2]));
	                        }

	                        // Same big-endian packing as the variables, placed at the next free
	                        // state record.
	                        writeRecord(rs, mapStateBytes, 11 + savedMaps);

	                        savedMaps++;
	                    }
	                }
	            }
                // Keeps the bar on screen for half a second; an interrupt only cuts this pause
                // short, because the sleep is the last step in the try.
                Thread.sleep(500);
            }catch(InterruptedException t){}

            //  flag to this last slot for saved data existence tracking
            writeFlag(rs, 7 + AnimationTable.stateRecordCount + 1, placeholder);
            
            if(draw) {
	            graphics.drawImage(saveBarOk, barX, barY, 0);
	    		canvas.refresh();
            
	    		// Busy-waits on the calling thread until GameScreen.keyToFlags() reports a nonzero
	    		// key state.
	    		while (GameScreen.keyToFlags() == 0) {}
            }

			SaveManager.closeStore(rs);

    	}catch(Exception e){
            // Any exception that escapes the steps above draws the first memory-full string in
            // white at the bar position, then waits for a key the same way.
            if(draw) {
                graphics.setColor(255, 255, 255);
                graphics.drawString(GameStrings.memoryFullMessage()[0], barX, barY, 0);
                canvas.refresh();
                while (GameScreen.keyToFlags() == 0) {}
            }
        }
    }

    /**
     * writeBoolean stores one byte, 1 for true and 0 for false, which readFlag decodes the same
     * way.
     */
    private void writeFlag(RecordStore rs, int slot, boolean flag){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try{
            dos.writeBoolean(flag);
            writeRecord(rs, bos.toByteArray(), slot);
            dos.close();
            bos.close();
        }catch(IOException i){}
    }

    /**
     * Fills records 1–6 from the hero pool in pool order, one record per slot; heroes past the
     * sixth are not saved, and a slot with no hero gets a record holding only a false boolean. Any
     * exception ends the loop, leaving later records as they were.
     */
    private void saveCharacters(RecordStore rs){
        PlayerState cs = null;
        // The pool's Vector is read directly, so its order decides which record each hero lands
        // in.
        Vector heroes = RPGMIDlet.instance.heroPool.heroes;
        int heroId = 0;
        int heroLevel = 0;
        int maxHp = 0;
        int hp = 0;
        int maxMp = 0;
        int mp = 0;
        int strength = 0;
        int constitution = 0;
        int agility = 0;
        int intellect = 0;
        int bonusAttack = 0;
        int bonusDefense = 0;
        int exp = 0;
        int nextExp = 0;
        int attackActionId = 0;
        int hit = 0;
        int evasion = 0;
        int skillResist = 0;
        int critRate = 0;
        int maxLevel = 0;
        int inTeam = 0;
        try{
            for(int i = 1; i < 7; i++){
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                if(i - 1 < heroes.size())
                    cs = (PlayerState)heroes.elementAt(i - 1);
                else
                    cs = null;

                if(cs != null){
                    slotUsed = true;

                    heroId = cs.getId();
                    // Negative values are stored as 0, here and for every stat below; an hp of -5
                    // is saved as 0.
                    if(heroId < 0)
                        heroId = 0;

                    heroLevel = cs.getLevel();
                    if(heroLevel < 0) 
                        heroLevel = 0;
                                        
                    maxHp = cs.getBaseMaxHp();
                    if(maxHp < 0) 
                        maxHp = 0;
                    
                    hp = cs.getHp();
                    if(hp < 0)
                        hp = 0;
                    
                    maxMp = cs.getBaseMaxMp();
                    if(maxMp < 0)
                        maxMp = 0;
                    
                    mp = cs.getMp();
                    if(mp < 0)
                        mp = 0;
                    
                    strength = cs.getBaseStrength();
                    if(strength < 0)
                    	strength = 0;

                    constitution = cs.getBaseConstitution();
                    if(constitution < 0)
                        constitution = 0;

                    agility = cs.getBaseAgility();
                    if(agility < 0)
                        agility = 0;

                    intellect = cs.getBaseIntellect();
                    if(intellect < 0)
                        intellect = 0;

                    bonusAttack = cs.getBaseAttack();
                    if(bonusAttack < 0)
                        bonusAttack = 0;

                    bonusDefense = cs.getBaseDefense();
                    if(bonusDefense < 0)
                        bonusDefense = 0;

                    exp = cs.getExp();
                    if(exp < 0)
                        exp = 0;

                    nextExp = cs.getExpToNextLevel();
                    if(nextExp < 0)
                        nextExp = 0;

                    attackActionId = cs.getAttackActionId();
                    if(attackActionId < 0)
                    	attackActionId = 0;

                    hit = cs.getBaseHit();
                    if(hit < 0)
                    	hit = 0;

                    evasion = cs.getBaseEvasion();
                    if(evasion < 0)
                    	evasion = 0;

                    skillResist = cs.getSkillResist();
                    if(skillResist < 0)
                    	skillResist = 0;
                    
                    critRate = cs.getBaseCritRate();
                    if(critRate < 0)
                    	critRate = 0;

                    maxLevel = cs.getLevelCap();
                    if(maxLevel < 0)
                    	maxLevel = 0;

                    // Team membership is stored as int 1 or 0; loadAll compares it against 1.
                    inTeam = cs.isInTeam() ? 1 : 0;

                    // The order of the writes below is the record format: a true boolean, 21 ints,
                    // the count 5 with five equipment ids, then a skill count and that many
                    // strings. loadAll reads them in exactly this order, so adding a field means
                    // changing both methods.
                    dos.writeBoolean(slotUsed);

                    dos.writeInt(heroId);
                    dos.writeInt(heroLevel);
                    dos.writeInt(maxHp);
                    dos.writeInt(hp);
                    dos.writeInt(maxMp);
                    dos.writeInt(mp);
                    dos.writeInt(strength);
                    dos.writeInt(constitution);
                    dos.writeInt(agility);
                    dos.writeInt(intellect);
                    dos.writeInt(bonusAttack);
                    dos.writeInt(bonusDefense);
                    dos.writeInt(exp);
                    dos.writeInt(nextExp);
                    dos.writeInt(attackActionId);
                    dos.writeInt(hit);
                    dos.writeInt(evasion);
                    dos.writeInt(skillResist);
                    dos.writeInt(critRate);
                    dos.writeInt(maxLevel);
                    dos.writeInt(inTeam);

                    if(cs != null){
                        // Exactly five ids follow the count 5, so getEquipmentIds() must return at
                        // least five entries.
                        int[] skills = cs.getEquipmentIds();
                        dos.writeInt(5);
                        for(int i2 = 0; i2 < 5; i2++)
                            dos.writeInt(skills[i2]);

                        // Skill names are written as modified UTF-8 strings after their count;
                        // each cast needs the skills Vector to hold Strings.
                        int tagCount = cs.getSkills().size();
                        dos.writeInt(tagCount);
                        for(int i2 = 0; i2 < tagCount; i2++)
                            dos.writeUTF((String)cs.getSkills().elementAt(i2));
                    }else{
                        for(int i2 = 0; i2 < 5; i2++)
                            dos.writeUTF("0");
                        dos.writeInt(8);
                        for(int i2 = 0; i2 < 8; i2++)
                            dos.writeUTF("0");
                    }
                }else{
                    // An empty slot still gets its record, so a later hero cannot be read from the
                    // wrong slot number.
                    slotUsed = false;
                    dos.writeBoolean(slotUsed);
                }

                // Written by slot index i, so pool element i - 1 is stored in record i.
                writeRecord(rs, bos.toByteArray(), i);
                dos.close();
                bos.close();
            }
        }catch(Exception e){}

    }

    /**
     * Record 7 layout: gold (clamped to at least 0), the entry count, then two ints per entry.
     */
    private void saveStats(RecordStore rs){
        Inventory inv = RPGMIDlet.instance.inventory;
        int gold = 0;
        Vector items = null;
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            gold = inv.getGold();
            if(gold < 0)
                gold = 0;
            dos.writeInt(gold);

            int numItems = inv.getEntries().size();
            items = inv.getEntries();

            dos.writeInt(numItems);
            for(int i = 0; i < numItems; i++){
                // Each entry is an int[] and only its first two values are saved; any further
                // values are dropped.
                int[] entry = (int[])items.elementAt(i);
                dos.writeInt(entry[0]);
                dos.writeInt(entry[1]);
            }

            writeRecord(rs, bos.toByteArray(), 7);
            dos.close();
            bos.close();
        }catch(Exception e){}
    }

    /* ========== LOADING ========== */

    //  RecordStore needed as parameter for loading
    final void loadAll(RecordStore rs) {
        // Rebuilds the hero pool from records 1–6 and the inventory from record 7, reading fields
        // in the order saveCharacters and saveStats wrote them. It closes the given store after
        // the inventory is read.
        Inventory inv = RPGMIDlet.instance.inventory;
        PlayerState cs;
        int heroId, heroLevel, maxHp, hp, maxMp, mp, strength, constitution, agility, intellect, bonusAttack, bonusDefense, exp, nextExp, attackActionId, hit, evasion, skillResist, critRate, maxLevel, inTeam;
        Vector items;

        try{
            byte[] dataBytes = null;
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;

            //  clear the party before loading the saved characters
            RPGMIDlet.instance.heroPool.heroes.removeAllElements();
            // Both lists are emptied first, so loaded heroes replace the current party rather than
            // joining it; refreshTeam runs only after every hero has been added.
            RPGMIDlet.instance.heroPool.team.removeAllElements();

            for(int i = 1; i < 7; i++){
                dataBytes = rs.getRecord(i);
                bais = new ByteArrayInputStream(dataBytes);
                dis = new DataInputStream(bais);

                cs = new PlayerState();
                Vector tags = new Vector();

                // A false leading boolean marks an empty slot; nothing more is read from that
                // record and no hero is added.
                if(dis.readBoolean()){
                    heroId = dis.readInt();
                    cs.setId(heroId);

	        	    String nickname = null;
	                // Nicknames and image names are not stored in the record; they are chosen by
	                // hero id, and any id outside the three cases leaves the nickname null.
	                switch(cs.getId()) {
	        	        case 1001001:
	        	            nickname = "角色";
	        	            break;
	        	        case 1001002:
	        	            nickname = "战廷云";
	        	            break;
                        case 1001003:
	        	            nickname = "苏芷嫣";
	        	            break;
	                }
                    cs.setNickname(nickname);

                    String[] paths = null;
	                switch(cs.getId()) {
	        	        case 1001001:
                            paths = new String[]{"", "", "", "", "", "", "", "", "", ""};
	        	            break;
	        	        case 1001002:
	        	            paths = new String[]{"character01005.png", "info_1001002.png", "face_1001002.png", "fight02001.png", "fight02004.png", "fight02005.png", "fight02003.png", "fight02006.png", "fight02007.png", "hero_01.png"};
	        	            break;
                        case 1001003:
	        	            paths = new String[]{"character01006.png", "info_1001003.png", "face_1001003.png", "fight03001.png", "fight03004.png", "fight03005.png", "fight03003.png", "fight03006.png", "fight03007.png", "hero_02.png"};
	        	            break;
	                }
                    // The ten names are assigned in array order: portrait, info, face, the battle
                    // images, the three fight images, then the hero image.
                    cs.setPortrait(paths[0]);
                    cs.infoImage = paths[1];
                	cs.faceImage = paths[2];
                	cs.battleImage = paths[3];
                	cs.battleWeakImage = paths[4];
                	cs.battleDownImage = paths[5];
                	cs.fightImage3 = paths[6];
                	cs.fightImage6 = paths[7];
                	cs.fightImage7 = paths[8];
                	cs.heroImage = paths[9];

                    heroLevel = dis.readInt();
                    cs.setLevel(heroLevel);

                    maxHp = dis.readInt();
                    cs.setBaseMaxHp(maxHp);

                    hp = dis.readInt();
                    cs.setHp(hp);

                    maxMp = dis.readInt();
                    cs.setBaseMaxMp(maxMp);

                    mp = dis.readInt();
                    cs.setMp(mp);

                    strength = dis.readInt();
                    cs.setBaseStrength(strength);

                    constitution = dis.readInt();
                    cs.setBaseConstitution(constitution);

                    agility = dis.readInt();
                    cs.setBaseAgility(agility);

                    intellect = dis.readInt();
                    cs.setBaseIntellect(intellect);

                    bonusAttack = dis.readInt();
                    cs.setBaseAttack(bonusAttack);

                    bonusDefense = dis.readInt();
                    cs.setBaseDefense(bonusDefense);

                    exp = dis.readInt();
                    cs.setExp(exp);

                    nextExp = dis.readInt();
                    cs.setExpToNextLevel(nextExp);

                    attackActionId = dis.readInt();
                    cs.setAttackActionId(attackActionId);

                    hit = dis.readInt();
                    cs.setBaseHit(hit);

                    evasion = dis.readInt();
                    cs.setBaseEvasion(evasion);

                    skillResist = dis.readInt();
                    cs.setSkillResist(skillResist);

                    critRate = dis.readInt();
                    cs.setBaseCritRate(critRate);

                    maxLevel = dis.readInt();
                    // The saved cap is applied and then replaced: a saved cap of 30 for id 1001002
                    // loads as 18, and any id other than 1001002 or 1001003 gets 1.
                    cs.setLevelCap(maxLevel);
                    //  the stored value is replaced by a fixed one per character
                    switch(cs.getId()) {
                        case 1001001:
                            maxLevel = 1;
                            break;
                        case 1001002:
                            maxLevel = 18;
                            break;
                        case 1001003:
                            maxLevel = 18;
                            break;
                        default:
                            maxLevel = 1;
                            break;
                    }
                    cs.setLevelCap(maxLevel);

                    inTeam = dis.readInt();
                    // Only the value 1 puts the hero in the team; any other stored value counts as
                    // out.
                    if(inTeam == 1)
                        cs.setInTeam(true);
                    else
                        cs.setInTeam(false);

                    // The stored count drives this loop; saveCharacters writes 5 before the five
                    // ids.
                    int numSkills = dis.readInt();
                    for(int i2 = 0; i2 < numSkills; i2++)
                        cs.setEquipmentId(i2, dis.readInt());

                    int numTags = dis.readInt();
                    for(int i2 = 0; i2 < numTags; i2++)
                        tags.addElement(dis.readUTF());
                    cs.setSkills(tags);

                    // Heroes are appended in record order, so the pool keeps its saved order, with
                    // empty slots dropped.
                    RPGMIDlet.instance.heroPool.heroes.addElement(cs);
                }

                dis.close();
                bais.close();
            }
            //  refresh the party after loading its members
            RPGMIDlet.instance.heroPool.refreshTeam();

            //  load items > inventory
            dataBytes = rs.getRecord(7);
            // Record 7 holds gold first, then the entry count, then two ints per entry.
            bais = new ByteArrayInputStream(dataBytes);
            dis = new DataInputStream(bais);

            items = new Vector();
            //  retrieve inventory
            inv.setGold(dis.readInt());
            int numItems = dis.readInt();

            //  if items exist, set back into vector
            if(numItems > 0)
                for(int i = 0; i < numItems != false; i++)
                    items.addElement(new int[] {dis.readInt(), dis.readInt()});
            // A count of 0 or less leaves an empty Vector, which still replaces the inventory's
            // entries.
            inv.setEntries(items);

            dis.close();
            bais.close();
           
            //  Close record store
            closeStore(rs);

        }catch(Exception e){}
    }

    //  save party and inventory into the upgrade store; always returns false
    final boolean saveUpSlot(boolean placeholder, boolean draw){
        // Only records 1–7 (party and inventory) and the marker in record 8 go into this store; in
        // a fresh store the appends get IDs 1 to 8 in that order.
        RecordStore rs = openStore(upRecordName);

        // The bar is drawn before the null check, so it appears even when the store could not be
        // opened.
        if(draw){
            graphics.drawImage(saveBar, barX, barY, 0);
            canvas.refresh();
        }
            
        try{
            if(rs != null){
                //  save characters & stats - RecordStore needed as parameter
                saveCharacters(rs);
                // Progress here uses fixed segment counts: 70 after the party and 100 after the
                // inventory.
                if(draw) drawProgress(70, barX, barY);

                saveStats(rs);
                if(draw) drawProgress(100, barX, barY);

                //  flag this slot to remember data existence
                writeFlag(rs, 8, placeholder);

                closeStore(rs);
            }
        }catch(Exception ex){
        }

        return false;
    }

    final void saveFlags(AnimationTable table){
        // Opens the save store only if it exists, reads record 9 and rewrites only the flags whose
        // index appears in table.defaultIds, so every other saved flag byte stays as saved.
        RecordStore rs = openSaveStore();

        byte[] flags = null;
        try{
            flags = rs.getRecord(9);
        }catch(Exception ex){
        }

        // With defaultIds {2, 5}, only flags[2] and flags[5] are refreshed, using the same
        // 0x00-for-set encoding as saveAll; each flag index is compared against every id.
        for(int i = 0; i < table.flags.length; i++) {
            for(int i2 = 0; i2 < table.defaultIds.length; i2++) {
                if(i == table.defaultIds[i2]) {
                    if(table.flags[i]) flags[i] = 0x00;
                    else flags[i] = 0x01;
                }
            }
        }

        writeRecord(rs, flags, 9);

        SaveManager.closeStore(rs);
    }

    final boolean copyToInitStore(RecordStore rs, boolean placeholder){
        // All seven records are read into memory and the source store is closed before the init
        // store opens, so only one store is open at a time; the caller's store is closed by this
        // method.
        try{
            byte[] bytes = null;
            Vector records = new Vector();

            for(int i = 1; i <= 7; i++){
                records.addElement(rs.getRecord(i));
            }
            rs.closeRecordStore();

            rs = openStore(initRecordName);

            for(int i = 1; i <= 7; i++){
                bytes = (byte[])records.elementAt(i - 1);
                writeRecord(rs, bytes, i);
            }

            // The marker in record 8 is what hasInitData reads.
            writeFlag(rs, 8, placeholder);

            rs.closeRecordStore();

            return true;
        }catch(RecordStoreNotFoundException e){
        }catch(RecordStoreException ex){
        }

        return false;
    }

    /**
     * Overwrites slot when it already exists and otherwise appends. RMS gives an appended record
     * the store's next ID, so slot and ID match only when slots are written in rising order from
     * the current end; in an empty store, slot 1 sees 0 records and is added as ID 1. Store errors
     * are swallowed, so a failed write returns normally.
     */
    private static void writeRecord(RecordStore rs, byte[] data, int slot) {
        try{
            if(slot > rs.getNumRecords())
                rs.addRecord(data, 0, data.length);
            else
                rs.setRecord(slot, data, 0, data.length);
        }catch (RecordStoreNotOpenException ex) {
        }catch (RecordStoreFullException ex) {
        }catch (RecordStoreException ex) {}
    }

    /* ====== RECORDSTORE MANAGEMENT / GENERAL UTILITY FUNCS ======= */

    final RecordStore openInitStore(){
        // Opens without creating; returns null when the name is not listed or opening fails, and
        // callers close a non-null result with closeStore.
        try{
            RecordStore rs = null;
            if(SaveManager.storeExists(initRecordName))
                rs = RecordStore.openRecordStore(initRecordName, false);
            return rs;

        }catch (RecordStoreFullException ex) {
        }catch (RecordStoreNotFoundException ex) {
        }catch (RecordStoreException ex) {}

        return null;
    }

    /**
     * Same as openInitStore, for the full save store.
     */
    final RecordStore openSaveStore(){
        try{
            RecordStore rs = null;
            if(SaveManager.storeExists(saveRecordName))
                rs = RecordStore.openRecordStore(saveRecordName, false);
            return rs;

        }catch (RecordStoreFullException ex) {
        }catch (RecordStoreNotFoundException ex) {
        }catch (RecordStoreException ex) {}

        return null;
    }

    final RecordStore openUpStore(){
        // Returns null at once when BattleCanvas.checkHash3() is true; otherwise it opens the
        // upgrade store like openSaveStore does.
        if(BattleCanvas.checkHash3()) return null;
        try{
            RecordStore rs = null;
            if(SaveManager.storeExists(upRecordName))
                rs = RecordStore.openRecordStore(upRecordName, false);
            return rs;

        }catch (RecordStoreFullException ex) {
        }catch (RecordStoreNotFoundException ex) {
        }catch (RecordStoreException ex) {}

        return null;
    }

    final RecordStore openSharedUpStore(){
    	try{
        	// Uses the vendor-and-suite form of openRecordStore to open the upgrade store owned by
        	// another MIDlet suite, with AnimationTable.liveFlagKey as the vendor; if that store
        	// is not found it retries with the vendor "Vendor". Such access only works for stores
        	// their owner created with AUTHMODE_ANY.
        	return RecordStore.openRecordStore(upRecordName, AnimationTable.liveFlagKey, AnimationTable.startLevelKey);
        } catch (RecordStoreNotFoundException e) {
            try {
                return RecordStore.openRecordStore(upRecordName, "Vendor", AnimationTable.startLevelKey);
            } catch (RecordStoreNotFoundException e2) {
            } catch (RecordStoreException e3) {}
        } catch (RecordStoreException e) {
        }
        
        return null;
    }

    //  save progress bar drawing function
    private void drawProgress(int prog, int barX, int barY){
        // Paints prog sprite copies one pixel apart, starting at barX + 7: prog 4 paints frames 0,
        // 1, 1, 2 at offsets 7 to 10. Each call starts again from the left edge, so a larger prog
        // extends the bar drawn earlier.
        for(int i = 0; i < prog; i++){
        	if(i == 0) barSprite.setFrame(0);
        	else if(i == prog -1 ) barSprite.setFrame(2);
        	else barSprite.setFrame(1);
            barSprite.setPosition(barX + 7 + i, barY + 15);
            barSprite.paint(graphics);
        }

    	canvas.refresh();
    }
    
    //  open a recordstore, creating it if it does not exist
    private static RecordStore openStore(String name){
        // RMS store names are limited to 32 characters, so a longer name returns null instead of
        // reaching openRecordStore.
        if(name.length() > 32) return null;
        RecordStore rs = null;
        try{
            // AUTHMODE_ANY with writable false lets other suites open the store for reading but
            // not writing.
            rs = RecordStore.openRecordStore(name, true, RecordStore.AUTHMODE_ANY, false);
            return rs;
        }catch (RecordStoreFullException ex) {
        }catch (RecordStoreNotFoundException ex) {
        }catch (RecordStoreException ex) {}

        return null;
    }

    //  close a recordstore if there is one
    public static void closeStore(RecordStore rs){
        // Null is ignored and close errors are swallowed, so any result of the open methods can be
        // passed here.
        if(rs != null){
            try {
                rs.closeRecordStore();
            }catch (RecordStoreNotOpenException ex) {
            }catch (RecordStoreException ex) {}
        }
    }

    //  check if a name of recordstore exists
    private static boolean storeExists(String name){
        // listRecordStores returns null when this suite owns no stores, which counts as not found;
        // names are matched exactly and case-sensitively.
        String[] names = RecordStore.listRecordStores();
        if(names != null){
            for(int i = 0; i < names.length; i++){
                if(names[i].equals(name))
                    return true;
            }
        }
        return false;
    }
    
    final boolean isUpgradeAvailable() {
        boolean result = false;
        // True only when the shared upgrade store opens, has at least 8 records and its record-8
        // marker reads false.
        RecordStore rs = openSharedUpStore();
        if(rs != null){
            try{
            	int numSlots = rs.getNumRecords();
                if(numSlots >= 8){
					if(!readFlag(rs, 8))
						result = true;
                }
            }catch(RecordStoreNotOpenException ex){
            }

            SaveManager.closeStore(rs);
        }
        
    	return result;
    }

    final boolean hasInitData(boolean requireData) {
        boolean data = false;
    	// With requireData false, having 8 records is enough; a marker that cannot be read counts
    	// as false, so with requireData true it still reports data.
    	RecordStore rs = openInitStore();
        if(rs != null){
            try{
            	//  checks if slots exist
                int numSlots = rs.getNumRecords();
                if(numSlots >= 8){
                    //  when asked, the flag in record 8 must be false
                	if(requireData){
                        if(!readFlag(rs, 8))
                            data = true;
                	}else
                    	data = true;
                }
            }catch(RecordStoreNotOpenException ex){
            }

            SaveManager.closeStore(rs);
        }
        
    	return data;
    }
    
    final boolean hasSaveSlot(boolean requireData) {
        // Returns false at once when BattleCanvas.checkHash17() is true, before any store is
        // opened.
        if(BattleCanvas.checkHash17()) return false;
        boolean data = false;
        RecordStore rs = openSaveStore();
        if(rs != null){
            //  check the flag in the last record
            try{
                int numSlots = rs.getNumRecords();
                // The store must reach the marker index; with stateRecordCount 20 it needs at
                // least 28 records.
                if(numSlots >= (7 + AnimationTable.stateRecordCount + 1)){
                    if(requireData){
                        if(!readFlag(rs, 7 + AnimationTable.stateRecordCount + 1))
                            data = true;
                    }else
                        data = true;
                }
            }catch(RecordStoreNotOpenException ex){
            }

            SaveManager.closeStore(rs);
        }
        return data;
    }

    final boolean hasUpSlot(boolean requireData) {
        // Same early return as hasSaveSlot. Any exception, not only a closed store, leaves the
        // result false.
        if(BattleCanvas.checkHash17()) return false;
        boolean ret = false;
        RecordStore rs = openUpStore();
        if(rs != null){
            try{
                int numSlots = rs.getNumRecords();
                if(numSlots >= 8){
                    if(requireData){
                        if(!readFlag(rs, 8))
                            ret = true;
                    }else
                        ret = true;
                }
            }catch(Exception ex){
            }

            SaveManager.closeStore(rs);
        }
    	return ret;
    }

    private static boolean readFlag(RecordStore rs, int slot) {
        try {
            // Decodes the record's first byte as a boolean, nonzero meaning true; a missing record
            // or a closed store yields false, the same as a stored false.
            byte[] data = rs.getRecord(slot);
            ByteArrayInputStream bs = new ByteArrayInputStream(data);
            DataInputStream ds = new DataInputStream(bs);
            return ds.readBoolean();
        }catch (RecordStoreNotOpenException ex) {
        }catch (InvalidRecordIDException ex) {
        }catch (RecordStoreException ex) {
        }catch (IOException ex) {}

        return false;
    }

}
