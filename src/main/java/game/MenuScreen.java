package game;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/** The item shop of event type 3: buy mode lists the goods, sell mode what the inventory can sell */
public final class MenuScreen {

    int mode;
    Vector entries;
    int cursor;
    int scrollTop;
    int pageSize;
    int quantity;
    int[] limit = new int[2];
    boolean active = true;
    GameScreen canvas;

    MenuScreen(GameScreen canvas, Graphics graphics, Vector items, int mode, int amount, String text1, String text2, String text3, String text4, String text5, String text6) {
        this.canvas = canvas;
        this.mode = mode;
        this.entries = items;
    }

    void drawShopList(boolean full) {
    }

    void drawSaleList(boolean full) {
    }

    void buySelected() {
    }

    void sellSelected() {
    }
}
