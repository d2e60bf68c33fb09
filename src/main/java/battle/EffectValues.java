package battle;

import java.util.Vector;

//
// Effect Values -- value table and entry list
//

public final class EffectValues {

    /**
     * values starts null; entries starts empty.
     */
    int[] values;
    Vector entries = new Vector();
}
