package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/** The game's canvas: the key state its screens poll, and the buffer they draw on */
public class GameScreen extends GameCanvas {

    /** GameCanvas flags of the key held: 2 up, 4 left, 32 right, 64 down, 256 fire, 512 left soft, 2048 right soft */
    public static volatile int pressedKey;
    private static Graphics bufferGraphics;

    public GameScreen() {
        super(false);
        setFullScreenMode(true);
        bufferGraphics = getGraphics();
    }

    public void keyPressed(int keyCode) {
        switch (keyCode) {
            case -6: case -21: pressedKey = 512; return;
            case -7: case -22: pressedKey = 2048; return;
        }
        switch (getGameAction(keyCode)) {
            case UP: pressedKey = 2; return;
            case LEFT: pressedKey = 4; return;
            case RIGHT: pressedKey = 32; return;
            case DOWN: pressedKey = 64; return;
            case FIRE: pressedKey = 256; return;
        }
    }

    public void keyReleased(int keyCode) {
        pressedKey = 0;
    }

    public static int keyToFlags() {
        return pressedKey;
    }

    public static Graphics getBufferGraphics() {
        return bufferGraphics;
    }

    public final void refresh() {
        flushGraphics();
    }
}
