package current;

/** An item: what it adds when equipped, what it does when used, and its price in the shop */
public final class ItemEntry {

    public int id;
    public String name;
    public int price;
    /**
     * Only the text "1" counts as true; any other value is false.
     */
    public boolean owned;
    public boolean purchasable;
    public int attack, defense, maxHp, maxMp, strength, constitution, agility, intellect, hit, evasion, critRate;
    public int targetType;
    public int hpAmount;
    public int defenseFactor;
    public int mpAmount;
    public int effectChance;
    /**
     * Both are null when their column is empty, as ids returns.
     */
    public int[] removedEffectIds;
    public int[] addedEffectIds;
}
