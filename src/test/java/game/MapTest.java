/*
 * Plays the map engine through GameView on one live game started by newGame: walking, talking,
 * event commands, map changes, random battles and box pulling. Most tests rewrite the command list
 * of the elder, the first actor on map 46, with each EventCommand built by command from the bytes
 * a map file holds. They then talk to him until a flag or value shows the list ran. All tests
 * share the game, so those that leave map 46 return through talkToElderOnMap46Again, and the
 * dispatch test runs a second list to undo its changes.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import battle.BattleCanvas;
import current.PlayerState;
import current.RPGMIDlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

public class MapTest {

    /**
     * The elder's commands as the map loaded them, kept before any test replaces them so the
     * talking test can put them back.
     */
    private static Vector elderCommands;

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.newGame();
        elderCommands = elderPage().commands;
    }

    /** An event command as the map files hold it: its type, then its fields */
    private static EventCommand command(Object... fields) throws Exception {
        // Fields are written in order: a Boolean as one byte, an Integer as four, anything else
        // cast to String and written as UTF; EventCommand reads the same stream back, its first
        // int being the type.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object f : fields) {
            if (f instanceof Boolean) out.writeBoolean((Boolean) f);
            else if (f instanceof Integer) out.writeInt((Integer) f);
            else out.writeUTF((String) f);
        }
        return new EventCommand(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    private static Vector list(EventCommand... commands) {
        Vector v = new Vector();
        for (EventCommand c : commands) v.addElement(c);
        return v;
    }

    private static TriggerEvent elderPage() {
        // The elder is the first group on the current map and his page its first listener, so this
        // holds only while map 46 is loaded.
        return (TriggerEvent) ((ResourceReader) GameView.instance.map.groups.elementAt(0)).listeners.elementAt(0);
    }

    /** Gives the elder on map 46 these commands and talks to him */
    private static void talkToElder(Vector commands, GameHarness.Condition done) throws Exception {
        // Column 7, row 4 is the cell for talking to the elder; key 256 is pressed until done
        // holds, so done must turn true only once the list has run.
        elderPage().commands = commands;
        GameHarness.teleport(7, 4, 3);
        GameHarness.tapUntil(256, done);
    }

    private static void hold(int key, int ms) {
        // The key stays down for ms milliseconds so the hero keeps walking; the 200 ms after
        // release let the game see the key up before the next step.
        GameScreen.pressedKey = key;
        TitleScreen.pause(ms);
        GameScreen.pressedKey = 0;
        TitleScreen.pause(200);
    }

    @Test
    public void newGameReachesMap46WithTwoLivingHeroes() throws Exception {
        GameView view = GameView.instance;
        // A new game lands on map 46 with both created heroes in the team and every one of them
        // alive.
        assertEquals(46, view.map.stage);
        Vector heroes = RPGMIDlet.instance.heroPool.heroes;
        assertEquals(2, heroes.size());
        assertEquals(2, RPGMIDlet.instance.heroPool.team.size());
        for (int i = 0; i < heroes.size(); i++) {
            assertTrue(((PlayerState) heroes.elementAt(i)).getHp() > 0);
        }
        assertEquals("hero.png", view.hero.skinName);
    }

    @Test
    public void walkingStopsAtABlockedCellAndAtAnActor() throws Exception {
        GameView view = GameView.instance;
        // From column 5, row 6, holding key 64 for 1.2 s ends at row 8, a blocked cell; from row 6
        // in column 7, key 2 ends at row 4, the talking cell, because the elder stands beyond it.
        GameHarness.teleport(5, 6, 0);
        hold(64, 1200);
        assertEquals(5, view.hero.col);
        assertEquals(8, view.hero.row);
        GameHarness.teleport(7, 6, 3);
        hold(2, 1200);
        assertEquals(7, view.hero.col);
        assertEquals(4, view.hero.row);
    }

    @Test
    public void talkingToTheElderRunsHisCommands() throws Exception {
        PlayerState hero = (PlayerState) RPGMIDlet.instance.heroPool.team.elementAt(0);
        // Hp 1 gives the full heal something to show; the kept commands are restored because
        // another test may have replaced them.
        hero.setHp(1);
        elderPage().commands = elderCommands;
        GameHarness.teleport(7, 4, 3);
        GameHarness.tap(256);
        // The option menu is up once runOptionMenu is on some thread's stack; key 64 changes the
        // choice before firing.
        GameHarness.await(() -> stackHas("runOptionMenu"), 3000);
        GameHarness.tap(64);
        // Firing goes on until hp reaches the max, then until no message box remains, so the next
        // test starts on an idle map.
        GameHarness.tapUntil(256, () -> hero.getHp() == hero.getMaxHp(0));
        GameHarness.tapUntil(256, () -> !stackHas("showMessage"));
    }

    private static boolean stackHas(String method) {
        // Matches by method name alone across every thread, so any class with a method of that
        // name counts.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getMethodName().equals(method)) return true;
            }
        }
        return false;
    }

    @Test
    public void theDispatchRunsEachCommandType() throws Exception {
        GameView view = GameView.instance;
        // Gold is read first so the +50 can be checked; the list ends by setting flag 6, the done
        // condition, so the wait lasts until the list reaches its end.
        int gold = RPGMIDlet.instance.inventory.getGold();
        talkToElder(list(
                command(8, 5, true),
                command(26, 1, 0, 0, 7, 0),
                command(15, 1101002, true, 1, 1),
                command(16, true, 0, 50),
                command(5, false, 1001003),
                command(14, 0, "sage.png", 0),
                command(24, 5, 1, 1),
                command(20, false),
                command(41, true),
                command(22, 10),
                command(8, 6, true)),
                () -> view.table.flags[6]);
        // Each assertion checks one command's effect: flag 5, variable 1 at 7, 50 more gold, one
        // hero left in the team, the elder now wearing sage.png, weather mode 1, the menu off and
        // auto text on.
        assertTrue(view.table.flags[5]);
        assertEquals(7, view.table.variables[1]);
        assertEquals(gold + 50, RPGMIDlet.instance.inventory.getGold());
        assertEquals(1, RPGMIDlet.instance.heroPool.team.size());
        assertEquals("sage.png", ((ResourceReader) view.map.groups.elementAt(0)).sprite.skinName);
        assertEquals(1, view.weatherMode);
        assertFalse(view.menuEnabled);
        assertTrue(view.autoText);
        // Inventory entries are int arrays of id and count; some entry must hold 7 of item
        // 1101002.
        boolean held = false;
        for (int i = 0; i < RPGMIDlet.instance.inventory.entryCount(); i++) {
            int[] e = (int[]) RPGMIDlet.instance.inventory.getEntries().elementAt(i);
            held |= e[0] == 1101002 && e[1] == 7;
        }
        assertTrue(held);
        // A second talk runs the same command types with the opposite booleans and weather 0, and
        // clearing flag 6 marks its end.
        talkToElder(list(command(5, true, 1001003), command(20, true), command(41, false), command(24, 0, 0, 0), command(8, 6, false)),
                () -> !view.table.flags[6]);
    }

    @Test
    public void aBranchTakesItsTrueListAndItsFalseList() throws Exception {
        GameView view = GameView.instance;
        // A type 37 command whose ItemData holds two lists, each setting one flag, with flag 7
        // deciding which one runs.
        EventCommand branch = new EventCommand(new ItemData(list(command(8, 8, true)), list(command(8, 9, true)), 7, 7), 37);
        // With flag 7 false the second list runs and sets flag 9, leaving flag 8 clear; with flag
        // 7 true the first list sets flag 8.
        view.table.flags[7] = false;
        talkToElder(list(branch), () -> view.table.flags[9]);
        assertFalse(view.table.flags[8]);
        view.table.flags[7] = true;
        talkToElder(list(branch), () -> view.table.flags[8]);
    }

    @Test
    public void aWonEventBattleRunsItsWinList() throws Exception {
        GameView view = GameView.instance;
        // Evasion 999 on every team member keeps the party from being hit in the event battle
        // against monster 1; its win list sets flag 10, the done condition.
        for (int i = 0; i < RPGMIDlet.instance.heroPool.team.size(); i++) {
            ((PlayerState) RPGMIDlet.instance.heroPool.team.elementAt(i)).setBaseEvasion(999);
        }
        talkToElder(list(new EventCommand(new int[] { 1 }, list(command(8, 10, true)), null, null, 2)), () -> view.table.flags[10]);
    }

    @Test
    public void aMapChangeLoadsTheOtherMapAtItsPlaceWhereABoxCanBeGrabbed() throws Exception {
        GameView view = GameView.instance;
        // Command type 0 moves to map 1; the wait then holds until group 0 wears merchant.png, so
        // the new map's actors are loaded before position and facing 3 are checked.
        talkToElder(list(command(0, 1, 10, 12, 1, true, true)), () -> view.map != null && view.map.stage == 1);
        GameHarness.await(() -> "merchant.png".equals(((ResourceReader) view.map.groups.elementAt(0)).sprite.skinName), 3000);
        assertEquals(10, view.hero.col);
        assertEquals(12, view.hero.row);
        assertEquals(3, view.hero.direction);
        // random battles on the field: none in the first nine steps, then one comes; the party cannot be hit
        for (int i = 0; i < RPGMIDlet.instance.heroPool.team.size(); i++) {
            ((PlayerState) RPGMIDlet.instance.heroPool.team.elementAt(i)).setBaseEvasion(999);
        }
        // Keys 4 and 32 alternate so the hero walks back and forth; the largest stepCount seen,
        // read by reflection, must reach 9 by the time a battle starts, and 60 taps bound the
        // loop.
        int steps = 0;
        for (int i = 0; BattleCanvas.instance == null && i < 60; i++) {
            GameHarness.tap(i % 2 == 0 ? 4 : 32);
            steps = Math.max(steps, ((Integer) GameHarness.field(view.hero, "stepCount")).intValue());
        }
        assertTrue(steps >= 9 && BattleCanvas.instance != null);
        // Firing until the battle instance is cleared ends the random battle, and the hero is
        // still on map 1.
        GameHarness.tapUntil(256, () -> BattleCanvas.instance == null);
        assertEquals(1, view.map.stage);
        ResourceReader box = (ResourceReader) view.map.groups.elementAt(6);
        // Encounters stay off while the box is handled so no battle breaks into the grab and pull,
        // and are turned back on afterwards.
        AnimationTable.encountersEnabled = false;
        GameHarness.teleport(13, 12, 9);
        // Key 256 grabs the box in group 6; key 32 then moves it past column 14, key 4 brings it
        // back below 14, and key 256 lets it go.
        GameHarness.tapUntil(256, () -> view.hero.heldActor == box);
        GameHarness.pressUntil(32, () -> box.sprite.col > 14);
        GameHarness.pressUntil(4, () -> box.sprite.col < 14);
        GameHarness.tapUntil(256, () -> view.hero.heldActor == null);
        AnimationTable.encountersEnabled = true;
        talkToElderOnMap46Again();
    }

    @Test
    public void aPulledBoxThatIsLetGoStillBlocksTheHero() throws Exception {
        GameView view = GameView.instance;
        // Here the map change itself places the hero on map 1 at the cell the box is grabbed from.
        talkToElder(list(command(0, 1, 13, 12, 9, true, true)), () -> view.map != null && view.map.stage == 1);
        GameHarness.await(() -> "merchant.png".equals(((ResourceReader) view.map.groups.elementAt(0)).sprite.skinName), 3000);
        ResourceReader box = (ResourceReader) view.map.groups.elementAt(6);
        AnimationTable.encountersEnabled = false;
        GameHarness.teleport(13, 12, 9);
        GameHarness.tapUntil(256, () -> view.hero.heldActor == box);
        GameHarness.pressUntil(4, () -> box.sprite.col < 14);
        GameHarness.tapUntil(256, () -> view.hero.heldActor == null);
        // After letting go, walking with key 32 for 1.2 s must stop one column left of the box,
        // which is checked once the hero is back on map 46.
        hold(32, 1200);
        AnimationTable.encountersEnabled = true;
        int stoppedAt = view.hero.col;
        talkToElderOnMap46Again();
        assertEquals(box.sprite.col - 1, stoppedAt);
    }

    private static void talkToElderOnMap46Again() throws Exception {
        GameView view = GameView.instance;
        // Group 5 on map 1 gets a map change back to map 46, column 7, row 5; standing at column
        // 10, row 16 and firing sets it off.
        ResourceReader sage = (ResourceReader) view.map.groups.elementAt(5);
        ((TriggerEvent) sage.listeners.elementAt(0)).commands = list(command(0, 46, 7, 5, 0, true, false));
        GameHarness.teleport(10, 16, 0);
        GameHarness.tapUntil(256, () -> view.map != null && view.map.stage == 46);
    }
}
