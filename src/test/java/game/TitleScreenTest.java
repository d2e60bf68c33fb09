package game;

import static org.junit.Assert.assertEquals;

import current.RPGMIDlet;
import org.junit.BeforeClass;
import org.junit.Test;

public class TitleScreenTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.start();
    }

    @Test
    public void titleMenuAnswersTheDownKey() throws Exception {
        TitleScreen title = RPGMIDlet.instance.canvas;
        GameHarness.await(() -> ((Boolean) GameHarness.field(title, "blinkPhase")).booleanValue(), 15000);
        GameHarness.pressUntil(64, () -> ((Integer) GameHarness.field(title, "selectedIndex")).intValue() == 1);
        GameHarness.pressUntil(2, () -> ((Integer) GameHarness.field(title, "selectedIndex")).intValue() == 0);
        assertEquals(0, ((Integer) GameHarness.field(title, "selectedIndex")).intValue());
    }
}
