package game;

import static org.junit.Assert.assertTrue;

import current.RPGMIDlet;
import org.junit.Test;

/** Exit ends the MIDlet, so it has a JVM of its own */
public class TitleExitTest {

    @Test
    public void exitEntryEndsTheMidlet() throws Exception {
        GameHarness.start();
        TitleScreen title = RPGMIDlet.instance.canvas;
        GameHarness.await(() -> ((Boolean) GameHarness.field(title, "blinkPhase")).booleanValue(), 15000);
        GameHarness.pressUntil(2, () -> TitleScreenTest.index(title) == 5);
        GameHarness.pressUntil(256, () -> TitleScreenTest.destroyed());
        assertTrue(TitleScreenTest.destroyed());
    }
}
