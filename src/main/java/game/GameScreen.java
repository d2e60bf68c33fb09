package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/** The game's canvas: the key state its screens poll, and the buffer they draw on */
public class GameScreen extends GameCanvas {

    /** GameCanvas flags of the key held: 2 up, 4 left, 32 right, 64 down, 256 fire, 512 left soft, 2048 right soft */
    public static volatile int pressedKey;
    /** The last key pressed and not read yet, so that a short tap between two reads is not lost */
    private static volatile int latchedKey;
    private static Graphics bufferGraphics;

    public GameScreen() {
        // false keeps keyPressed and keyReleased called, which is how the key state is set.
        super(false);
        setFullScreenMode(true);
        bufferGraphics = getGraphics();
    }

    public void keyPressed(int keyCode) {
        switch (keyCode) {
            // -6/-21 are taken as the left soft key and -7/-22 as the right.
            case -6: case -21: pressedKey = 512; break;
            case -7: case -22: pressedKey = 2048; break;
            // A key with no game action leaves pressedKey as it was.
            default:
                switch (getGameAction(keyCode)) {
                    case UP: pressedKey = UP_PRESSED; break;
                    case LEFT: pressedKey = LEFT_PRESSED; break;
                    case RIGHT: pressedKey = RIGHT_PRESSED; break;
                    case DOWN: pressedKey = DOWN_PRESSED; break;
                    case FIRE: pressedKey = FIRE_PRESSED; break;
                }
        }
        latchedKey = pressedKey;
    }

    public void keyReleased(int keyCode) {
        // Any release clears the held key, even while another key is still down.
        pressedKey = 0;
    }

    public static int keyToFlags() {
        // A held key wins. Otherwise the latched tap is used. Clearing the latch makes one tap
        // read only once.
        int key = pressedKey != 0 ? pressedKey : latchedKey;
        latchedKey = 0;
        return key;
    }

    public static Graphics getBufferGraphics() {
        return bufferGraphics;
    }

    public final void refresh() {
        flushGraphics();
    }
}
