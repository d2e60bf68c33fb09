package game;

import current.ItemEntry;
import current.RPGMIDlet;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The item shop of event type 3: buy mode lists the goods, sell mode what the inventory can sell.
 * EventCommand.runMenu moves the cursor and the quantity and calls buySelected/sellSelected on fire.
 */
public final class MenuScreen {

    /** 1 buy, 2 sell (the event's index) */
    int mode;
    /** the goods (buy, MapData 108/109) or the items the inventory can sell (sell, filled by runMenu): ItemEntry */
    Vector entries;
    int cursor;
    int scrollTop;
    /** rows of the list on one screen */
    int pageSize = 7;
    /** how many to buy or sell, 0..9 */
    int quantity;
    /** what the inventory holds of the selected item: [0] 1 when it holds any, [1] how many */
    int[] holding = new int[2];
    boolean active = true;
    GameScreen canvas;

    private Graphics graphics;
    /** the most of one item the party may hold (the event's amount) */
    private int maxHeld;
    /** title, heads of the name, price and quantity columns, gold label, the line shown once a deal is done */
    private String title, nameHead, priceHead, countHead, goldLabel, doneText;

    private static final int ROW_Y = 40, BOX_Y = 165;

    /**
     * entries is kept as given, not copied.
     */
    MenuScreen(GameScreen canvas, Graphics graphics, Vector entries, int mode, int maxHeld, String title, String nameHead, String priceHead, String countHead, String goldLabel, String doneText) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.mode = mode;
        this.entries = entries;
        this.maxHeld = maxHeld;
        this.title = title;
        this.nameHead = nameHead;
        this.priceHead = priceHead;
        this.countHead = countHead;
        this.goldLabel = goldLabel;
        this.doneText = doneText;
    }

    void drawShopList(boolean full) {
        drawList(full);
    }

    void drawSaleList(boolean full) {
        drawList(full);
    }

    void buySelected() {
        ItemEntry item = selected();
        if (item == null) {
            return;
        }
        // Example: price 120 and quantity 3 need at least 360 gold.
        if (RPGMIDlet.instance.inventory.getGold() < item.price * quantity) {
            showNotice(GameStrings.noMoneyNotice());
        } else if (holding[1] + quantity > maxHeld) {
            showNotice(GameStrings.itemOverloadNotice());
        } else if (confirm(GameStrings.confirmBuyPrompt(), item)) {
            // Gold is taken and the item added only after the prompt is answered yes.
            RPGMIDlet.instance.inventory.removeGold(item.price * quantity);
            RPGMIDlet.instance.inventory.addItem(item.id, quantity);
            // The quantity resets after each deal.
            quantity = 0;
            // An empty doneText shows no closing notice.
            if (!doneText.equals("")) {
                showNotice(doneText.toCharArray());
            }
        }
    }

    void sellSelected() {
        ItemEntry item = selected();
        // With nothing selected or fewer held than the quantity, no sale happens.
        if (item == null || holding[1] < quantity) {
            showNotice(GameStrings.itemNotOwnedNotice());
        } else if (confirm(GameStrings.confirmSellPrompt(), item)) {
            RPGMIDlet.instance.inventory.removeItem(item.id, quantity);
            RPGMIDlet.instance.inventory.addGold(item.price * quantity);
            quantity = 0;
            if (!doneText.equals("")) {
                showNotice(doneText.toCharArray());
            }
        }
    }

    private ItemEntry selected() {
        // A cursor outside the list yields null, so an empty list buys and sells nothing.
        return cursor >= 0 && cursor < entries.size() ? (ItemEntry) entries.elementAt(cursor) : null;
    }

    /** The list, its heads and the gold; when full, also what the inventory holds of the selected item */
    private void drawList(boolean full) {
        ItemEntry item = selected();
        // holding is recomputed on every draw for the item under the cursor; buySelected and
        // sellSelected rely on this.
        holding[0] = 0;
        holding[1] = 0;
        Vector held = RPGMIDlet.instance.inventory.getEntries();
        for (int i = 0; item != null && i < held.size(); i++) {
            int[] e = (int[]) held.elementAt(i);
            if (e[0] == item.id && e[1] > 0) {
                holding[0] = 1;
                holding[1] = e[1];
            }
        }
        int x = TitleScreen.offsetX;
        int y = TitleScreen.offsetY;
        int cw = TitleScreen.charWidth;
        TitleScreen.fillScreen(graphics, 0);
        graphics.setColor(255, 255, 0);
        // Centred in the 176-pixel panel: 4 characters of width 12 start at (176 - 48) / 2 = 64.
        graphics.drawString(title, x + (176 - title.length() * cw) / 2, y + 4, 0);
        graphics.drawString(nameHead, x + 8, y + 21, 0);
        graphics.drawString(priceHead, x + 80, y + 21, 0);
        graphics.drawString(countHead, x + 140, y + 21, 0);
        // Draws at most pageSize rows from scrollTop, stopping at the end of the list.
        for (int i = scrollTop; i < scrollTop + pageSize && i < entries.size(); i++) {
            ItemEntry e = (ItemEntry) entries.elementAt(i);
            int rowY = y + ROW_Y + (i - scrollTop) * TitleScreen.lineHeight;
            if (i == cursor) {
                graphics.setColor(0x521c08);
                graphics.fillRect(x + 4, rowY - 1, 168, TitleScreen.lineHeight);
            }
            graphics.setColor(255, 255, 255);
            graphics.drawString(e.name, x + 8, rowY, 0);
            drawNumber(e.price, 5, x + 80, rowY);
            if (i == cursor) {
                // The quantity is shown only on the cursor row.
                drawNumber(quantity, 1, x + 152, rowY);
            }
        }
        graphics.setColor(0xe8ca6e);
        // The box is 220 - 165 - 2 = 53 pixels high.
        graphics.drawRect(x + 4, y + BOX_Y - 3, 167, 220 - BOX_Y - 2);
        graphics.setColor(255, 255, 255);
        if (full && item != null) {
            char[] line = holding[0] != 0 ? ownedLine(holding[1]) : GameStrings.itemNotOwnedNotice();
            graphics.drawChars(line, 0, line.length, x + 8, y + BOX_Y, 0);
        }
        graphics.drawString(goldLabel, x + 8, y + BOX_Y + 2 * TitleScreen.lineHeight, 0);
        drawNumber(RPGMIDlet.instance.inventory.getGold(), 7, x + 80, y + BOX_Y + 2 * TitleScreen.lineHeight);
        TitleScreen.drawFrame(graphics);
    }

    /** Shows a notice in the box until a key is pressed */
    private void showNotice(char[] notice) {
        // Drawn without the holding line, so the notice takes its place.
        drawList(false);
        graphics.drawChars(notice, 0, notice.length, TitleScreen.offsetX + 8, TitleScreen.offsetY + BOX_Y, 0);
        canvas.refresh();
        // Waits for release both before and after the key, so the key that closes the notice does
        // not also reach runMenu.
        TitleScreen.waitForRelease(canvas);
        while (GameScreen.keyToFlags() == 0) {
            TitleScreen.pause(50);
        }
        TitleScreen.waitForRelease(canvas);
    }

    /** Asks whether to buy or sell quantity of item: left yes, right no, fire chooses, the right soft key says no */
    private boolean confirm(String prompt, ItemEntry item) {
        // The quantity is shown with at least one digit, for example the prompt, the name, then
        // "３".
        String msg = prompt + item.name + new String(digits(quantity, 1));
        int x = TitleScreen.offsetX + 8;
        int y = TitleScreen.offsetY + BOX_Y + TitleScreen.lineHeight;
        // 0 is no, the starting choice; left picks yes (1), right picks no. The chosen word is
        // drawn red.
        int selection = 0;
        TitleScreen.waitForRelease(canvas);
        while (true) {
            drawList(false);
            graphics.drawString(msg, x, TitleScreen.offsetY + BOX_Y, 0);
            graphics.setColor(selection != 0 ? 0xff0000 : 0xffffff);
            graphics.drawString(GameStrings.yes(), x + 40, y, 0);
            graphics.setColor(selection != 0 ? 0xffffff : 0xff0000);
            graphics.drawString(GameStrings.no(), x + 40 + 3 * TitleScreen.charWidth, y, 0);
            canvas.refresh();
            switch (GameScreen.keyToFlags()) {
                case GameCanvas.LEFT_PRESSED: selection = 1; break;
                case GameCanvas.RIGHT_PRESSED: selection = 0; break;
                case GameCanvas.FIRE_PRESSED:
                    TitleScreen.waitForRelease(canvas);
                    return selection != 0;
                // 2048 is the right soft key, which answers no.
                case 2048:
                    TitleScreen.waitForRelease(canvas);
                    return false;
            }
            TitleScreen.pause(100);
        }
    }

    private void drawNumber(int n, int width, int x, int y) {
        char[] c = digits(n, width);
        graphics.drawChars(c, 0, c.length, x, y, 0);
    }

    /** "You hold n of this item": itemOwnedNotice with its "/n" replaced by n */
    private static char[] ownedLine(int n) {
        String s = new String(GameStrings.itemOwnedNotice());
        int at = s.indexOf("/n");
        // Example: with n = 3, "/n" becomes "３". Width 0 means no padding.
        return (s.substring(0, at) + String.valueOf(digits(n, 0)) + s.substring(at + 2)).toCharArray();
    }

    /** n in full-width digits, padded in front with ideographic spaces to width (no padding when 0) */
    private static char[] digits(int n, int width) {
        char[] d = GameStrings.fullWidthDigits();
        StringBuffer sb = new StringBuffer();
        do {
            // Entries 0..9 of the table are the digits and entry 10 the padding space. Example:
            // digits(42, 5) gives three pad spaces then "４２".
            sb.insert(0, d[n % 10]);
            n /= 10;
        } while (n > 0);
        while (sb.length() < width) {
            sb.insert(0, d[10]);
        }
        return sb.toString().toCharArray();
    }
}
