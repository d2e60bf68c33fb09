package d;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator's billing SDK, which is not to be had here.
 * It charges nothing and answers unpaid; only a test's own call to setPaid makes it answer paid.
 */
public final class PurchaseManager {

    private static boolean paid;

    public static boolean pay(MIDlet midlet, Displayable carrier, String itemName, String channel, String code, String extra, int price, boolean confirm) {
        return paid;
    }

    public static void setStatus(String code, int status) {
    }

    /** For tests only */
    public static void setPaid(boolean answer) {
        paid = answer;
    }
}
