package battle;

import game.GameScreen;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

/** A battle: the party's team against the monsters, fought turn by turn on the game's canvas */
public final class BattleCanvas {

    public static BattleCanvas instance;
    public boolean finished;
    public boolean escapeRequested;

    /** An event battle against the monsters given */
    public BattleCanvas(GameScreen screen, Graphics graphics, int[] monsters) {
        instance = this;
    }

    /** A random encounter among the map's monster groups */
    public BattleCanvas(GameScreen screen, Graphics graphics, int[] eventIds, int[] eventParams) {
        instance = this;
    }

    public void play() {
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    public static InputStream openResource(Class cls, String name) {
        return cls.getResourceAsStream(name);
    }

    public static boolean checkHash3() {
        return false;
    }

    public static boolean checkHash17() {
        return false;
    }

    public static boolean isSceneDisabled() {
        return false;
    }

    public static boolean isEffectDisabled() {
        return false;
    }
}
