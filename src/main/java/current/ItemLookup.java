/*
 * Fetches an item entry from the game's item table by its decimal id.
 */
package current;

public final class ItemLookup {
    public static ItemEntry     lookupItem (int id) {
        return (ItemEntry) RPGMIDlet.instance.gameData.itemTable.get(String.valueOf(id));
    }

}
