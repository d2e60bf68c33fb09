package battle;

import java.util.Vector;

//
// Item buffer
//

public final class ItemBuffer {

    //
    // Item list and slot table
    //
    
    Vector items = new Vector();
    /**
     * Fixed at 25 entries, all starting at zero.
     */
    int[] slots = new int[20 + 5];
}
