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

public final class SaveManager {

    private String initRecordName = "initrms";
    private String saveRecordName = "myRPG";
    private String upRecordName = "uprms";

    private Graphics graphics;
    private GameScreen gameView;
    
    private Image saveBar, saveBarOk;
    private int barX, barY;
    private Sprite barSprite;

    private boolean slotUsed = false;
    
    SaveManager(){}

    SaveManager(GameScreen screen, Graphics argGraphics) {
    	graphics = argGraphics;
        gameView = screen;
        try {
            saveBar = Image.createImage("/images/info/savebar.png");
            saveBarOk = Image.createImage("/images/info/savebar_ok.png");
            Image bar = Image.createImage("/images/info/bar_orange.png");
    		barSprite = new Sprite(bar, bar.getWidth() / 3, bar.getHeight());
        } catch (IOException ex) {
        }
        
        barX = (gameView.getWidth() - saveBar.getWidth()) / 2;
        barY = (gameView.getHeight() - saveBar.getHeight()) / 2;
    }

    /* ========== SAVING ========== */

    final void saveAll(AnimationTable table, byte[] data, boolean hasData, boolean draw) {
    	try{
	        RecordStore rs = openStore(saveRecordName);

            //  save characters & stats - RecordStore needed as parameter
            saveCharacters(rs);
            saveStats(rs);

            if(draw) {
	            graphics.drawImage(saveBar, barX, barY, 0);
	    		gameView.refresh();
            }

            try{
	            //  write saved game data to slot 8
	            if(rs != null){
	                if(draw) drawProgress(100/AnimationTable.stateRecordCount, barX, barY);

	                writeRecord(rs, data, 8);

	                //  write flags to slot 9: 0 for set flags, 1 for cleared ones
	                byte[] flags = new byte[table.flags.length];
	                if(draw) drawProgress(200/AnimationTable.stateRecordCount, barX, barY);
	                for(int i=0; i<table.flags.length; i++) {
	                    if(table.flags[i]) flags[i] = 0x00;
	                    else flags[i] = 0x01;
	                }
	                writeRecord(rs, flags, 9);

	                byte[] objNumbers = new byte[4 * table.variables.length];
	                if(draw) drawProgress(300/AnimationTable.stateRecordCount, barX, barY);
	                for(int i = 0; i < table.variables.length; i++) {
	                    objNumbers[0 + i * 4] = (byte)(0xFF & (table.variables[i] >> 24));
	                    objNumbers[1 + i * 4] = (byte)(0xFF & (table.variables[i] >> 16));
	                    objNumbers[2 + i * 4] = (byte)(0xFF & (table.variables[i] >>  8));
	                    objNumbers[3 + i * 4] = (byte)(0xFF & (table.variables[i]));
	                }
	                writeRecord(rs, objNumbers, 10);

	                //  save each non-null slot array from record 11 on
	                int fil = 0;
	                for(int i=0; i<table.order.length; i++){
	                    int[] slot = table.getActorStates(table.order[i]);
	                    if(draw) drawProgress(100*(i+4)/AnimationTable.stateRecordCount, barX, barY);
	                    if(slot != null){
	                        byte[] bittable = new byte[4 * slot.length];

	                        for(int i2 = 0; i2 < slot.length; i2++) {
	                            bittable[0 + i2 * 4] = (byte)(0xFF & (slot[i2] >> 24));
	                            bittable[1 + i2 * 4] = (byte)(0xFF & (slot[i2] >> 16));
	                            bittable[2 + i2 * 4] = (byte)(0xFF & (slot[i2] >>  8));
	                            bittable[3 + i2 * 4] = (byte)(0xFF & (slot[i2]));
	                        }

	                        writeRecord(rs, bittable, 11 + fil);

	                        fil++;
	                    }
	                }
	            }
                Thread.sleep(500);
            }catch(InterruptedException t){}

            //  flag to this last slot for saved data existence tracking
            writeFlag(rs, 7 + AnimationTable.stateRecordCount + 1, hasData);
            
            if(draw) {
	            graphics.drawImage(saveBarOk, barX, barY, 0);
	    		gameView.refresh();
            
	    		while (GameScreen.keyToFlags() == 0) {}
            }

			SaveManager.closeStore(rs);

    	}catch(Exception e){
            if(draw) {
                graphics.setColor(255, 255, 255);
                graphics.drawString(GameStrings.memoryFullMessage()[0], barX, barY, 0);
                gameView.refresh();
                while (GameScreen.keyToFlags() == 0) {}
            }
        }
    }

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

    private void saveCharacters(RecordStore rs){
        PlayerState cs = null;
        Vector vec = RPGMIDlet.instance.heroPool.heroes;
        int level = 0;
        int bonusResist = 0;
        int bonusDamage = 0;
        int bonusHp = 0;
        int bonusSpeed = 0;
        int bonusEvasion = 0;
        int bonusMp = 0;
        int bonusAgility = 0;
        int bonusLuck = 0;
        int bonusIntellect = 0;
        int bonusAttack = 0;
        int bonusDefense = 0;
        int bonusBlock = 0;
        int bonusCrit = 0;
        int bonusMagic = 0;
        int bonusVitality = 0;
        int bonusSpirit = 0;
        int bonusDodge = 0;
        int bonusAccuracy = 0;
        int bonusCharm = 0;
        int dead = 0;
        try{
            for(int i = 1; i < 7; i++){
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                if(i - 1 < vec.size())
                    cs = (PlayerState)vec.elementAt(i - 1);
                else
                    cs = null;

                if(cs != null){
                    slotUsed = true;

                    level = cs.getId();
                    if(level < 0)
                        level = 0;

                    bonusResist = cs.getLevel();
                    if(bonusResist < 0) 
                        bonusResist = 0;
                                        
                    bonusDamage = cs.getBaseMaxHp();
                    if(bonusDamage < 0) 
                        bonusDamage = 0;
                    
                    bonusHp = cs.getHp();
                    if(bonusHp < 0)
                        bonusHp = 0;
                    
                    bonusSpeed = cs.getBaseMaxMp();
                    if(bonusSpeed < 0)
                        bonusSpeed = 0;
                    
                    bonusEvasion = cs.getMp();
                    if(bonusEvasion < 0)
                        bonusEvasion = 0;
                    
                    bonusMp = cs.getBaseStrength();
                    if(bonusMp < 0)
                    	bonusMp = 0;

                    bonusAgility = cs.getBaseConstitution();
                    if(bonusAgility < 0)
                        bonusAgility = 0;

                    bonusLuck = cs.getBaseAgility();
                    if(bonusLuck < 0)
                        bonusLuck = 0;

                    bonusIntellect = cs.getBaseIntellect();
                    if(bonusIntellect < 0)
                        bonusIntellect = 0;

                    bonusAttack = cs.getBaseAttack();
                    if(bonusAttack < 0)
                        bonusAttack = 0;

                    bonusDefense = cs.getBaseDefense();
                    if(bonusDefense < 0)
                        bonusDefense = 0;

                    bonusBlock = cs.getExp();
                    if(bonusBlock < 0)
                        bonusBlock = 0;

                    bonusCrit = cs.getExpToNextLevel();
                    if(bonusCrit < 0)
                        bonusCrit = 0;

                    bonusMagic = cs.getAttackActionId();
                    if(bonusMagic < 0)
                    	bonusMagic = 0;

                    bonusVitality = cs.getBaseHit();
                    if(bonusVitality < 0)
                    	bonusVitality = 0;

                    bonusSpirit = cs.getBaseEvasion();
                    if(bonusSpirit < 0)
                    	bonusSpirit = 0;

                    bonusDodge = cs.getSkillResist();
                    if(bonusDodge < 0)
                    	bonusDodge = 0;
                    
                    bonusAccuracy = cs.getBaseCritRate();
                    if(bonusAccuracy < 0)
                    	bonusAccuracy = 0;

                    bonusCharm = cs.getLevelCap();
                    if(bonusCharm < 0)
                    	bonusCharm = 0;

                    dead = cs.isInTeam() ? 1 : 0;

                    dos.writeBoolean(slotUsed);

                    dos.writeInt(level);
                    dos.writeInt(bonusResist);
                    dos.writeInt(bonusDamage);
                    dos.writeInt(bonusHp);
                    dos.writeInt(bonusSpeed);
                    dos.writeInt(bonusEvasion);
                    dos.writeInt(bonusMp);
                    dos.writeInt(bonusAgility);
                    dos.writeInt(bonusLuck);
                    dos.writeInt(bonusIntellect);
                    dos.writeInt(bonusAttack);
                    dos.writeInt(bonusDefense);
                    dos.writeInt(bonusBlock);
                    dos.writeInt(bonusCrit);
                    dos.writeInt(bonusMagic);
                    dos.writeInt(bonusVitality);
                    dos.writeInt(bonusSpirit);
                    dos.writeInt(bonusDodge);
                    dos.writeInt(bonusAccuracy);
                    dos.writeInt(bonusCharm);
                    dos.writeInt(dead);

                    if(cs != null){
                        int[] skills = cs.getEquipmentIds();
                        dos.writeInt(5);
                        for(int i2 = 0; i2 < 5; i2++)
                            dos.writeInt(skills[i2]);

                        int tn = cs.getSkills().size();
                        dos.writeInt(tn);
                        for(int i2 = 0; i2 < tn; i2++)
                            dos.writeUTF((String)cs.getSkills().elementAt(i2));
                    }else{
                        for(int i2 = 0; i2 < 5; i2++)
                            dos.writeUTF("0");
                        dos.writeInt(8);
                        for(int i2 = 0; i2 < 8; i2++)
                            dos.writeUTF("0");
                    }
                }else{
                    slotUsed = false;
                    dos.writeBoolean(slotUsed);
                }

                writeRecord(rs, bos.toByteArray(), i);
                dos.close();
                bos.close();
            }
        }catch(Exception e){}

    }

    private void saveStats(RecordStore rs){
        Inventory inv = RPGMIDlet.instance.inventory;
        int energy = 0;
        Vector items = null;
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            energy = inv.getGold();
            if(energy < 0)
                energy = 0;
            dos.writeInt(energy);

            int numItems = inv.getEntries().size();
            items = inv.getEntries();

            dos.writeInt(numItems);
            for(int i = 0; i < numItems; i++){
                int[] slots = (int[])items.elementAt(i);
                dos.writeInt(slots[0]);
                dos.writeInt(slots[1]);
            }

            writeRecord(rs, bos.toByteArray(), 7);
            dos.close();
            bos.close();
        }catch(Exception e){}
    }

    /* ========== LOADING ========== */

    //  RecordStore needed as parameter for loading
    final void loadAll(RecordStore rs) {
        Inventory inv = RPGMIDlet.instance.inventory;
        PlayerState cs;
        int level, bonusResist, bonusDamage, bonusHp, bonusSpeed, bonusEvasion, bonusMp, bonusAgility, bonusLuck, bonusIntellect, bonusAttack, bonusDefense, bonusBlock, bonusCrit, bonusMagic, bonusVitality, bonusSpirit, bonusDodge, bonusAccuracy, bonusCharm, dead;
        Vector items;

        try{
            byte[] dataBytes = null;
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;

            //  clear the party before loading the saved characters
            RPGMIDlet.instance.heroPool.heroes.removeAllElements();
            RPGMIDlet.instance.heroPool.team.removeAllElements();

            for(int i = 1; i < 7; i++){
                dataBytes = rs.getRecord(i);
                bais = new ByteArrayInputStream(dataBytes);
                dis = new DataInputStream(bais);

                cs = new PlayerState();
                Vector tags = new Vector();

                if(dis.readBoolean()){
                    level = dis.readInt();
                    cs.setId(level);

	        	    String s = null;
	                switch(cs.getId()) {
	        	        case 1001001:
	        	            s = "角色";
	        	            break;
	        	        case 1001002:
	        	            s = "战廷云";
	        	            break;
                        case 1001003:
	        	            s = "苏芷嫣";
	        	            break;
	                }
                    cs.setNickname(s);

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

                    bonusResist = dis.readInt();
                    cs.setLevel(bonusResist);

                    bonusDamage = dis.readInt();
                    cs.setBaseMaxHp(bonusDamage);

                    bonusHp = dis.readInt();
                    cs.setHp(bonusHp);

                    bonusSpeed = dis.readInt();
                    cs.setBaseMaxMp(bonusSpeed);

                    bonusEvasion = dis.readInt();
                    cs.setMp(bonusEvasion);

                    bonusMp = dis.readInt();
                    cs.setBaseStrength(bonusMp);

                    bonusAgility = dis.readInt();
                    cs.setBaseConstitution(bonusAgility);

                    bonusLuck = dis.readInt();
                    cs.setBaseAgility(bonusLuck);

                    bonusIntellect = dis.readInt();
                    cs.setBaseIntellect(bonusIntellect);

                    bonusAttack = dis.readInt();
                    cs.setBaseAttack(bonusAttack);

                    bonusDefense = dis.readInt();
                    cs.setBaseDefense(bonusDefense);

                    bonusBlock = dis.readInt();
                    cs.setExp(bonusBlock);

                    bonusCrit = dis.readInt();
                    cs.setExpToNextLevel(bonusCrit);

                    bonusMagic = dis.readInt();
                    cs.setAttackActionId(bonusMagic);

                    bonusVitality = dis.readInt();
                    cs.setBaseHit(bonusVitality);

                    bonusSpirit = dis.readInt();
                    cs.setBaseEvasion(bonusSpirit);

                    bonusDodge = dis.readInt();
                    cs.setSkillResist(bonusDodge);

                    bonusAccuracy = dis.readInt();
                    cs.setBaseCritRate(bonusAccuracy);

                    bonusCharm = dis.readInt();
                    cs.setLevelCap(bonusCharm);
                    //  the stored value is replaced by a fixed one per character
                    switch(cs.getId()) {
                        case 1001001:
                            bonusCharm = 1;
                            break;
                        case 1001002:
                            bonusCharm = 18;
                            break;
                        case 1001003:
                            bonusCharm = 18;
                            break;
                        default:
                            bonusCharm = 1;
                            break;
                    }
                    cs.setLevelCap(bonusCharm);

                    dead = dis.readInt();
                    if(dead == 1)
                        cs.setInTeam(true);
                    else
                        cs.setInTeam(false);

                    int numSkills = dis.readInt();
                    for(int i2 = 0; i2 < numSkills; i2++)
                        cs.setEquipmentId(i2, dis.readInt());

                    int numTags = dis.readInt();
                    for(int i2 = 0; i2 < numTags; i2++)
                        tags.addElement(dis.readUTF());
                    cs.setSkills(tags);

                    RPGMIDlet.instance.heroPool.heroes.addElement(cs);
                }

                dis.close();
                bais.close();
            }
            //  refresh the party after loading its members
            RPGMIDlet.instance.heroPool.refreshTeam();

            //  load items > inventory
            dataBytes = rs.getRecord(7);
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
            inv.setEntries(items);

            dis.close();
            bais.close();
           
            //  Close record store
            closeStore(rs);

        }catch(Exception e){}
    }

    //  save party and inventory into the upgrade store; always returns false
    final boolean saveSlot(boolean hasData, boolean draw){
        RecordStore rs = openStore(upRecordName);

        if(draw){
            graphics.drawImage(saveBar, barX, barY, 0);
            gameView.refresh();
        }
            
        try{
            if(rs != null){
                //  save characters & stats - RecordStore needed as parameter
                saveCharacters(rs);
                if(draw) drawProgress(70, barX, barY);

                saveStats(rs);
                if(draw) drawProgress(100, barX, barY);

                //  flag this slot to remember data existence
                writeFlag(rs, 8, hasData);

                closeStore(rs);
            }
        }catch(Exception ex){
        }

        return false;
    }

    final void saveFlags(AnimationTable table){
        RecordStore rs = openSaveStore();

        byte[] flags = null;
        try{
            flags = rs.getRecord(9);
        }catch(Exception ex){
        }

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

    final boolean copyToInitStore(RecordStore rs, boolean toSlot8){
        try{
            byte[] bytes = null;
            Vector array = new Vector();

            for(int i = 1; i <= 7; i++){
                array.addElement(rs.getRecord(i));
            }
            rs.closeRecordStore();

            rs = openStore(initRecordName);

            for(int i = 1; i <= 7; i++){
                bytes = (byte[])array.elementAt(i - 1);
                writeRecord(rs, bytes, i);
            }

            writeFlag(rs, 8, toSlot8);

            rs.closeRecordStore();

            return true;
        }catch(RecordStoreNotFoundException e){
        }catch(RecordStoreException ex){
        }

        return false;
    }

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

    final RecordStore openUpStoreForWrite(){
    	try{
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
        for(int i = 0; i < prog; i++){
        	if(i == 0) barSprite.setFrame(0);
        	else if(i == prog -1 ) barSprite.setFrame(2);
        	else barSprite.setFrame(1);
            barSprite.setPosition(barX + 7 + i, barY + 15);
            barSprite.paint(graphics);
        }

    	gameView.refresh();
    }
    
    //  open a recordstore, creating it if it does not exist
    private static RecordStore openStore(String name){
        if(name.length() > 32) return null;
        RecordStore rs = null;
        try{
            rs = RecordStore.openRecordStore(name, true, RecordStore.AUTHMODE_ANY, false);
            return rs;
        }catch (RecordStoreFullException ex) {
        }catch (RecordStoreNotFoundException ex) {
        }catch (RecordStoreException ex) {}

        return null;
    }

    //  close a recordstore if there is one
    public static void closeStore(RecordStore rs){
        if(rs != null){
            try {
                rs.closeRecordStore();
            }catch (RecordStoreNotOpenException ex) {
            }catch (RecordStoreException ex) {}
        }
    }

    //  check if a name of recordstore exists
    private static boolean storeExists(String name){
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
        RecordStore rs = openUpStoreForWrite();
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

    final boolean hasInitData(boolean isAvailable) {
        boolean data = false;
    	RecordStore rs = openInitStore();
        if(rs != null){
            try{
            	//  checks if slots exist
                int numSlots = rs.getNumRecords();
                if(numSlots >= 8){
                    //  when asked, the flag in record 8 must be false
                	if(isAvailable){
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
    
    final boolean hasSaveSlot(boolean hasData) {
        if(BattleCanvas.checkHash17()) return false;
        boolean data = false;
        RecordStore rs = openSaveStore();
        if(rs != null){
            //  check the flag in the last record
            try{
                int numSlots = rs.getNumRecords();
                if(numSlots >= (7 + AnimationTable.stateRecordCount + 1)){
                    if(hasData){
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

    final boolean hasUpSlot(boolean hasData) {
        if(BattleCanvas.checkHash17()) return false;
        boolean ret = false;
        RecordStore rs = openUpStore();
        if(rs != null){
            try{
                int numSlots = rs.getNumRecords();
                if(numSlots >= 8){
                    if(hasData){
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
