/*
 * Tests battle rules on battles that BattleTest.battle builds, after GameHarness.start runs once
 * for the class. act drives the first party member's action through runStage until it ends.
 * Several tests seed BattleLayout.random so that hit and damage rolls repeat, and checks read the
 * enemy's HP against its starting 20. Others call StatusEffect, SkillCondition, HitCheck and
 * BattleAnimator directly to check status effects, conditions and scripted events.
 */
package battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import current.RPGMIDlet;
import current.StatusEffect;
import game.GameHarness;
import game.OptionsScreen;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/** Hits, damage, skills, items, status effects and scripted events, as the battle runs them */
public class BattleRulesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.start();
    }

    /** Runs the action of the first party member to its end */
    private static void act(BattleCanvas b, int type, int index) {
        // The tests use type 0 for an attack, 1 for a skill and 2 for an item, with actionIndex
        // holding the skill or item id.
        b.allies[0].actionType = (byte) type;
        b.allies[0].actionIndex = index;
        b.allies[0].target = 0;
        // A one-entry schedule makes this member the only actor; scheduleIndex and animState are
        // reset so runStage starts at its first stage.
        b.schedule = new int[][] { { 0, 0, 0 } };
        b.scheduleIndex = 0;
        b.animState = 0;
        // Stops at animState 3, the state this helper treats as the action's end; a stage that
        // never reaches it would hang the test.
        while (b.animState != 3) {
            b.runStage();
        }
    }

    @Test
    public void anAttackDealsStrengthAndWeaponAgainstDefense() {
        BattleCanvas b = BattleTest.battle(1);
        // Hit 200 makes the attack land, and seed 1 fixes the rolls.
        b.allies[0].character.setBaseHit(200);
        BattleLayout.random.setSeed(1);
        act(b, 0, 0);
        // (11 strength + 8 sword - 3 constitution / 2) / 2, +-1
        int lost = 20 - b.enemies[0].character.getHp();
        assertTrue(lost >= 8 && lost <= 10);
    }

    @Test
    public void aCriticalHitDoublesTheDamage() {
        BattleCanvas b = BattleTest.battle(1);
        BattleUnit hero = b.allies[0];
        hero.character.setBaseHit(200);
        hero.actionType = 0;
        HitCheck h = new HitCheck();
        // Reseeding before each checkHit gives both calls the same rolls, so the only difference
        // is the crit rate of 100.
        BattleLayout.random.setSeed(1);
        h.checkHit(hero, b.enemies[0]);
        assertFalse(h.isCritical());
        int damage = h.getDamage();
        hero.character.setBaseCritRate(100);
        BattleLayout.random.setSeed(1);
        h.checkHit(hero, b.enemies[0]);
        assertTrue(h.isCritical());
        assertEquals(2 * damage, h.getDamage());
    }

    @Test
    public void anAttackAgainstHighEvasionMisses() {
        BattleCanvas b = BattleTest.battle(1);
        // Evasion 999 makes the attack miss even without a seed, so HP stays at 20.
        b.enemies[0].character.setBaseEvasion(999);
        act(b, 0, 0);
        assertEquals(20, b.enemies[0].character.getHp());
    }

    @Test
    public void aSkillCostsItsMpAndDealsItsPower() {
        BattleCanvas b = BattleTest.battle(1);
        // Skill 1406002 leaves the member with 1 MP and takes 17 to 19 HP.
        act(b, 1, 1406002);
        assertEquals(1, b.allies[0].character.getMp());
        int lost = 20 - b.enemies[0].character.getHp();
        assertTrue(lost >= 17 && lost <= 19);
    }

    @Test
    public void anItemHealsAndIsUsedUp() {
        BattleCanvas b = BattleTest.battle(1);
        RPGMIDlet.instance.inventory.addItem(1101001, 2);
        // Max HP 100 leaves room for the full heal: 1 + 40 = 41, with one of the two items used.
        b.allies[0].character.setBaseMaxHp(100);
        b.allies[0].character.setHp(1);
        act(b, 2, 1101001);
        assertEquals(41, b.allies[0].character.getHp());
        assertEquals(1, ((int[]) RPGMIDlet.instance.inventory.getEntries().elementAt(0))[1]);
        // a revival fits no one standing: nothing is used up
        RPGMIDlet.instance.inventory.addItem(1101004, 1);
        act(b, 2, 1101004);
        // Still two entries: 1101001 with one left and the unused revival.
        assertEquals(2, RPGMIDlet.instance.inventory.entryCount());
    }

    @Test
    public void effectsCombineReplaceEachOtherAndExpire() {
        BattleCanvas b = BattleTest.battle(1);
        // Effects added now are aged from turn 1: removeExpired at 5 keeps them and at 6 removes
        // both.
        b.turnCounter = 1;
        Vector effects = b.allies[0].getEffects();
        StatusEffect.updateEffects(effects, null, new int[] { 1901004, 1901005 });
        int[] m = StatusEffect.combinedMultipliers(effects);
        // 1901004 and 1901005 raise the multipliers at index 6 and 7 to 200 each.
        assertEquals(200, m[6]);
        assertEquals(200, m[7]);
        // attack down takes the place of attack up
        StatusEffect.updateEffects(effects, null, new int[] { 1901007 });
        assertEquals(50, StatusEffect.combinedMultipliers(effects)[6]);
        // Still two effects, since 1901007 replaced 1901004 rather than joining it.
        assertEquals(2, effects.size());
        // two effects of the same age expire together
        StatusEffect.updateEffects(effects, new int[] { 1901007 }, new int[] { 1901006 });
        StatusEffect.removeExpired(effects, 5);
        assertEquals(2, effects.size());
        StatusEffect.removeExpired(effects, 6);
        assertEquals(0, effects.size());
        // an id that is no effect adds nothing
        StatusEffect.updateEffects(effects, null, new int[] { 1901014 });
        assertEquals(0, effects.size());
    }

    @Test
    public void anAttackCanKnockOffEachOfTheTargetsEffects() {
        BattleCanvas b = BattleTest.battle(1);
        Vector effects = b.enemies[0].getEffects();
        StatusEffect.updateEffects(effects, null, new int[] { 1901004, 1901005 });
        for (int i = 0; i < effects.size(); i++) {
            ((StatusEffect) effects.elementAt(i)).knockOffChance = 100;    // sure to come off when hit
        }
        b.allies[0].actionType = 0;
        // With actionType 0, applyEffect rolls each effect's knockOffChance; at 100 every one
        // comes off.
        new HitCheck().applyEffect(b.allies[0], b.enemies[0]);
        assertEquals(0, effects.size());
    }

    @Test
    public void theSnakeDemonIsEnragedAtHalfItsHp() {
        BattleCanvas b = BattleTest.battle(3);
        BattleUnit demon = b.enemies[0];
        // At 41 HP no effect is added; 40 is the value that triggers the rage and its 200
        // multiplier.
        demon.character.setHp(41);
        b.runScripts();
        assertEquals(0, demon.getEffects().size());
        demon.character.setHp(40);
        b.runScripts();
        assertEquals(200, StatusEffect.combinedMultipliers(demon.getEffects())[6]);
    }

    @Test
    public void anEventCanWaitForAPartyMemberToFallToHalfHp() {
        BattleCanvas b = BattleTest.battle(1);
        SkillCondition c = new SkillCondition(-1, 1001002, 50, -1, -1);
        assertFalse(c.isSatisfied());
        // The condition is false at full HP and true once HP is exactly half the max.
        b.allies[0].character.setHp(b.allies[0].getMaxHp() / 2);
        assertTrue(c.isSatisfied());
    }

    @Test
    public void anEventTeachesASkillOnceAndTakesItBack() {
        BattleCanvas b = BattleTest.battle(1);
        Vector skills = b.allies[0].character.getSkills();
        BattleAnimator a = new BattleAnimator(0);
        a.skillId = 1406003;
        a.teachOrForgetSkill();
        a.teachOrForgetSkill();
        // lastIndexOf equals indexOf only when the id appears once, so teaching it twice adds no
        // duplicate.
        assertEquals(skills.lastIndexOf("1406003"), skills.indexOf("1406003"));
        assertTrue(skills.contains("1406003"));
        // With positive false the same call removes the skill.
        a.positive = false;
        a.teachOrForgetSkill();
        assertFalse(skills.contains("1406003"));
    }

    @Test
    public void anEventReloadsTheBackgroundInPlace() {
        BattleCanvas b = BattleTest.battle(1);
        new BattleAnimator(0).reloadBackground();
        assertEquals(BattleLayout.originX, b.background.getX());
        assertEquals(BattleLayout.originY, b.background.getY());
    }

    @Test
    public void anEventAsksForBattleMusicWhenNoneIsPlaying() {
        BattleTest.battle(1);
        boolean sound = OptionsScreen.soundOn;
        OptionsScreen.soundOn = true;
        // The finally block restores the shared soundOn flag for later tests; the test passes if
        // the call throws nothing.
        try {
            new BattleAnimator(0).playBattleMusic();
        } finally {
            OptionsScreen.soundOn = sound;
        }
    }
}
