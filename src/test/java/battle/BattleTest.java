/*
 * Drives whole battles through BattleCanvas.play on a thread of its own while the test feeds keys
 * through GameHarness, then checks the outcome flags, the message lines and the party's exp, gold
 * and level. startGame runs once before any test: it starts the game and stops the title screen's
 * paint thread, so only the battle draws into the shared buffer. Each test builds a fresh one-hero
 * party with battle or newParty. start then waits until that hero is choosing, and finish keeps
 * pressing key 256 until play returns.
 */
package battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import current.Inventory;
import current.PartyState;
import current.PlayerState;
import current.RPGMIDlet;
import game.GameHarness;
import game.GameScreen;
import game.GameStrings;
import game.OptionsScreen;
import game.ShopScreen;
import game.TitleScreen;
import java.lang.reflect.Field;
import java.util.Arrays;
import javax.microedition.lcdui.Graphics;
import org.junit.BeforeClass;
import org.junit.Test;

/** Battles fought to the end through play(), with the keys the player would press */
public class BattleTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.start();
        OptionsScreen.soundOn = false;
        // in the game a battle runs on the thread that drew the map: end the title's thread, so only the battle paints
        Thread[] title = new Thread[1];
        // Scans every live thread's stack for TitleScreen.run; the assignment inside the match
        // stores that thread and, being non-null, keeps the match true.
        GameHarness.await(() -> Thread.getAllStackTraces().entrySet().stream()
                .anyMatch(e -> Arrays.stream(e.getValue()).anyMatch(s -> s.getClassName().equals("game.TitleScreen")
                        && s.getMethodName().equals("run")) && (title[0] = e.getKey()) != null), 10000);
        // The title loop's running field is private, so reflection clears it; join then waits up
        // to 30 seconds and the assert fails if the thread is still alive.
        Field running = TitleScreen.class.getDeclaredField("running");
        running.setAccessible(true);
        running.setBoolean(RPGMIDlet.instance.canvas, false);
        title[0].join(30000);
        assertFalse(title[0].isAlive());
    }

    /** Hero 1001002 alone in the team, an empty inventory */
    static void newParty() {
        // New inventory and hero pool objects drop the gold, items and heroes an earlier test left
        // behind; createHero(2) yields the hero found as 1001002, the same numbering
        // PartyStateTest checks with 3 and 1001003.
        RPGMIDlet.instance.inventory = new Inventory();
        RPGMIDlet.instance.heroPool = new PartyState();
        RPGMIDlet.instance.heroPool.createHero(2);
        RPGMIDlet.instance.heroPool.addToTeam(1001002);
    }

    static BattleCanvas battle(int... monsters) {
        newParty();
        return new BattleCanvas(RPGMIDlet.instance.canvas, GameScreen.getBufferGraphics(), monsters);
    }

    /** Plays the battle on its own thread, once the first member of the party is choosing */
    static Thread start(BattleCanvas b) throws Exception {
        // play runs on its own thread because it only returns once the battle ends; waiting for
        // turn 1 with hero index 0 keeps key presses from landing before the first choice.
        Thread t = new Thread(b::play);
        t.start();
        GameHarness.await(() -> b.turnCounter == 1 && b.hero == 0, 10000);
        return t;
    }

    /** Fire until the battle is over */
    static void finish(Thread t) throws Exception {
        // Taps key 256 for at most 60 seconds, but the loop stops as soon as play returns, so a
        // short battle takes only a few taps.
        long end = System.currentTimeMillis() + 60000;
        while (t.isAlive() && System.currentTimeMillis() < end) {
            GameHarness.tap(256);
        }
        assertFalse("the battle is over", t.isAlive());
    }

    @Test
    public void aWonBattleGivesDoubledExpAndGoldAndLevelsUp() throws Exception {
        BattleCanvas b = battle(1);
        PlayerState hero = b.allies[0].character;
        // Exp 50 plus the 12 the win reports makes 62, enough for two levels by the comment below;
        // enemy hp 1 lets the first attack end the battle.
        hero.setExp(50);
        b.enemies[0].character.setHp(1);
        // The shop flags are static and shared by every test, so the finally clears them even when
        // the battle times out.
        ShopScreen.doubleExpBought = true;
        ShopScreen.doubleMoneyBought = true;
        try {
            finish(start(b));
        } finally {
            ShopScreen.doubleExpBought = false;
            ShopScreen.doubleMoneyBought = false;
        }
        assertTrue(b.partyStanding);
        assertFalse(b.escapeRequested);
        // Element 1 of lines holds the exp message; the new inventory starts with no gold, so 16
        // is all the gold the win paid.
        assertEquals(GameStrings.obtainedPrefix() + GameStrings.expPrefix() + 12, b.lines.elementAt(1));
        assertEquals(16, RPGMIDlet.instance.inventory.getGold());
        // 62 exp: 19 to level 2, 39 to level 3, 4 left
        assertEquals(3, hero.getLevel());
        assertEquals(4, hero.getExp());
        // After two level-ups the base max hp is 32 and the hero stands at full max hp; the lines
        // hold the level-up, a gain of 4 in the first stat and the name of a learned skill.
        assertEquals(32, hero.getBaseMaxHp());
        assertEquals(hero.getMaxHp(0), hero.getHp());
        assertTrue(b.lines.contains(hero.getNickname() + GameStrings.levelUpLabel()));
        assertTrue(b.lines.contains(GameStrings.getStatNames()[0] + 4));
        assertTrue(b.lines.contains(GameStrings.learnedLabel() + "\u7834\u519b\u65a9"));
    }

    @Test
    public void aLostBattleLeavesItUnfinished() throws Exception {
        // Monster 3 with 9999 hp against a hero with 1 hp makes a loss certain.
        BattleCanvas b = battle(3);
        b.allies[0].character.setHp(1);
        b.enemies[0].character.setBaseMaxHp(9999);
        b.enemies[0].character.setHp(9999);
        Graphics g = GameScreen.getBufferGraphics();
        g.setColor(0x123456);                   // what the screen held before: the map
        g.fillRect(0, 0, 240, 320);
        Thread t = new Thread(b::play);
        t.start();
        // the snake's first words stand over the battle scene
        GameHarness.await(() -> b.turnCounter == 1, 10000);
        // The pixel inside the lower panel must show 0x000040 and no longer the map's 0x123456, so
        // the battle scene was painted before the first turn.
        assertEquals(0x000040, GameHarness.screen().getRGB(BattleLayout.lowerPanelX + 2, BattleLayout.lowerPanelY + 55) & 0xffffff);
        finish(t);
        // A wipe-out leaves partyStanding false without an escape, and the last line is the
        // wiped-out text.
        assertFalse(b.partyStanding);
        assertFalse(b.escapeRequested);
        assertEquals(GameStrings.wipedOutText(), b.lines.lastElement());
    }

    @Test
    public void aRandomEncounterCanBeFled() throws Exception {
        newParty();
        // This constructor takes two arrays in place of a monster list, and the enemy count it
        // picks lies between 1 and 3.
        BattleCanvas b = new BattleCanvas(RPGMIDlet.instance.canvas, GameScreen.getBufferGraphics(), new int[] { 1 }, new int[] { 3 });
        assertTrue(b.enemyCount >= 1 && b.enemyCount <= 3);
        // Agility 999 on the hero backs the escape asserted below.
        b.allies[0].character.setBaseAgility(999);
        Thread t = start(b);
        // Key 32 moves the command cursor one step; each tapUntil waits for the next index, so the
        // cursor rests on command 3 when finish starts firing.
        for (int i = 1; i <= 3; i++) {
            int command = i;
            GameHarness.tapUntil(32, () -> b.command == command);
        }
        finish(t);
        // A fled battle keeps the party standing, puts the escape text first in lines and pays no
        // gold.
        assertTrue(b.escapeRequested);
        assertTrue(b.partyStanding);
        assertEquals(GameStrings.escapeSucceededText(), b.lines.elementAt(0));
        assertEquals(0, RPGMIDlet.instance.inventory.getGold());
    }
}
