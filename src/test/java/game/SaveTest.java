/*
 * Checks saving and loading through the real menus: a save from the system menu brought back by
 * Continue, the ending's prompt over the clear record, and reading that record into a new game.
 * GameHarness feeds the keys, and at and top follow progress by scanning thread stacks. The tests
 * run in name order on one shared game, and each later test starts a new game only when the one
 * before left the player on the title.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import current.Inventory;
import current.PlayerState;
import current.RPGMIDlet;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.Iterator;
import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order runs continue, ending, then inheriting; the later two depend on the game or title
 * state the earlier ones leave.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    /** Saves from the system menu, leaves to the title, and Continue brings the same game back */
    @Test
    public void continueRestoresWhatTheMenuSaved() throws Exception {
        GameHarness.newGame();
        GameView view = GameView.instance;
        // Level, exp, equipment, skill, gold, an item, a flag, a variable and an actor state are
        // each given a value that Continue is checked against.
        PlayerState hero = (PlayerState) RPGMIDlet.instance.heroPool.heroes.elementAt(0);
        hero.setLevel(5);
        hero.setExp(321);
        hero.setEquipmentId(0, 1201001);
        hero.getSkills().addElement("1406009");
        Inventory inv = RPGMIDlet.instance.inventory;
        inv.setGold(1234);
        inv.addItem(2, 3);
        view.table.flags[5] = true;
        view.table.variables[1] = 42;
        view.table.getActorStates(1)[3] = 7;
        GameHarness.teleport(5, 8, 9);
        view.hero.setFrame(10);                       // a step to the right
        // The map's music at save time, compared after loading.
        String music = MapData.currentSound;

        // Key 512 opens the system menu, which is up once LayoutView.run is on a stack.
        GameHarness.tap(512);
        GameHarness.await(() -> at("layout.LayoutView.run"), 5000);
        for (int i = 0; i < 5; i++) {
            GameHarness.tap(64);                      // down to "save"
        }
        GameHarness.tap(256);
        // The save has run when saveAll is on a stack and some thread's innermost frame is saveAll
        // or keyToFlags, waiting for a key.
        GameHarness.await(() -> top("game.SaveManager.saveAll", "game.GameScreen.keyToFlags") && at("game.SaveManager.saveAll"), 10000);
        GameHarness.tap(256);                         // past the "saved" bar
        GameHarness.tap(2048);                        // close the menu
        leaveToTitle();

        TitleScreen title = RPGMIDlet.instance.canvas;
        // Key 64 moves the title cursor until selectedIndex, read by reflection, is 1.
        GameHarness.tapUntil(64, () -> ((Integer) GameHarness.field(title, "selectedIndex")).intValue() == 1);
        GameHarness.tap(256);                         // Continue
        // Loading is done once a GameView exists and mainLoop runs; the instance is read again
        // because Continue makes a new one.
        GameHarness.await(() -> GameView.instance != null && at("game.GameView.mainLoop"), 10000);
        view = GameView.instance;
        assertEquals(46, view.map.stage);
        assertEquals(5, view.hero.col);
        assertEquals(8, view.hero.row);
        assertEquals(10, view.table.heroFrame);           // the facing read back (map 46 then dresses the hero anew)
        assertEquals(music, MapData.currentSound);
        assertTrue(view.table.flags[0] && view.table.flags[5]);
        assertEquals(42, view.table.variables[1]);
        assertEquals(7, view.table.getActorStates(1)[3]);
        assertEquals(2, RPGMIDlet.instance.heroPool.heroes.size());
        // The hero pool is rebuilt by loading, so the hero is looked up again by id.
        hero = RPGMIDlet.instance.heroPool.findHero(hero.getId());
        assertEquals(5, hero.getLevel());
        assertEquals(321, hero.getExp());
        assertEquals(1201001, hero.getEquipmentIds()[0]);
        assertTrue(hero.getSkills().contains("1406009"));
        inv = RPGMIDlet.instance.inventory;
        assertEquals(1234, inv.getGold());
        // The item added last is the last entry, with its count of 3.
        assertEquals(3, ((int[]) inv.getEntries().lastElement())[1]);
    }

    /** With a clear record on the phone, the ending asks first; "no" keeps the old one */
    @Test
    public void endingKeepsTheOldClearRecordOnNo() throws Exception {
        if (GameView.instance == null) {
            GameHarness.newGame();
        }
        // The clear record is written with 777 gold, then the live gold is set to 999, so any
        // later write of the record would show 999.
        RPGMIDlet.instance.inventory.setGold(777);
        new SaveManager().saveUpSlot(false, false);
        RPGMIDlet.instance.inventory.setGold(999);

        GameHarness.teleport(7, 4, 3);                // below the elder: "go outside" is the first choice
        GameHarness.tap(256);
        // The option menu is up when runOptionMenu is on a stack and some thread sleeps in its
        // innermost frame.
        GameHarness.await(() -> at("game.EventCommand.runOptionMenu") && top("java.lang.Thread.sleep"), 5000);
        GameHarness.tap(256);
        // Map 1 is ready when mainLoop runs and TriggerEvent.onResult has left every stack.
        GameHarness.await(() -> GameView.instance.map != null && GameView.instance.map.stage == 1 && at("game.GameView.mainLoop") && !at("game.TriggerEvent.onResult"), 10000);
        GameHarness.teleport(10, 16, 0);              // above the sage: "end the journey" is the second choice
        GameHarness.tapUntil(256, () -> at("game.EventCommand.runOptionMenu"));
        // Key 64 then fire picks the second choice.
        GameHarness.tap(64);
        GameHarness.tap(256);
        GameHarness.await(() -> at("game.EventCommand.showTextPage"), 5000);
        GameHarness.tap(256);                         // the ending's texts
        GameHarness.await(() -> top("game.EventCommand.playEnding", "game.GameScreen.keyToFlags") && !at("game.EventCommand.showTextPage"), 5000);
        GameHarness.tap(256);                         // the overwrite prompt
        // The overwrite prompt is waiting when playEnding is on a stack and a thread sleeps.
        GameHarness.await(() -> at("game.EventCommand.playEnding") && top("java.lang.Thread.sleep"), 5000);
        GameHarness.tap(256);                         // "no" is chosen first
        GameHarness.await(() -> at("game.EventCommand.showTextPage"), 5000);
        // The record still holds 777 and hasUpSlot(true) finds it, so nothing was overwritten.
        assertEquals(777, upStoreGold());
        assertTrue(new SaveManager().hasUpSlot(true));
        GameHarness.tap(256);                         // kept
        GameHarness.tap(256);                         // warning
        GameHarness.await(() -> at("game.EventCommand.playEnding") && !at("game.EventCommand.showTextPage"), 5000);
        GameHarness.tap(2048);                        // leave the download list
        GameHarness.tap(64);                          // stop the credits
        GameHarness.await(() -> !at("game.EventCommand.playEnding"), 5000);
        // Checked again once playEnding has left every stack after the credits stop.
        assertEquals(777, upStoreGold());
        GameHarness.await(() -> at("game.EventCommand.showCenteredNotice"), 5000);
        GameHarness.tap(256);                         // "press any key": back to the title
        GameHarness.await(() -> GameView.instance == null, 10000);
    }

    /** New game, "inherit": the clear record is read into the new game */
    @Test
    public void inheritingReadsTheClearRecord() throws Exception {
        if (GameView.instance == null) {
            GameHarness.newGame();
        }
        // Gold 555 and level 9 go into a new clear record, so the new game must read these values.
        RPGMIDlet.instance.inventory.setGold(555);
        ((PlayerState) RPGMIDlet.instance.heroPool.heroes.elementAt(0)).setLevel(9);
        new SaveManager().saveUpSlot(false, false);
        leaveToTitle();
        TitleScreen title = RPGMIDlet.instance.canvas;
        // Key 2 moves the title cursor to index 0, and firing until confirmActive opens the
        // inherit question.
        GameHarness.tapUntil(2, () -> ((Integer) GameHarness.field(title, "selectedIndex")).intValue() == 0);
        GameHarness.tapUntil(256, () -> TitleScreen.confirmActive);
        GameHarness.tap(4);                           // yes, inherit
        GameHarness.tap(256);
        // A message from TitleScreen.showMessage follows the yes, and firing past it reads the
        // record.
        GameHarness.await(() -> at("game.TitleScreen.showMessage"), 5000);
        GameHarness.tap(256);                         // read
        GameHarness.await(() -> GameView.instance != null, 5000);
        assertEquals(555, RPGMIDlet.instance.inventory.getGold());
        assertEquals(9, ((PlayerState) RPGMIDlet.instance.heroPool.heroes.elementAt(0)).getLevel());
    }

    /** The system menu's last entry, "yes": back on the title */
    private static void leaveToTitle() throws Exception {
        // Opens the system menu and waits for LayoutView.run before moving the cursor.
        GameHarness.tap(512);
        GameHarness.await(() -> at("layout.LayoutView.run"), 5000);
        GameHarness.tap(2);                           // up, round to "leave the game"
        GameHarness.tap(256);
        // The confirm question from showMenu is up when a thread idles in Thread.sleep.
        GameHarness.await(() -> at("game.GameView.showMenu") && top("java.lang.Thread.sleep"), 5000);
        GameHarness.tap(4);                           // yes
        GameHarness.tap(256);
        // The title is back once GameView.instance is cleared and no TitleScreen.loadGame is
        // running, waiting up to 15 s.
        GameHarness.await(() -> GameView.instance == null && !at("game.TitleScreen.loadGame"), 15000);
    }

    private static int upStoreGold() throws Exception {
        // Reads the first int of record 7 in uprms, the value the tests compare with the gold they
        // saved; the store is closed even if reading fails.
        RecordStore rs = RecordStore.openRecordStore("uprms", false);
        try {
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(7))).readInt();
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Whether the game's thread is in the method given (class.method) */
    private static boolean at(String method) {
        // Searches every frame of every thread, so a match on any thread makes it true.
        for (Iterator it = Thread.getAllStackTraces().values().iterator(); it.hasNext();) {
            StackTraceElement[] st = (StackTraceElement[]) it.next();
            for (int i = 0; i < st.length; i++) {
                if (method.equals(st[i].getClassName() + "." + st[i].getMethodName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a thread is waiting right in one of these methods (the innermost frame) */
    private static boolean top(String... methods) {
        for (Iterator it = Thread.getAllStackTraces().values().iterator(); it.hasNext();) {
            StackTraceElement[] st = (StackTraceElement[]) it.next();
            // Only frame 0, the innermost, is compared; the length check skips threads that report
            // an empty stack.
            for (int i = 0; st.length > 0 && i < methods.length; i++) {
                if (methods[i].equals(st[0].getClassName() + "." + st[0].getMethodName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
