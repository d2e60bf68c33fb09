package current;

import game.TitleScreen;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: starts the title screen and holds the party, the inventory and the item table */
public final class RPGMIDlet extends MIDlet {

    public static RPGMIDlet instance;
    public TitleScreen canvas;
    public ItemTable gameData;
    public PartyState heroPool;
    public Inventory inventory;

    protected void startApp() {
        if (instance != null) {
            return;
        }
        instance = this;
        gameData = new ItemTable();
        canvas = new TitleScreen();
        new Thread(canvas).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
