/*
 * Models timed battle effects that scale a unit's stats by percentages, with static helpers that
 * work on a Vector of them. updateEffects is the entry point: it drops effects by id and builds
 * each requested effect from a fixed table keyed by id. Each new effect is stamped with
 * BattleCanvas.instance.turnCounter, and its removeIds then evict the effects it conflicts with.
 * removeExpired later drops effects whose lifetime has passed, subject to a random roll against
 * expireChance, while combinedMultipliers folds all rates into ten percentages. The remaining
 * helpers scan the list for fatal, primary, weakPose or kind 4.
 */
package current;

import battle.BattleCanvas;
import battle.BattleLayout;

import java.util.Vector;

public final class StatusEffect {
    private int[]    addIds;
    private int effectId;
    /**
     * Turn count at creation; removeExpired measures age from it.
     */
    public int startTime;
    public int priority;
    private int kind;
    private int maxHpRate;  private int maxMpRate; private int strengthRate;
    private int constitutionRate;     private int agilityRate;   private int intellectRate;
    private int attackRate;      private int defenseRate;      private int hitRate;
    private int             evasionRate;
    private boolean fatal;
    public boolean alwaysHit;
    public boolean primary;
    private boolean weakPose;
    public int icon;
    public int lifetime;
    public int expireChance;
    public int knockOffChance;
    private int[] removeIds;

    /**
     * Only startTime, effectId, icon, kind, the agility, attack and defense rates, weakPose,
     * lifetime, expireChance, primary, priority and removeIds come from the arguments. The other
     * rates are fixed at 100 (no change), knockOffChance at 0, fatal and alwaysHit at false, and
     * addIds at null.
     */
    public StatusEffect (int startTime, int effectId, String nameKey, int icon, int kind, int maxHpRate, int maxMpRate, int strengthRate, int constitutionRate, int agilityRate, int intellectRate, int attackRate, int defenseRate, int hitRate, int evasionRate, boolean fatal, int lifetime, int expireChance, int knockOffChance, boolean weakPose, boolean alwaysHit, boolean uniqueActive, boolean hasAura, boolean primary, int priority, int[] addIds, int[] removeIds) {
        this.startTime = startTime;
        this.addIds = null;
        this.removeIds = removeIds;
        this.effectId = effectId;
        this.icon = icon;
        this.kind = kind;
        this.maxHpRate = 100;
        this.maxMpRate = 100;
        this.strengthRate = 100;
        this.constitutionRate = 100;
        this.agilityRate = agilityRate;
        this.intellectRate = 100;
        this.attackRate = attackRate;
        this.defenseRate = defenseRate;
        this.hitRate = 100;
        this.evasionRate = 100;
        this.weakPose = weakPose;
        this.lifetime = lifetime;
        this.expireChance = expireChance;
        this.knockOffChance = 0;
        this.fatal = false;
        this.alwaysHit = false;
        this.primary = primary;
        this.priority = priority;
    }

    /**
     * Scans in list order and returns true at the first effect with fatal set; a null or empty
     * Vector gives false.
     */
    public static boolean anyFatal(Vector effects) {
        if (effects != null && effects.size() > 0) {
            for (int index = 0; index < effects.size(); ++index) {
                StatusEffect effect;
                if ((effect = (StatusEffect) effects.elementAt(index)).fatal) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the priority of the first primary effect in list order, not the highest one, or 0
     * when none is primary; e.g. a list holding 1901001 (priority 10) reports 10.
     */
    public static int getLeadPriority(Vector effects) {
        if (effects != null && effects.size() > 0) {
            for (int index = 0; index < effects.size(); ++index) {
                StatusEffect effect;
                if ((effect = (StatusEffect) effects.elementAt(index)).primary) {
                    return effect.priority;
                }
            }
        }

        return 0;
    }

    /**
     * An effect qualifies once now - startTime reaches lifetime; it is then removed only if a roll
     * of 1..100 is at most expireChance, so 100 always removes, 50 about half the time, and 0
     * never. E.g. lifetime 3 started at turn 2 qualifies at turn 5.
     */
    public static void removeExpired(Vector effects, int now) {
        if (effects != null && effects.size() > 0) {
            for (int index = 0; index < effects.size(); ++index) {
                StatusEffect effect;
                if (now - (effect = (StatusEffect) effects.elementAt(index)).startTime >= effect.lifetime && ((BattleLayout.random.nextInt() >>> 16) % 100) + 1 <= effect.expireChance) {
                    // index-- makes the loop re-check the element that shifted into this position
                    // after the removal.
                    effects.removeElementAt(index--);
                }
            }
        }

    }

    /**
     * Returns true when any effect has kind 4, such as 1901003; the int argument is not read.
     */
    public static boolean hasKindFour(Vector effects, int unused) {
        if (effects != null && effects.size() > 0) {
            for (int index = 0; index < effects.size(); ++index) {
                StatusEffect effect;
                if ((effect = (StatusEffect) effects.elementAt(index)).kind == 4) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Multiplies the rates of every effect together as percentages, with integer division after
     * each step and a floor of 1 so no multiplier reaches 0. E.g. attack rates 200 then 50:
     * 200*100/100 = 200, then 50*200/100 = 100. With no effects all ten stay 100.
     */
    public static int[] combinedMultipliers(Vector effects) {
        int maxHpMult = 100;
        int maxMpMult = 100;
        int strengthMult = 100;
        int constitutionMult = 100;
        int agilityMult = 100;
        int intellectMult = 100;
        int attackMult = 100;
        int defenseMult = 100;
        int hitMult = 100;
        int evasionMult = 100;
        if (effects != null && effects.size() > 0) {
            for (int i = 0; i < effects.size(); i++) {
                StatusEffect eff = (StatusEffect) effects.elementAt(i);
                maxHpMult = Math.max((eff.maxHpRate * maxHpMult) / 100, 1);
                maxMpMult = Math.max((eff.maxMpRate * maxMpMult) / 100, 1);
                strengthMult = Math.max((eff.strengthRate * strengthMult) / 100, 1);
                constitutionMult = Math.max((eff.constitutionRate * constitutionMult) / 100, 1);
                agilityMult = Math.max((eff.agilityRate * agilityMult) / 100, 1);
                intellectMult = Math.max((eff.intellectRate * intellectMult) / 100, 1);
                attackMult = Math.max((eff.attackRate * attackMult) / 100, 1);
                defenseMult = Math.max((eff.defenseRate * defenseMult) / 100, 1);
                hitMult = Math.max((eff.hitRate * hitMult) / 100, 1);
                evasionMult = Math.max((eff.evasionRate * evasionMult) / 100, 1);
            }
        }

        // Order: max HP, max MP, strength, constitution, agility, intellect, attack, defense, hit,
        // evasion.
        return new int[]{maxHpMult, maxMpMult, strengthMult, constitutionMult, agilityMult, intellectMult, attackMult, defenseMult, hitMult, evasionMult};
    }

    public static void updateEffects(Vector effects, int[] removeIds, int[] addIds) {
        // Every added effect starts at this turn count, so removeExpired's now argument is
        // expected in the same turns.
        int turn = BattleCanvas.instance.turnCounter;
        // For each id only the first matching effect is removed; ids not present are skipped.
        if (removeIds != null) {
            for (int i = 0; i < removeIds.length; ++i) {
                if (effects.size() != 0) {
                    for (int j = 0; j < effects.size(); ++j) {
                        StatusEffect effect;
                        if ((effect = (StatusEffect) effects.elementAt(j)).effectId == removeIds[i]) {
                            effects.removeElementAt(j);
                            break;
                        }
                    }
                }
            }
        }

        if (addIds != null) {
            for (int i = 0; i < addIds.length; ++i) {
                // An id already in the list is not added again, and its startTime is not
                // refreshed.
                boolean found = false;
                if (effects.size() != 0) {
                    for (int j = 0; j < effects.size(); ++j) {
                        StatusEffect existing;
                        if ((existing = (StatusEffect) effects.elementAt(j)).effectId == addIds[i]) {
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    new BattleUnit();
                    StatusEffect effect;
                    switch (addIds[i]) {
                        case 1901001:
                            // 1901001 and 1901002 evict each other, so at most one of the pair
                            // remains after either is added; they are the only primary effects in
                            // this table, with priority 10 and 15.
                            effect = new StatusEffect(turn, 1901001, "", 6, 0, 100, 100, 100, 100, 100, 100, 100, 100, 100,
                                    100, false, 3, 100, 0, true, false, false, false, true, 10, null,
                                    new int[]{1901002});
                            break;
                        case 1901002:
                            effect = new StatusEffect(turn, 1901002, "", 6, 0, 100, 100, 100, 100, 100, 100, 100, 100, 100,
                                    100, false, 3, 100, 0, true, false, false, false, true, 15, null,
                                    new int[]{1901001});
                            break;
                        case 1901003:
                            effect = new StatusEffect(turn, 1901003, "", 7, 4, 100, 100, 100, 100, 100, 100, 100, 100, 100,
                                    100, false, 3, 100, 0, true, false, false, false, false, 0, null, null);
                            break;
                        case 1901004:
                            // 1901004 to 1901006 double attack, defense or agility for 5 turns and
                            // evict their halving counterparts 1901007 to 1901009, which in turn
                            // evict them.
                            effect = new StatusEffect(turn, 1901004, "", 0, 0, 100, 100, 100, 100, 100, 100,
                                    200, 100, 100, 100, false, 5, 100, 0, false, false, false, false, false, 0, null,
                                    new int[]{1901007});
                            break;
                        case 1901005:
                            effect = new StatusEffect(turn, 1901005, "", 2, 0, 100, 100, 100, 100, 100, 100,
                                    100, 200, 100, 100, false, 5, 100, 0, false, false, false, false, false, 0, null,
                                    new int[]{1901008});
                            break;
                        case 1901006:
                            effect = new StatusEffect(turn, 1901006, "", 4, 0, 100, 100, 100, 100, 200, 100,
                                    100, 100, 100, 100, false, 5, 100, 0, false, false, false, false, false, 0, null,
                                    new int[]{1901009});
                            break;
                        case 1901007:
                            effect = new StatusEffect(turn, 1901007, "", 1, 0, 100, 100, 100, 100, 100, 100,
                                    50, 100, 100, 100, false, 3, 50, 0, false, false, false, false, false, 0, null,
                                    new int[]{1901004});
                            break;
                        case 1901008:
                            effect = new StatusEffect(turn, 1901008, "", 3, 0, 100, 100, 100, 100, 100, 100,
                                    100, 50, 100, 100, false, 3, 50, 0, false, false, false, false, false, 0, null,
                                    new int[]{1901005});
                            break;
                        case 1901009:
                            effect = new StatusEffect(turn, 1901009, "", 5, 0, 100, 100, 100, 100, 50, 100,
                                    100, 100, 100, 100, false, 3, 50, 0, false, false, false, false, false, 0, null,
                                    new int[]{1901006});
                            break;
                        case 1901010:
                            // Lifetime 0 makes it qualify for expiry at once, but expireChance 0
                            // means removeExpired never drops it; it doubles attack and defense
                            // and clears all three halving effects.
                            effect = new StatusEffect(turn, 1901010, "", -1, 0, 100, 100, 100, 100, 100, 100,
                                    200, 200, 100, 100, false, 0, 0, 0, false, false, false, false, false, 0, null,
                                    new int[]{1901007, 1901008, 1901009});
                            break;
                        case 1901011:
                            // 1901011 to 1901013 raise one stat by half for 3 turns and clear both
                            // the doubling and the halving effect on that stat.
                            effect = new StatusEffect(turn, 1901011, "", 0, 0, 100, 100, 100, 100, 100, 100, 150,
                                    100, 100, 100, false, 3, 100, 0, false, false, false, false, false, 0, null,
                                    new int[]{1901004, 1901007});
                            break;
                        case 1901012:
                            effect = new StatusEffect(turn, 1901012, "", 2, 0, 100, 100, 100, 100, 100, 100, 100,
                                    150, 100, 100, false, 3, 100, 0, false, false, false, false, false, 0, null,
                                    new int[]{1901005, 1901008});
                            break;
                        case 1901013:
                            effect = new StatusEffect(turn, 1901013, "", 4, 0, 100, 100, 100, 100, 150, 100, 100,
                                    100, 100, 100, false, 3, 100, 0, false, false, false, false, false, 0, null,
                                    new int[]{1901006, 1901009});
                            break;
                        default:
                            // an id that is no effect adds nothing
                            continue;
                    }
                    // Added before the recursive call below; every effect built here has null
                    // addIds, so that call only runs its removal loop and recurses no further.
                    effects.addElement(effect);
                    // the new effect cancels the effects it replaces
                    updateEffects(effects, effect.removeIds, effect.addIds);
                }
            }
        }

    }

    /**
     * Unlike the other helpers this has no null check, so effects must be non-null.
     */
    public static boolean anyWeakPose(Vector effects) {
        for (int index = 0; index < effects.size(); ++index) {
            StatusEffect effect;
            if ((effect = (StatusEffect) effects.elementAt(index)).weakPose) {
                return true;
            }
        }

        return false;
    }
}
