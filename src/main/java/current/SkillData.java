package current;

/** A skill: its MP cost, its power and spread, its target and the effects it removes and adds */
public final class SkillData {

    /**
     * Filled from the nine columns of skills.txt, in field order.
     */
    public int id;
    public String name;
    public int mp;
    public int power;
    public int variance;
    public int effectRate;
    public int targetType;
    public int[] removedEffectIds;
    public int[] addedEffectIds;
}
