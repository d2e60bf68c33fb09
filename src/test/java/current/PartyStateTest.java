/*
 * Checks that a hero made by createHero starts at level 1 with hp, max mp and strength from its
 * level-1 row in ConfirmDialog.getStats, and a level cap of 18.
 */
package current;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PartyStateTest {

    @Test
    public void aNewHeroStartsAtLevelOneStandingWithItsLevelOneRow() {
        PartyState party = new PartyState();
        party.createHero(3);
        PlayerState hero = party.findHero(1001003);
        int[] row = ConfirmDialog.getStats(1001003, 1);
        assertEquals(1, hero.getLevel());
        assertEquals(row[1], hero.getHp());
        assertEquals(row[2], hero.getBaseMaxMp());
        assertEquals(row[3], hero.getBaseStrength());
        assertEquals(18, hero.getLevelCap());
    }
}
