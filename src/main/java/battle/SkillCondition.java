package battle;

import java.util.Vector;

//
// Skill Condition
// Checks whether battle conditions are met.
//

public final class SkillCondition {

    private int requiredId;
    private int requiredGroup;
    private int hpIndex;
    private int minHpPercent;
    private int maxHpPercent;


    private boolean checksIdentity = false;
    private boolean checksGroup = false;
    private boolean checksHpRatio = false;
    
    boolean enabled = false;
    Vector listeners;





    //
    // Initialization
    //
    public SkillCondition(int requiredId, int requiredGroup, int minHpPercent, int hpIndex, int maxHpPercent) {


        if (requiredId != -1) {
            checksIdentity = true;
            enabled = true;
            this.requiredId = requiredId;
        }

        if (requiredGroup != -1) {
            checksGroup = true;
            enabled = true;
            this.requiredGroup = requiredGroup;
            this.minHpPercent = minHpPercent;
        }

        if (hpIndex != -1) {
            checksHpRatio = true;
            enabled = true;
            this.hpIndex = hpIndex;
            this.maxHpPercent = maxHpPercent;
        }
    }



    //
    // Is the condition met?
    //
    public final boolean isSatisfied() {
        if (!enabled) {
            return false;
        }
        
        

        boolean result = true, p, q, r;
        p = q = r = false;

        if (checksIdentity) {            
            if (BattleCanvas.instance.turnCounter == requiredId) {
                p = true;
            }
        }

        if (checksGroup) {
            BattleUnit[] li = BattleCanvas.instance.allies;

            for (int i = 0; i < li.length; i++) {
                if (li[i].character.getId() == requiredGroup) {
                    if (li[i].character.getHp() * 100 / li[i].getMaxHp() <= minHpPercent) {
                        q = true;
                    }
                }
            }
        }

        
        
        if (checksHpRatio) {
            BattleUnit[] li = BattleCanvas.instance.enemies;
            if (li[hpIndex].character.getHp() * 100 / li[hpIndex].getMaxHp() <= maxHpPercent) {
                r = true;
            }
        }


        result &= checksIdentity ? p : true;
        result &= checksGroup ? q : true;
        result &= checksHpRatio ? r : true;


        return result;
    }



    //
    // Add a listener object
    //
    public final void addListener(BattleAnimator anim) {
        if (listeners == null) {
            listeners = new Vector();
        }

        listeners.addElement(anim);


    }


    //
    // Is any condition in the list enabled?
    //
    public static boolean anyEnabled(Vector x) {
        if (x == null) {
            return false;
        } else {
            for (int i = 0; i < x.size(); i++) {
                SkillCondition cond = (SkillCondition) x.elementAt(i);
                if (cond.enabled) {
                    return true;
                }
            }
            
            return false;
        }
    }

}
