package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import current.Inventory;
import current.RPGMIDlet;
import d.PurchaseManager;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ShopScreenTest {

    private ShopScreen shop;
    private Thread loop;

    /** The title waits in its options screen, which leaves the soft keys alone, while the shop runs on a thread of the test */
    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.start();
        TitleScreen title = RPGMIDlet.instance.canvas;
        GameHarness.await(() -> ((Boolean) GameHarness.field(title, "blinkPhase")).booleanValue(), 15000);
        TitleScreenTest.select(title, 4);
        GameHarness.tap(256);
        RPGMIDlet.instance.inventory = new Inventory();
    }

    @Before
    public void openShop() {
        shop = new ShopScreen(RPGMIDlet.instance.canvas, GameScreen.getBufferGraphics());
        loop = new Thread(shop::runLoop);
        loop.start();
    }

    @After
    public void leaveShop() throws Exception {
        PurchaseManager.setPaid(false);
        GameHarness.await(() -> !shown(), 5000);
        GameHarness.pressUntil(2048, () -> !loop.isAlive());
    }

    private boolean shown() throws Exception {
        return ((Boolean) GameHarness.field(shop, "resultShown")).booleanValue();
    }

    @Test
    public void unpaidPurchaseShowsTheFailureAndChangesNothing() throws Exception {
        int gold = RPGMIDlet.instance.inventory.getGold();
        byte[] flags = (byte[]) ShopScreen.flags.clone();
        GameHarness.pressUntil(512, () -> shown());
        assertFalse(((Boolean) GameHarness.field(shop, "resultSuccess")).booleanValue());
        assertEquals(gold, RPGMIDlet.instance.inventory.getGold());
        assertArrayEquals(flags, ShopScreen.flags);
    }

    @Test
    public void paidMoneyAdds2000Gold() throws Exception {
        int gold = RPGMIDlet.instance.inventory.getGold();
        PurchaseManager.setPaid(true);
        GameHarness.pressUntil(512, () -> shown());
        assertEquals(gold + 2000, RPGMIDlet.instance.inventory.getGold());
    }

    @Test
    public void paidDoubleExpIsKeptInTheStoreAndReadBack() throws Exception {
        GameHarness.pressUntil(64, () -> ((Integer) GameHarness.field(shop, "selectedIndex")).intValue() == 1);
        PurchaseManager.setPaid(true);
        GameHarness.pressUntil(512, () -> shown());
        try {
            RecordStore store = RecordStore.openRecordStore("LOA_2_2_servicepay", false);
            byte[] kept = store.getRecord(1);
            store.closeRecordStore();
            assertEquals(1, kept[0]);
            ShopScreen.flags = new byte[] { 0, 0, 0 };
            ShopScreen.doubleExpBought = false;
            ShopScreen.loadFlags();
            assertEquals(1, ShopScreen.flags[0]);
            assertTrue(ShopScreen.doubleExpBought);
        } finally {
            ShopScreen.flags = new byte[] { 0, 0, 0 };
            ShopScreen.doubleExpBought = false;
            RecordStore.openRecordStore("LOA_2_2_servicepay", false).closeRecordStore();
            RecordStore.deleteRecordStore("LOA_2_2_servicepay");
        }
    }
}
