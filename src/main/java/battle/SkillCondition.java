/*
 * A trigger made of up to three optional tests: an exact turn, an ally's HP percentage and an
 * enemy's HP percentage. A test is switched on by passing any value other than -1. isSatisfied
 * reads live battle state from BattleCanvas.instance and passes only when every enabled test
 * passes, so a condition with none enabled never passes. anyEnabled scans a vector of conditions,
 * and addListener collects BattleAnimator objects in a lazily created vector.
 */
package battle;

import java.util.Vector;

//
// Skill Condition
// Checks whether battle conditions are met.
//

public final class SkillCondition {

    private int requiredTurn;
    private int heroId;
    private int enemyIndex;
    private int heroHpPercent;
    private int enemyHpPercent;


    private boolean checksTurn = false;
    private boolean checksHeroHp = false;
    private boolean checksEnemyHp = false;
    
    boolean enabled = false;
    Vector listeners;





    //
    // Initialization
    //
    public SkillCondition(int requiredTurn, int heroId, int heroHpPercent, int enemyIndex, int enemyHpPercent) {


        // -1 marks a test as unused. Any other value, including 0, enables it.
        if (requiredTurn != -1) {
            checksTurn = true;
            enabled = true;
            this.requiredTurn = requiredTurn;
        }

        if (heroId != -1) {
            checksHeroHp = true;
            enabled = true;
            this.heroId = heroId;
            this.heroHpPercent = heroHpPercent;
        }

        if (enemyIndex != -1) {
            checksEnemyHp = true;
            enabled = true;
            this.enemyIndex = enemyIndex;
            this.enemyHpPercent = enemyHpPercent;
        }
    }



    //
    // Is the condition met?
    //
    public final boolean isSatisfied() {
        if (!enabled) {
            return false;
        }
        
        

        boolean result = true, turnReached, heroLow, enemyLow;
        turnReached = heroLow = enemyLow = false;

        if (checksTurn) {            
            // The test matches only on that exact turn, not on later ones.
            if (BattleCanvas.instance.turnCounter == requiredTurn) {
                turnReached = true;
            }
        }

        if (checksHeroHp) {
            BattleUnit[] units = BattleCanvas.instance.allies;

            for (int i = 0; i < units.length; i++) {
                if (units[i].character.getId() == heroId) {
                    // Integer percentage: 25 of a max of 80 gives 31. Every ally with the matching
                    // id is checked, and any one at or below the threshold is enough.
                    if (units[i].character.getHp() * 100 / units[i].getMaxHp() <= heroHpPercent) {
                        heroLow = true;
                    }
                }
            }
        }

        
        
        if (checksEnemyHp) {
            BattleUnit[] units = BattleCanvas.instance.enemies;
            // enemyIndex is used directly as an array index, so it must be within the enemies
            // array.
            if (units[enemyIndex].character.getHp() * 100 / units[enemyIndex].getMaxHp() <= enemyHpPercent) {
                enemyLow = true;
            }
        }


        // Each disabled test contributes true, leaving a logical AND of the enabled ones.
        result &= checksTurn ? turnReached : true;
        result &= checksHeroHp ? heroLow : true;
        result &= checksEnemyHp ? enemyLow : true;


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
    public static boolean anyEnabled(Vector conditions) {
        if (conditions == null) {
            return false;
        } else {
            for (int i = 0; i < conditions.size(); i++) {
                SkillCondition cond = (SkillCondition) conditions.elementAt(i);
                if (cond.enabled) {
                    return true;
                }
            }
            
            return false;
        }
    }

}
