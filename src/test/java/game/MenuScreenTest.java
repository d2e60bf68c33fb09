/*
 * Tests the shop that runMenu runs for an event command. deal gives every page of the elder one
 * shop command, talks to him, sets a quantity, confirms the first line and leaves; each test then
 * checks gold and item counts. inventory resets the live inventory before each deal, and inShop
 * tells when the shop is open by finding runMenu on any thread's stack.
 */
package game;

import static org.junit.Assert.assertEquals;

import current.Inventory;
import current.ItemEntry;
import current.ItemLookup;
import current.RPGMIDlet;
import java.util.Map;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/** The item shop run by runMenu: the elder of map 46 is given one command of type 3, and the hero talks to it */
public class MenuScreenTest {

    /**
     * Item ids; each case below works out to 20 gold per potion, whether bought or sold.
     */
    static final int POTION = 1101001, ELIXIR = 1101002, TONIC = 1101003;

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.newGame();
    }

    /** Talks to the elder running a shop of this mode (most held 99), sets the quantity to 9 (or what is held),
     *  buys or sells the first line (fire, left for yes, fire, fire past the closing line) and leaves */
    private static void deal(int mode) throws Exception {
        Vector goods = new Vector();
        goods.addElement(ItemLookup.lookupItem(POTION));
        goods.addElement(ItemLookup.lookupItem(ELIXIR));
        Vector commands = new Vector();
        // The potion comes first in the goods, so it is the first line when buying; mode 1 buys
        // and mode 2 sells in the tests below.
        commands.addElement(new EventCommand(goods, "shop", "", "", "", "", "thanks", mode, 99, 3));
        Vector pages = ((ResourceReader) GameView.instance.map.groups.elementAt(0)).listeners;
        // Every page gets the shop, so whichever page the elder shows runs it.
        for (int i = 0; i < pages.size(); i++) {
            ((TriggerEvent) pages.elementAt(i)).commands = commands;
        }
        GameHarness.teleport(7, 4, 3);
        GameHarness.tapUntil(256, MenuScreenTest::inShop);
        // Key 32 held for 1.5 s takes the quantity to its top, and the short pause lets the
        // release register before the confirming taps.
        GameScreen.pressedKey = 32;
        TitleScreen.pause(1500);
        GameScreen.pressedKey = 0;
        TitleScreen.pause(150);
        GameHarness.tap(256);
        GameHarness.tap(4);
        GameHarness.tap(256);
        GameHarness.tap(256);
        GameHarness.tap(2048);
        // Waits for runMenu to leave every stack so the next test starts outside the shop.
        GameHarness.await(() -> !inShop(), 5000);
    }

    private static boolean inShop() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (e.getMethodName().equals("runMenu")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Inventory inventory(int gold, int[][] items) {
        Inventory inv = RPGMIDlet.instance.inventory;
        // A new empty Vector drops every entry left by earlier tests before gold and items are
        // set.
        inv.setEntries(new Vector());
        inv.setGold(gold);
        for (int i = 0; i < items.length; i++) {
            inv.addItem(items[i][0], items[i][1]);
        }
        return inv;
    }

    /**
     * Entries are int arrays of id and count; an absent item counts as 0.
     */
    private static int held(Inventory inv, int id) {
        for (int i = 0; i < inv.entryCount(); i++) {
            int[] e = (int[]) inv.getEntries().elementAt(i);
            if (e[0] == id) {
                return e[1];
            }
        }
        return 0;
    }

    @Test
    public void buyingWithinTheGoldPaysThePriceAndAddsTheItems() throws Exception {
        // 180 gold buys exactly 9 potions at 20, leaving 0; with 179 gold the next test sees the
        // purchase refused and nothing changed.
        Inventory inv = inventory(180, new int[0][]);
        deal(1);
        assertEquals(0, inv.getGold());
        assertEquals(9, held(inv, POTION));
    }

    @Test
    public void buyingBeyondTheGoldIsRefused() throws Exception {
        Inventory inv = inventory(179, new int[0][]);
        deal(1);
        assertEquals(179, inv.getGold());
        assertEquals(0, held(inv, POTION));
    }

    @Test
    public void buyingPastTheMostHeldIsRefused() throws Exception {
        // 91 held plus 9 would make 100, over the most held of 99, so the purchase is refused.
        Inventory inv = inventory(1000, new int[][] { { POTION, 91 } });
        deal(1);
        assertEquals(1000, inv.getGold());
        assertEquals(91, held(inv, POTION));
    }

    @Test
    public void sellingNoMoreThanIsHeldPaysThePrice() throws Exception {
        // Only 5 potions are held, so the quantity stops at 5, and selling them at 20 brings 100
        // gold and empties the inventory.
        Inventory inv = inventory(0, new int[][] { { POTION, 5 } });
        deal(2);
        assertEquals(100, inv.getGold());
        assertEquals(0, inv.entryCount());
    }

    @Test
    public void theSaleListLeavesOutWhatCannotBeSold() throws Exception {
        ItemEntry owned = ItemLookup.lookupItem(ELIXIR);
        ItemEntry unsold = ItemLookup.lookupItem(TONIC);
        // The elixir marked owned and the tonic marked not purchasable are both left off the sale
        // list, so its first line is the potion: 3 sold for 60 gold.
        owned.owned = true;
        unsold.purchasable = false;
        try {
            Inventory inv = inventory(0, new int[][] { { ELIXIR, 3 }, { TONIC, 3 }, { POTION, 3 } });
            deal(2);
            assertEquals(60, inv.getGold());
            assertEquals(3, held(inv, ELIXIR));
            assertEquals(3, held(inv, TONIC));
            assertEquals(0, held(inv, POTION));
        } finally {
            // The flags are put back in finally so a failed assertion does not leave them changed.
            owned.owned = false;
            unsold.purchasable = true;
        }
    }
}
