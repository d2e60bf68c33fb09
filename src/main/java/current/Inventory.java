/*
 * Keeps the party's gold and its items as int[]{itemId, count} pairs in one Vector, which addItem
 * keeps to one pair per id by merging counts.
 */
package current;

import java.util.Vector;

/** The party's items, as int[]{itemId, count}, and its gold */
public final class Inventory {

    private Vector entries = new Vector();
    private int gold;

    /**
     * Returns the live list, not a copy, so callers that edit a pair's count change the inventory
     * itself.
     */
    public Vector getEntries() {
        return entries;
    }

    public void setEntries(Vector entries) {
        this.entries = entries;
    }

    public int entryCount() {
        return entries.size();
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void addGold(int n) {
        gold += n;
    }

    public void removeGold(int n) {
        // Clamps at zero: removing 50 from 30 gold leaves 0, not -20; addGold has no such bound.
        gold = Math.max(0, gold - n);
    }

    public void addItem(int id, int n) {
        // A linear search merges into the pair already held; adding 3 to an id held at 2 gives 5,
        // and only an unseen id appends a new pair.
        for (int i = 0; i < entries.size(); i++) {
            int[] e = (int[]) entries.elementAt(i);
            if (e[0] == id) {
                e[1] += n;
                return;
            }
        }
        entries.addElement(new int[] { id, n });
    }

    public void removeItem(int id, int n) {
        for (int i = 0; i < entries.size(); i++) {
            int[] e = (int[]) entries.elementAt(i);
            if (e[0] == id) {
                e[1] -= n;
                // The pair goes once its count drops to zero or below, so removing more than is
                // held drops the entry; an id not held changes nothing.
                if (e[1] <= 0) {
                    entries.removeElementAt(i);
                }
                return;
            }
        }
    }
}
