/*
 * Defines a final class whose constructor builds a Vector without keeping any reference to it.
 */
package current;

import java.util.Vector;

public final class BattleUnit {
    public BattleUnit() {
        new Vector();
    }
}
