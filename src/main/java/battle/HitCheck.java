/*
 * Resolves one action between two BattleUnits, with the kind of action chosen by
 * attacker.actionType. checkHit resets all results, rolls hit against a per-type chance, and on a
 * hit rolls a critical, computes damage and subtracts it straight from the defender's HP.
 * applyEffect then may knock effects off the defender and, on a successful roll, apply the added
 * and removed effect ids of the weapon, skill or item. checkHit clears triggered, so applyEffect
 * must run after it for isTriggered to report anything. The static helpers handle level-ups and
 * the agility-based escape roll, and every roll uses BattleLayout.random, so the number and order
 * of draws shapes the random sequence.
 */
package battle;

import java.util.Vector;

//
// Hit Check
// Decides hits, critical hits, damage and status effects of an action.
//

public final class HitCheck {
    
    //
    // Judgment and results
    //
    
    private boolean critical = false;

    private boolean hit = false;
    /**
     * Set only by applyEffect.
     */
    private boolean triggered = false;
    /**
     * Positive values lowered the defender's HP and negative values raised it, for example healing
     * items and skills with negative power.
     */
    private int damage;



    //
    // Hit and damage judgment
    //
    public final void checkHit(BattleUnit attacker, BattleUnit defender) {

        // Resetting first means a miss reports damage 0 and no critical.
        hit = false;
        critical = false;
        triggered = false;
        damage = 0;


        //
        // Receive the current state (to calculate the effect)
        //
        int[] attackerMults = current.StatusEffect.combinedMultipliers(attacker.getEffects());
        int[] defenderMults = current.StatusEffect.combinedMultipliers(defender.getEffects());


        // Shifting nextInt() right with >>> 16 gives 0 to 65535, never negative, so the % 100 + 1
        // roll falls in 1 to 100. A chance of 100 always hits and 0 never does.
        int hitRoll = (BattleLayout.random.nextInt() >>> 16) % 100 + 1;

        
        //
        // Various types of accuracy decision
        //
        current.PlayerState atk = attacker.character;
        
        byte actionType = attacker.actionType;

        int hitChance = 0;

        
        Vector defenderEffects = defender.effects;
        boolean sureHit  = false;

        // Any alwaysHit effect on the defender makes a normal attack certain.
        if (defenderEffects != null && defenderEffects.size() > 0) {
            for (int i = 0; i < defenderEffects.size(); i++) {
                current.StatusEffect eff = (current.StatusEffect) defenderEffects.elementAt(i);
                if (eff.alwaysHit) {
                    sureHit = true;
                    break;
                }
            }
        }
        




        switch (actionType) {
            


            //
            // Normal attack
            //
        case 0: {
            if (sureHit) {
                hitChance = 100;
                break;
            }

            // Attacker hit scaled by multiplier 8, minus defender evasion scaled by multiplier 9.
            // For example, 90 - 20 gives a 70 percent chance. The result may exceed 100 or drop
            // below 0.
            hitChance = atk.getHit() * attackerMults[8] / 100 - defender.character.getEvasion() * defenderMults[9] / 100;

            break;
        }

            

            //
            // Use items attack
            //
        case 2: {
            current.ItemEntry item = BattleCanvas.instance.currentItem;

            hitChance = 100;

            // Target types 3 and 4 connect only with a defender whose HP is exactly 0, and types 1
            // and 2 only with a living one. Any other type always hits.
            if (item.targetType == 3 || item.targetType == 4) {
                if (defender.character.getHp() != 0) {
                    hitChance = 0;
                }
            } else if (item.targetType == 1 || item.targetType == 2) {
                if (defender.character.getHp() == 0) {
                    hitChance = 0;
                }
                
            }

            break;
        }



                
            //
            // Special move -- always hits
            //
        case 1: {
            // A skill's hit chance ends at 100 on every path.
            hitChance = 100;

            current.SkillData skill = BattleCanvas.instance.currentSkill;

            if (skill.power >= 0 && sureHit) {
                hitChance = 100;
                break;
            }

            break;
        }

        }



        //
        // Hit to determine the base probability was
        //
        if (hitRoll <= hitChance) {
            hit = true;
        }




        //
        // If hit, decide the critical hit and the damage
        //

        try {



            if (hit) {
                int actionIndex = attacker.actionIndex;
                
                current.PlayerState dps = defender.character;
                





            // This is still inside the if (hit) block despite the indentation, so a miss skips the
            // critical roll and all damage.
            int critRoll = (BattleLayout.random.nextInt() >>> 16) % 100 + 1;
            int critChance = 0;
            
            switch (actionType) {
                
                
            case 0:
                // Only normal attacks can be critical, with the crit rate read as a percentage
                // against a 1 to 100 roll.
                critChance = atk.getCritRate();
                break;
                

            case 1:
                critChance = 0;
                break;
                

            case 2:
                critChance = 0;
                        
            }
            
            critical = critRoll <= critChance;

            
            
            
            int attack = 0;
            int resistPercent = 0;
            int skillDamage = 0;
            int dmg = 0;
            
            int defense = 0;


            switch (actionType) {
                
                
                
                
                //
                // attack!
                //
            case 0:
                // Attack and strength are scaled by multipliers 6 and 2. Defense and base
                // constitution are scaled by multipliers 7 and 3.
                attack = atk.getAttack() * attackerMults[6] / 100 + atk.getStrength() * attackerMults[2] / 100;

                defense = dps.getDefense() * defenderMults[7] / 100 + dps.getBaseConstitution() * defenderMults[3] / 100;
                // Computed before defense is halved, giving roughly 4/7 of the full defense. A
                // defense of 70 gives 560 / 2 / 7 = 40, and the halved defense is 35.
                int lowAttackLimit = (defense << 3) / 2 / 7;
                defense /= 2;
                

                // Continuing the example, an attack of 100 gives (100 - 35) / 2 = 32.
                int baseDamage = (attack - defense) / 2;

                if (attack - defense >= 0) {
                    if (attack < lowAttackLimit) {
                        // An attack that beats halved defense but sits below the limit deals a
                        // small random amount, from 0 up to attack / 16 - 2. For example, an
                        // attack of 39 gives 39 / 16 - 1 = 1, and anything % 1 is 0.
                        dmg = (BattleLayout.random.nextInt() >>> 16) % (attack / 16 - 1 > 0 ? attack / 16 - 1 : 1);
                        
                    } else {
                        // Base damage, plus a random amount below baseDamage / 16 multiplied by
                        // -1, 0 or +1, plus a further -1, 0 or +1. A base of 32 therefore lands
                        // between 30 and 34.
                        dmg = baseDamage 
                            + (BattleLayout.random.nextInt() >>> 16) % (baseDamage > 16 ? baseDamage / 16 : 1) 
                            * ((BattleLayout.random.nextInt() >>> 16) % 3 - 1)
                            + (BattleLayout.random.nextInt() >>> 16) % 3 - 1;
                        
                    }
                } else if (attack - defense < 0) {
                    // An attack below halved defense always deals 1, or 2 on a critical.
                    dmg = 1;
                }


                if (critical) {
                    dmg <<= 1;
                }

                // A normal attack can never heal. The trailing -1 could otherwise make a base of 0
                // negative.
                dmg = dmg >= 0 ? dmg : 0;

                dps.setHp(dps.getHp() - dmg);

                break;













                //
                // Use spells or special
                //
            case 1:
                skillDamage = 0;

                // The damage data comes from actionIndex, while hit chance and applyEffect read
                // BattleCanvas.instance.currentSkill.
                current.SkillData sp = new current.ItemTable().getSkill(actionIndex);

                // Power 0 leaves both values at 0, so the defender's HP is unchanged. Negative
                // power ignores resistance.
                if (sp.power > 0) {
                    skillDamage = sp.power;
                    resistPercent = defender.character.getSkillResist();
                } else if (sp.power < 0) {
                    skillDamage = sp.power;
                    resistPercent = 0;
                }



                int variance = sp.variance;
                int deviation = 0;
                
                if (variance != 0) {
                    // Deviation is a percentage between -variance and +variance. With variance 10
                    // the modulus is 21, giving -10 to 10, so power 50 at +10 becomes 55.
                    deviation = (BattleLayout.random.nextInt() >>> 16) % (variance * 2 + 1) - variance;
                }

                skillDamage += skillDamage * deviation / 100;

                // Resistance is a percentage cut: 55 with 20 resist gives 44. The result is not
                // clamped here, so a heal can push HP past the max.
                dmg = skillDamage * (100 - resistPercent) / 100;

                dps.setHp(dps.getHp() - dmg);

                break;





                //
                // At the time of the item is used
                //
            case 2:
                

                current.ItemEntry ei = current.ItemLookup.lookupItem(actionIndex);
                    
                    
                dmg = 0;

                
                if (ei.hpAmount > 0) {
                    // A positive hpAmount becomes negative damage, which heals. A negative
                    // hpAmount becomes damage reduced by the defender's defense times
                    // defenseFactor / 20. For example, -40 with defense 30 and factor 2 gives 40 -
                    // 3 = 37.
                    dmg = -1 * ei.hpAmount;
                } else if (ei.hpAmount < 0) {              
                    dmg = -1 * ei.hpAmount - dps.getDefense() * ei.defenseFactor / 20;
                }


                
                int itemDamage = 20 * dmg / 20;
                itemDamage *= critical ? 2 : 1;
                // Only positive item damage is halved, so the 37 above becomes 18, while a heal of
                // 50 stays at -50.
                itemDamage /= dmg > 0 ? 2 : 1;

                
                // advances the random sequence; the value is not used
                BattleLayout.random.nextInt();
                dmg = itemDamage;
                dps.setHp(dps.getHp() - dmg);
                
                if (ei.mpAmount != 0) {
                    dps.setMp(dps.getMp() + ei.mpAmount);
                }



                if (ei.hpAmount == 0) {
                    // When the item has no HP part, the reported damage becomes the negated MP
                    // change (mpAmount 30 reports -30). The defender's HP itself was left
                    // unchanged.
                    dmg =  -1 * ei.mpAmount;
                }
                    

                break;


                


            default:
                break;
            }
            

            // Recorded last, so an exception earlier in this block leaves damage at its reset
            // value of 0.
            damage = dmg;


            }
        } catch (Exception ep) {
            System.err.println("second hit check err!!");
            ep.printStackTrace();
        }
    }
    
    



    //
    // Status effect judgment
    //
    public final void applyEffect(BattleUnit attacker, BattleUnit defender) {

        //
        // Receive the current state (to calculate the effect)
        //
        int[] attackerMults = current.StatusEffect.combinedMultipliers(attacker.getEffects());
        int[] defenderMults = current.StatusEffect.combinedMultipliers(defender.getEffects());

        

        //
        // Judging remove effect
        //
        switch (attacker.actionType) {
            

            //
            // Normal attack -- effects of the target may be removed
            //
        case 0:
            // applyEffect does not read the hit flag itself.
            removeCheck(defender);
            break;

            //
            // Special move -- only when the move has power
            //
        case 1:
            // Skills with zero or negative power, and all items, never run the knock-off roll.
            if (BattleCanvas.instance.currentSkill.power > 0) {
                removeCheck(defender);
            }
            break;
        }

        

        //
        // Check the status effect of the attack
        //

        current.PlayerState atk = attacker.character;
        
        byte actionType = attacker.actionType;

        // Drawn before the switch even when it ends up unused, so it always advances the random
        // sequence.
        int roll = (BattleLayout.random.nextInt() >>> 16) % 100 + 1;
        int chance = 0;

        boolean judge = false;

        
        // The ratio is 8 × defender agility / attacker agility, both effect-scaled, with the
        // divisor floored at 1. For example, 40 against 80 gives 4.
        int agilityRatio = 8 * (defender.character.getAgility() * defenderMults[4] / 100)
            / (attacker.character.getAgility() * attackerMults[4] / 100 > 0 ? attacker.character.getAgility() * attackerMults[4] / 100 : 1);


        switch (actionType) {



            //
            // Normal attack -- chance of the equipped item
            //
        case 0:
            
            current.ItemEntry equipped = atk.getEquipmentItem(0);


            if (equipped != null && (equipped.addedEffectIds != null || equipped.removedEffectIds != null)) {
                // Only equipment slot 0 is consulted, and its effectChance is a percentage.
                chance = equipped.effectChance;
            } else {
                judge = false;
                break;
            }
            

            if (roll <= chance) {

                judge = true;
            }
            break;




            //
            // Special move
            //
        case 1:

            current.SkillData skill = BattleCanvas.instance.currentSkill;

            if (skill.removedEffectIds == null && skill.addedEffectIds == null) {
                judge = false;
                break;
            }

            if (skill.power < 0) {
                chance = 100;
            } else {
                // With a ratio of 4 and an effectRate of 50, the chance is 100 - 2 = 98. A faster
                // defender lowers it.
                chance = 100 - agilityRatio * skill.effectRate / 100;
            }

            if (roll <= chance) {
                judge = true;
            }
            break;


            //
            // The items used at the time of the selection
            //
        case 2: {
            
            current.ItemEntry item = BattleCanvas.instance.currentItem;
                

            if (item.addedEffectIds == null && item.removedEffectIds == null) {
                judge = false;
                break;
            }

            // An item that lists any effect ids always triggers, with no roll.
            judge = true;
            break;
        }


            
        }




        //
        // Effect of judgment (for damage receiving side)
        //
        triggered = judge;

                
        //
        // Reflect the effect of the relationship attack
        // 
        if (triggered) {
            
            Vector defenderEffects = defender.effects;

            switch (attacker.actionType) {


                //
                // Normal attack -- effect of the equipped item
                //
            case 0: {
                current.ItemEntry ei2 = attacker.character.getEquipmentItem(0);
                
                if (ei2 != null) {
                    // The removals are passed before the additions.
                    current.StatusEffect.updateEffects(defenderEffects, ei2.removedEffectIds, ei2.addedEffectIds);
                }
                break;
            }


                //
                // Effect of the special move
                //
            case 1: {

                current.SkillData ai2 = BattleCanvas.instance.currentSkill;
                current.StatusEffect.updateEffects(defenderEffects, ai2.removedEffectIds, ai2.addedEffectIds);
                break;
            }

                //
                // Effect of the selected item
                //
            case 2: {

                current.ItemEntry ei2 = BattleCanvas.instance.currentItem;
                current.StatusEffect.updateEffects(defenderEffects, ei2.removedEffectIds, ei2.addedEffectIds);
                break;
            }


                
            }
        }
    }



    //
    // Determine the effects to be removed
    //
    private static void removeCheck(BattleUnit target) {
        Vector effects = target.getEffects();
        if (effects == null || effects.size() <= 0) {
            return;
        }
        
        // Each effect is rolled on its own against its knockOffChance percentage. The i-- after a
        // removal makes the element that shifted into slot i get checked next.
        for (int i = 0; i < effects.size(); i++) {
            current.StatusEffect effect = (current.StatusEffect) effects.elementAt(i);

            if (effect == null) {
                continue;
            }
            
            int roll = (BattleLayout.random.nextInt() >>> 16) % 100 + 1;
                        
            if (roll <= effect.knockOffChance) {
                effects.removeElementAt(i--);
            }

        }
    }





    //
    // Applies level ups and lists the resulting changes as messages
    //
    public static void describeChanges(current.PlayerState hero, Vector messages) {

        // A hero at or above the level cap gains nothing from this call.
        if (hero.getLevel() >= hero.getLevelCap()) {
            return;
        }

        boolean leveledUp = false;

        String[] statNames = game.GameStrings.getStatNames();

        try {
            // Each pass performs one level-up. The loop ends when exp is insufficient, when the
            // table has no row, or when an exception is caught below.
            while (true) {
                


            // row[0] is the exp needed to leave the current level.
            int[] row = current.ConfirmDialog.getStats(hero.getId(), hero.getLevel());

            if (row == null) {
                return;
            }

            int expNeeded = row[0];

            if (hero.getExp() >= expNeeded) {
                // Surplus exp carries over. For example, 150 exp against 100 needed leaves 50, and
                // the loop tries the next level.
                hero.setExp(hero.getExp() - expNeeded);

                hero.setLevel(hero.getLevel() + 1);


            // leveledUp is false only on the first pass of a call, so the header line is added
            // once. The index of that line is stored only while levelUpLineIndex is still 0.
            if (!leveledUp) {
                if (BattleCanvas.instance.levelUpLineIndex == 0) {
                    BattleCanvas.instance.levelUpLineIndex = messages.size();
                }

                messages.addElement(hero.getNickname() + game.GameStrings.levelUpLabel());
            }



                //
                // The status value to read the table
                //
                int[] newRow = current.ConfirmDialog.getStats(hero.getId(), hero.getLevel());

                // The row for the new level is read here. A missing row throws, and the exception
                // is printed by the catch, ending the loop.
                hero.setExpToNextLevel(newRow[0]);

                int oldMaxHp = hero.getBaseMaxHp();
                hero.setBaseMaxHp(newRow[1]);

                // HP is refilled only after the base max is raised, so it reaches the new max. MP
                // is handled the same way below.
                hero.setHp(hero.getMaxHp(0));
                

                int gain = hero.getBaseMaxHp() - oldMaxHp;

                if (gain != 0) {
                    // statNames entries 0 to 7 line up with row columns 1 to 8, and each message
                    // is the name followed by the gain.
                    messages.addElement(statNames[0] + gain);
                }



                int oldMaxMp = hero.getBaseMaxMp();
                hero.setBaseMaxMp(newRow[2]);

                hero.setMp(hero.getMaxMp());

                gain = hero.getBaseMaxMp() - oldMaxMp;

                if (gain != 0) {
                    messages.addElement(statNames[1] + gain);
                }



                int oldStrength = hero.getBaseStrength();
                hero.setBaseStrength(newRow[3]);

                gain = hero.getBaseStrength() - oldStrength;

                if (gain != 0) {
                    messages.addElement(statNames[2] + gain);
                }
                

                int oldConstitution = hero.getBaseConstitution();
                hero.setBaseConstitution(newRow[4]);

                gain = hero.getBaseConstitution() - oldConstitution;

                if (gain != 0) {
                    messages.addElement(statNames[3] + gain);
                }


                int oldAgility = hero.getBaseAgility();
                hero.setBaseAgility(newRow[5]);

                gain = hero.getBaseAgility() - oldAgility;

                if (gain != 0) {
                    messages.addElement(statNames[4] + gain);
                }
                

                int oldIntellect = hero.getBaseIntellect();
                hero.setBaseIntellect(newRow[6]);

                gain = hero.getBaseIntellect() - oldIntellect;

                if (gain != 0) {
                    messages.addElement(statNames[5] + gain);
                }
                

                int oldHit = hero.getBaseHit();
                hero.setBaseHit(newRow[7]);

                gain = hero.getBaseHit() - oldHit;

                if (gain != 0) {
                    messages.addElement(statNames[6] + gain);
                }


                int oldEvasion = hero.getBaseEvasion();
                hero.setBaseEvasion(newRow[8]);

                gain = hero.getBaseEvasion() - oldEvasion;

                if (gain != 0) {
                    messages.addElement(statNames[7] + gain);
                }
                



                //
                // Skills learned at this level
                //
                
                int unlocks[][] = current.ConfirmDialog.getUnlockTable(hero.getId());
                
                if (unlocks != null) {
                    for (int i = 0; i < unlocks.length; i++) {
                        // Unlock rows hold the level, the skill learned, and a skill to remove
                        // first when that third value is nonzero.
                        if (unlocks[i][0] == hero.getLevel()) {
                            if (unlocks[i][2] != 0) {
                                current.SkillData skill = new current.ItemTable().getSkill(unlocks[i][2]);
                                hero.removeSkill(skill.id+"");
                            }
                            
                            current.SkillData skill = new current.ItemTable().getSkill(unlocks[i][1]);
                            hero.addSkill(skill.id + "");
                            messages.addElement(game.GameStrings.learnedLabel() + skill.name);
                        }
                    }
                }
                leveledUp = true;
            } else {
                leveledUp = false;
            }

            if (!leveledUp) {
                return;
            }
            }

        } catch (Exception ep) {
            ep.printStackTrace();
        }
        


    }
    
    
    


    //
    // Rolls against the ratio of the two groups' average agility (the escape roll)
    //
    public static boolean rollAgainstAverage(BattleUnit[] group, BattleUnit[] group2) {
        int total = 0;
        int total2 = 0;

        for (int i = 0; i < group.length; i++) {
            // This reads the character's agility directly, without the effect multipliers used by
            // BattleUnit.getAgility.
            int agility = group[i].character.getAgility();
            
            total += agility;
        }
        



        for (int i = 0; i < group2.length; i++) {
            int agility = group2[i].character.getAgility();
            
            total2 += agility;
        }
            



        // Both arrays must be non-empty, since their lengths are the divisors.
        int average = total / group.length;
        int average2 = total2 / group2.length;
        
        int roll = (BattleLayout.random.nextInt() >>> 16) % 100 + 1;
           
        int chance = 0;
        
        if (average == 0 || average2 == 0) {
            chance = 50;
        } else {
            // Averages of 30 against 60 give 25 percent. A ratio of 2 or more gives 100 and always
            // succeeds, and any zero average falls back to 50.
            chance = 50 * average / average2;
        }


        if (roll <= chance) {
            return true;
        } else {
            return false;
        }
                    

    }
    



    //
    // Properties
    //

    public final int getDamage() {
        return damage;
    }

    public final boolean isCritical() {
        return critical;
    }

    public final boolean isHit() {
        return hit;
    }

    public final boolean isTriggered() {
        return triggered;
    }




}
