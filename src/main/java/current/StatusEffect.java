package current;

import battle.BattleCanvas;
import battle.BattleLayout;

import java.util.Vector;

public final class StatusEffect {
    private int[]    addIds;
    private int effectId;
    public int startTime;
    public int priority;
    private int kind;
    private int attackRate;  private int defenseRate; private int speedRate;
    private int hitRate;     private int dodgeRate;   private int critRate;
    private int hpRate;      private int mpRate;      private int expRate;
    private int             dropRate;
    private boolean active;
    public boolean ready;
    public boolean primary;
    private boolean persistent;
    public int cooldown;
    public int lifetime;
    public int chance;
    public int stackCount;
    private int[] removeIds;

    public StatusEffect (int startTime, int effectId, String nameKey, int spellType, int kind, int attackRate, int defenseRate, int speedRate, int hitRate, int dodgeRate, int critRate, int hpRate, int mpRate, int expRate, int dropRate, boolean active, int lifetime, int chance, int stackCount, boolean persistent, boolean ready, boolean uniqueActive, boolean hasAura, boolean primary, int priority, int[] addIds, int[] removeIds) {
        this.startTime = startTime;
        this.addIds = null;
        this.removeIds = removeIds;
        this.effectId = effectId;
        this.cooldown = spellType;
        this.kind = kind;
        this.attackRate = 100;
        this.defenseRate = 100;
        this.speedRate = 100;
        this.hitRate = 100;
        this.dodgeRate = dodgeRate;
        this.critRate = 100;
        this.hpRate = hpRate;
        this.mpRate = mpRate;
        this.expRate = 100;
        this.dropRate = 100;
        this.persistent = persistent;
        this.lifetime = lifetime;
        this.chance = chance;
        this.stackCount = 0;
        this.active = false;
        this.ready = false;
        this.primary = primary;
        this.priority = priority;
    }

    public static boolean anyActive(Vector effects) {
        if (effects != null && effects.size() > 0) {
            for (int index = 0; index < effects.size(); ++index) {
                StatusEffect effect;
                if ((effect = (StatusEffect) effects.elementAt(index)).active) {
                    return true;
                }
            }
        }

        return false;
    }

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

    public static void removeExpired(Vector effects, int now) {
        if (effects != null && effects.size() > 0) {
            for (int index = 0; index < effects.size(); ++index) {
                StatusEffect effect;
                if (now - (effect = (StatusEffect) effects.elementAt(index)).startTime >= effect.lifetime && ((BattleLayout.random.nextInt() >>> 16) % 100) + 1 <= effect.chance) {
                    effects.removeElementAt(index--);
                }
            }
        }

    }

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

    public static int[] combinedMultipliers(Vector effects) {
        int attackMult = 100;
        int defenseMult = 100;
        int speedMult = 100;
        int hitMult = 100;
        int dodgeMult = 100;
        int critMult = 100;
        int hpMult = 100;
        int mpMult = 100;
        int expMult = 100;
        int dropMult = 100;
        if (effects != null && effects.size() > 0) {
            for (int i = 0; i < effects.size(); i++) {
                StatusEffect eff = (StatusEffect) effects.elementAt(i);
                attackMult = Math.max((eff.attackRate * attackMult) / 100, 1);
                defenseMult = Math.max((eff.defenseRate * defenseMult) / 100, 1);
                speedMult = Math.max((eff.speedRate * speedMult) / 100, 1);
                hitMult = Math.max((eff.hitRate * hitMult) / 100, 1);
                dodgeMult = Math.max((eff.dodgeRate * dodgeMult) / 100, 1);
                critMult = Math.max((eff.critRate * critMult) / 100, 1);
                hpMult = Math.max((eff.hpRate * hpMult) / 100, 1);
                mpMult = Math.max((eff.mpRate * mpMult) / 100, 1);
                expMult = Math.max((eff.expRate * expMult) / 100, 1);
                dropMult = Math.max((eff.dropRate * dropMult) / 100, 1);
            }
        }

        int[] multipliers = new int[]{attackMult, defenseMult, speedMult, hitMult, dodgeMult, critMult, hpMult, mpMult, expMult, dropMult};
        return multipliers;
    }

    public static void updateEffects(Vector effects, int[] removeIds, int[] addIds) {
        int turn = BattleCanvas.instance.turnCounter;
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
                            effect = new StatusEffect(turn, 1901010, "", -1, 0, 100, 100, 100, 100, 100, 100,
                                    200, 200, 100, 100, false, 0, 0, 0, false, false, false, false, false, 0, null,
                                    new int[]{1901007, 1901008, 1901009});
                            break;
                        case 1901011:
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
                    effects.addElement(effect);
                    // the new effect cancels the effects it replaces
                    updateEffects(effects, effect.removeIds, effect.addIds);
                }
            }
        }

    }

    public static boolean anyPersistent(Vector effects) {
        for (int index = 0; index < effects.size(); ++index) {
            StatusEffect effect;
            if ((effect = (StatusEffect) effects.elementAt(index)).persistent) {
                return true;
            }
        }

        return false;
    }
}
