package game;

import java.util.Vector;

/** One page of an actor's event: handles the frame's trigger and runs a branch's commands */
public interface ResultListener {

    boolean handle(boolean triggered);

    void onResult(Vector commands);
}
