package dialog;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the publisher's service/ad dialog SDK, which is not to be had here.
 * It shows nothing and returns at once, so that the game goes on.
 */
public final class Dialogs {

    public static void show(MIDlet midlet, Displayable back, String code, String title, String text, int width, int height, int leftKey, int rightKey) {
    }
}
