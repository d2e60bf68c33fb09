package game;

import java.util.Vector;

/** One page of an actor's event: its commands, run when the page is triggered */
public final class TriggerEvent implements ResultListener {

    static boolean halted;
    Vector commands = new Vector();
    ResourceReader group;
    Vector moves;

    TriggerEvent(ResourceReader group, Vector moves) {
        this.group = group;
        this.moves = moves;
    }

    public boolean handle(boolean triggered) {
        return false;
    }

    public void onResult(Vector commands) {
    }
}
