package current;

import java.util.Hashtable;

/** The item table (item id string -> ItemEntry) and the skills by id */
public final class ItemTable {

    public Hashtable itemTable = new Hashtable();

    public SkillData getItem(int id) {
        return null;
    }
}
