package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import current.RPGMIDlet;
import d.PurchaseManager;
import java.awt.image.BufferedImage;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In name order: the last test leaves the title at New game's "inherit?" prompt */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleScreenTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.start();
        TitleScreen title = RPGMIDlet.instance.canvas;
        GameHarness.await(() -> ((Boolean) GameHarness.field(title, "blinkPhase")).booleanValue(), 15000);
    }

    /** Moves the title menu's cursor down, one entry a press, to the entry */
    static void select(TitleScreen title, int entry) throws Exception {
        while (index(title) != entry) {
            final int next = (index(title) + 1) % 6;
            GameHarness.pressUntil(64, () -> index(title) == next);
        }
    }

    static int index(TitleScreen title) throws Exception {
        return ((Integer) GameHarness.field(title, "selectedIndex")).intValue();
    }

    static boolean destroyed() throws Exception {
        java.lang.reflect.Field f = MIDlet.class.getDeclaredField("destroyed");
        f.setAccessible(true);
        return f.getBoolean(RPGMIDlet.instance);
    }

    /** Pure red (the "record missing" text) in the row the text is drawn in */
    static boolean redTextShown() throws Exception {
        BufferedImage screen = GameHarness.screen();
        for (int y = TitleScreen.offsetY + 100; y < TitleScreen.offsetY + 118; y++) {
            for (int x = TitleScreen.offsetX; x < TitleScreen.offsetX + 176; x++) {
                if ((screen.getRGB(x, y) & 0xffffff) == 0xff0000) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The game-fee record a test's paid purchase wrote */
    static void forgetGameFee() throws Exception {
        PurchaseManager.setPaid(false);
        ShopScreen.flags = new byte[] { 0, 0, 0 };
        RecordStore.openRecordStore("LOA_2_2_servicepay", false).closeRecordStore();
        RecordStore.deleteRecordStore("LOA_2_2_servicepay");
    }

    @Test
    public void continueWithoutASaveShowsRecordMissingUntilAKey() throws Exception {
        TitleScreen title = RPGMIDlet.instance.canvas;
        select(title, 1);
        PurchaseManager.setPaid(true);
        try {
            GameHarness.tap(256);
            GameHarness.await(() -> redTextShown(), 10000);
            TitleScreen.pause(500);
            assertTrue(redTextShown());
            GameHarness.pressUntil(64, () -> !redTextShown());
            assertEquals(1, index(title));
            assertNull(GameView.instance);
            select(title, 0);
        } finally {
            forgetGameFee();
        }
    }

    @Test
    public void downloadListMovesItsMarkAndTheRightSoftKeyLeaves() throws Exception {
        TitleScreen title = RPGMIDlet.instance.canvas;
        select(title, 2);
        GameHarness.pressUntil(256, () -> ((Boolean) GameHarness.field(title, "creditsActive")).booleanValue());
        TitleScreen.pause(300);
        final int mark = ((Integer) GameHarness.field(title, "creditsIndex")).intValue();
        GameHarness.pressUntil(64, () -> ((Integer) GameHarness.field(title, "creditsIndex")).intValue() == mark + 1);
        GameHarness.pressUntil(2048, () -> !((Boolean) GameHarness.field(title, "creditsActive")).booleanValue());
        assertFalse(destroyed());
        select(title, 0);
    }

    @Test
    public void titleMenuAnswersTheDownKey() throws Exception {
        TitleScreen title = RPGMIDlet.instance.canvas;
        GameHarness.await(() -> ((Boolean) GameHarness.field(title, "blinkPhase")).booleanValue(), 15000);
        GameHarness.pressUntil(64, () -> ((Integer) GameHarness.field(title, "selectedIndex")).intValue() == 1);
        GameHarness.pressUntil(2, () -> ((Integer) GameHarness.field(title, "selectedIndex")).intValue() == 0);
        assertEquals(0, ((Integer) GameHarness.field(title, "selectedIndex")).intValue());
    }

    @Test
    public void unpaidGameFeeKeepsNewGameShutAndAPaidOneLetsItThrough() throws Exception {
        TitleScreen title = RPGMIDlet.instance.canvas;
        select(title, 0);
        GameHarness.pressUntil(256, () -> GameScreen.pressedKey == 0);
        TitleScreen.pause(300);
        assertFalse(TitleScreen.confirmActive);
        assertEquals(0, ShopScreen.flags[2]);
        PurchaseManager.setPaid(true);
        try {
            GameHarness.pressUntil(256, () -> TitleScreen.confirmActive);
            RecordStore store = RecordStore.openRecordStore("LOA_2_2_servicepay", false);
            assertEquals(1, store.getRecord(1)[2]);
            store.closeRecordStore();
        } finally {
            forgetGameFee();
        }
    }
}
