package current;

/** An item: what it adds when equipped, what it does when used, and its price in the shop */
public final class ItemEntry {

    public int id;
    public String name;
    public int price;
    public boolean owned;
    public boolean purchasable;
    public int attack, defense, damage, hp, mp, agility, luck, intellect, vitality, spirit, accuracy;
    public int targetType;
    public int hpAmount;
    public int defenseFactor;
    public int evasionAmount;
    public int effectChance;
    public int[] statusEffects;
    public int[] statusParams;
}
