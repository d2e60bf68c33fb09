package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import current.PlayerState;
import current.RPGMIDlet;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

public class MapTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.newGame();
    }

    @Test
    public void newGameReachesMap46WithTwoLivingHeroes() throws Exception {
        GameView view = GameView.instance;
        assertEquals(46, view.map.stage);
        assertEquals(7, view.hero.col);
        assertEquals(6, view.hero.row);
        Vector heroes = RPGMIDlet.instance.heroPool.heroes;
        assertEquals(2, heroes.size());
        for (int i = 0; i < heroes.size(); i++) {
            assertTrue(((PlayerState) heroes.elementAt(i)).getBonusHp() > 0);
        }
        assertEquals("hero.png", view.hero.skinName);
    }
}
