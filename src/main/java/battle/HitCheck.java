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
    private boolean triggered = false;
    private int damage;



    //
    // Hit and damage judgment
    //
    public final void checkHit(BattleUnit atp, BattleUnit dfp) {

        hit = false;
        critical = false;
        triggered = false;
        damage = 0;


        //
        // Receive the current state (to calculate the effect)
        //
        int[] atm = current.StatusEffect.combinedMultipliers(atp.getEffects());
        int[] dfm = current.StatusEffect.combinedMultipliers(dfp.getEffects());


        int r = (BattleLayout.random.nextInt() >>> 16) % 100 + 1;

        
        //
        // Various types of accuracy decision
        //
        current.PlayerState atk = atp.character;
        
        byte actionType = atp.actionType;

        int pow = 0;

        
        Vector neffs = dfp.effects;
        boolean reflection  = false;

        if (neffs != null && neffs.size() > 0) {
            for (int i = 0; i < neffs.size(); i++) {
                current.StatusEffect eff = (current.StatusEffect) neffs.elementAt(i);
                if (eff.alwaysHit) {
                    reflection = true;
                    break;
                }
            }
        }
        




        switch (actionType) {
            


            //
            // Normal attack
            //
        case 0: {
            if (reflection) {
                pow = 100;
                break;
            }

            pow = atk.getHit() * atm[8] / 100 - dfp.character.getEvasion() * dfm[9] / 100;

            break;
        }

            

            //
            // Use items attack
            //
        case 2: {
            current.ItemEntry item = BattleCanvas.instance.currentItem;

            pow = 100;

            if (item.targetType == 3 || item.targetType == 4) {
                if (dfp.character.getHp() != 0) {
                    pow = 0;
                }
            } else if (item.targetType == 1 || item.targetType == 2) {
                if (dfp.character.getHp() == 0) {
                    pow = 0;
                }
                
            }

            break;
        }



                
            //
            // Special move -- always hits
            //
        case 1: {
            pow = 100;

            current.SkillData ai = BattleCanvas.instance.currentSkill;

            if (ai.power >= 0 && reflection) {
                pow = 100;
                break;
            }

            break;
        }

        }



        //
        // Hit to determine the base probability was
        //
        if (r <= pow) {
            hit = true;
        }




        //
        // If hit, decide the critical hit and the damage
        //

        try {



            if (hit) {
                int ki = atp.actionType;
                int kj = atp.actionIndex;
                
                current.PlayerState aps = atp.character;
                current.PlayerState dps = dfp.character;
                





            int r13 = (BattleLayout.random.nextInt() >>> 16) % 100 + 1;
            int x13 = 0;
            
            switch (ki) {
                
                
            case 0:
                x13 = aps.getCritRate();
                break;
                

            case 1:
                x13 = 0;
                break;
                

            case 2:
                x13 = 0;
                        
            }
            
            critical = r13 <= x13;

            
            
            
            int atp2 = 0;
            int asst2 = 0;
            int spcp = 0;
            int dmg = 0;
            
            int defn = 0;


            switch (ki) {
                
                
                
                
                //
                // attack!
                //
            case 0:
                atp2 = aps.getAttack() * atm[6] / 100 + aps.getStrength() * atm[2] / 100;

                defn = dps.getDefense() * dfm[7] / 100 + dps.getBaseConstitution() * dfm[3] / 100;
                int yyy = (defn << 3) / 2 / 7;
                defn /= 2;
                

                int xxx = (atp2 - defn) / 2;

                if (atp2 - defn >= 0) {
                    if (atp2 < yyy) {
                        dmg = (BattleLayout.random.nextInt() >>> 16) % (atp2 / 16 - 1 > 0 ? atp2 / 16 - 1 : 1);
                        
                    } else {
                        dmg = xxx 
                            + (BattleLayout.random.nextInt() >>> 16) % (xxx > 16 ? xxx / 16 : 1) 
                            * ((BattleLayout.random.nextInt() >>> 16) % 3 - 1)
                            + (BattleLayout.random.nextInt() >>> 16) % 3 - 1;
                        
                    }
                } else if (atp2 - defn < 0) {
                    dmg = 1;
                }


                if (critical) {
                    dmg <<= 1;
                }

                dmg = dmg >= 0 ? dmg : 0;

                dps.setHp(dps.getHp() - dmg);

                break;













                //
                // Use spells or special
                //
            case 1:
                spcp = 0;

                current.SkillData sp = new current.ItemTable().getSkill(kj);

                if (sp.power > 0) {
                    spcp = sp.power;
                    asst2 = dfp.character.getSkillResist();
                } else if (sp.power < 0) {
                    spcp = sp.power;
                    asst2 = 0;
                }



                int rdm2 = sp.variance;
                int add = 0;
                
                if (rdm2 == 0) {
                    add = 0;
                } else {
                    add = (BattleLayout.random.nextInt() >>> 16) % (rdm2 * 2 + 1) - rdm2;
                }

                spcp += spcp * add / 100;

                dmg = spcp * (100 - asst2) / 100;

                dps.setHp(dps.getHp() - dmg);

                break;





                //
                // At the time of the item is used
                //
            case 2:
                

                current.ItemEntry ei = current.ItemLookup.lookupItem(kj);
                    
                    
                dmg = 0;

                
                if (ei.hpAmount > 0) {
                    dmg = -1 * ei.hpAmount;
                } else if (ei.hpAmount < 0) {              
                    dmg = -1 * ei.hpAmount - dps.getDefense() * ei.defenseFactor / 20;
                }


                
                int diff = 0;
                diff = 20 * dmg / 20;
                diff *= critical ? 2 : 1;
                diff /= dmg > 0 ? 2 : 1;

                
                // advances the random sequence; the value is not used
                int rdm3 = (BattleLayout.random.nextInt() >>> 16);
                int add2 = 0;
                
                diff += diff * add2 / 100;
                dmg = diff;
                dps.setHp(dps.getHp() - dmg);
                
                if (ei.mpAmount != 0) {
                    dps.setMp(dps.getMp() + ei.mpAmount);
                }



                if (ei.hpAmount == 0) {
                    dmg =  -1 * ei.mpAmount;
                }
                    

                break;


                


            default:
                break;
            }
            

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
    public final void applyEffect(BattleUnit atp, BattleUnit dfp) {

        //
        // Receive the current state (to calculate the effect)
        //
        int[] am = current.StatusEffect.combinedMultipliers(atp.getEffects());
        int[] dm = current.StatusEffect.combinedMultipliers(dfp.getEffects());

        

        //
        // Judging remove effect
        //
        switch (atp.actionType) {
            

            //
            // Normal attack -- effects of the target may be removed
            //
        case 0:
            removeCheck(dfp);
            break;

            //
            // Special move -- only when the move has power
            //
        case 1:
            if (BattleCanvas.instance.currentSkill.power > 0) {
                removeCheck(dfp);
            }
            break;
        }

        

        //
        // Check the status effect of the attack
        //

        current.PlayerState atk = atp.character;
        
        byte actionType = atp.actionType;

        int base = (BattleLayout.random.nextInt() >>> 16) % 100 + 1;
        int xxx = 0;

        boolean judge = false;

        
        int mod1 = 8 * (dfp.character.getAgility() * dm[4] / 100)
            / (atp.character.getAgility() * am[4] / 100 > 0 ? atp.character.getAgility() * am[4] / 100 : 1);


        switch (actionType) {



            //
            // Normal attack -- chance of the equipped item
            //
        case 0:
            
            current.ItemEntry skd = atk.getEquipmentItem(0);


            if (skd != null && (skd.addedEffectIds != null || skd.removedEffectIds != null)) {
                xxx = skd.effectChance;
            } else {
                judge = false;
                break;
            }
            

            if (base <= xxx) {

                judge = true;
            }
            break;




            //
            // Special move
            //
        case 1:

            current.SkillData ai = BattleCanvas.instance.currentSkill;

            if (ai.removedEffectIds == null && ai.addedEffectIds == null) {
                judge = false;
                break;
            }

            if (ai.power < 0) {
                xxx = 100;
            } else {
                xxx = 100 - mod1 * ai.effectRate / 100;
            }

            if (base <= xxx) {
                judge = true;
            }
            break;


            //
            // The items used at the time of the selection
            //
        case 2: {
            
            current.ItemEntry xi = BattleCanvas.instance.currentItem;
                

            if (xi.addedEffectIds == null && xi.removedEffectIds == null) {
                judge = false;
                break;
            }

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
            
            Vector neffs = dfp.effects;

            switch (atp.actionType) {


                //
                // Normal attack -- effect of the equipped item
                //
            case 0: {
                current.ItemEntry ei2 = atp.character.getEquipmentItem(0);
                
                if (ei2 != null) {
                    current.StatusEffect.updateEffects(neffs, ei2.removedEffectIds, ei2.addedEffectIds);
                }
                break;
            }


                //
                // Effect of the special move
                //
            case 1: {

                current.SkillData ai2 = BattleCanvas.instance.currentSkill;
                current.StatusEffect.updateEffects(neffs, ai2.removedEffectIds, ai2.addedEffectIds);
                break;
            }

                //
                // Effect of the selected item
                //
            case 2: {

                current.ItemEntry ei2 = BattleCanvas.instance.currentItem;
                current.StatusEffect.updateEffects(neffs, ei2.removedEffectIds, ei2.addedEffectIds);
                break;
            }


                
            }
        }
    }



    //
    // Determine the effects to be removed
    //
    private static void removeCheck(BattleUnit a) {
        Vector eff = a.getEffects();
        if (eff == null || eff.size() <= 0) {
            return;
        }
        
        for (int i = 0; i < eff.size(); i++) {
            current.StatusEffect xe = (current.StatusEffect) eff.elementAt(i);

            if (xe == null) {
                continue;
            }
            
            int p = (BattleLayout.random.nextInt() >>> 16) % 100 + 1;
                        
            if (p <= xe.knockOffChance) {
                eff.removeElementAt(i--);
            }

        }
    }





    //
    // Applies level ups and lists the resulting changes as messages
    //
    public static void describeChanges(current.PlayerState a, Vector emcl) {

        if (a.getLevel() >= a.getLevelCap()) {
            return;
        }

        boolean finished = false;

        String[] ks = game.GameStrings.getStatNames();

        try {
            while (true) {
                


            int[] ji = new current.ConfirmDialog().getStats(a.getId(), a.getLevel());

            if (ji == null) {
                return;
            }

            int reqCheck = ji[0];

            if (a.getExp() >= reqCheck) {
                a.setExp(a.getExp() - reqCheck);

                a.setLevel(a.getLevel() + 1);


            if (!finished) {
                if (BattleCanvas.instance.levelUpLineIndex == 0) {
                    BattleCanvas.instance.levelUpLineIndex = emcl.size();
                }

                emcl.addElement(a.getNickname() + game.GameStrings.levelUpLabel());
            }



                //
                // The status value to read the table
                //
                int[] v = new current.ConfirmDialog().getStats(a.getId(), a.getLevel());

                a.setExpToNextLevel(v[0]);

                int dd = a.getBaseMaxHp();
                a.setBaseMaxHp(v[1]);

                a.setHp(a.getMaxHp(0));
                

                int max = a.getBaseMaxHp() - dd;

                if (max != 0) {
                    emcl.addElement(ks[0] + max);
                }



                int spd = a.getBaseMaxMp();
                a.setBaseMaxMp(v[2]);

                a.setMp(a.getMaxMp());

                max = a.getBaseMaxMp() - spd;

                if (max != 0) {
                    emcl.addElement(ks[1] + max);
                }



                int mp = a.getBaseStrength();
                a.setBaseStrength(v[3]);

                max = a.getBaseStrength() - mp;

                if (max != 0) {
                    emcl.addElement(ks[2] + max);
                }
                

                int ag = a.getBaseConstitution();
                a.setBaseConstitution(v[4]);

                max = a.getBaseConstitution() - ag;

                if (max != 0) {
                    emcl.addElement(ks[3] + max);
                }


                int luk = a.getBaseAgility();
                a.setBaseAgility(v[5]);

                max = a.getBaseAgility() - luk;

                if (max != 0) {
                    emcl.addElement(ks[4] + max);
                }
                

                int ti = a.getBaseIntellect();
                a.setBaseIntellect(v[6]);

                max = a.getBaseIntellect() - ti;

                if (max != 0) {
                    emcl.addElement(ks[5] + max);
                }
                

                int vit = a.getBaseHit();
                a.setBaseHit(v[7]);

                max = a.getBaseHit() - vit;

                if (max != 0) {
                    emcl.addElement(ks[6] + max);
                }


                int spr = a.getBaseEvasion();
                a.setBaseEvasion(v[8]);

                max = a.getBaseEvasion() - spr;

                if (max != 0) {
                    emcl.addElement(ks[7] + max);
                }
                



                //
                // Skills learned at this level
                //
                
                int ti3[][] = new current.ConfirmDialog().getUnlockTable(a.getId());
                
                if (ti3 != null) {
                    for (int i = 0; i < ti3.length; i++) {
                        if (ti3[i][0] == a.getLevel()) {
                            if (ti3[i][2] != 0) {
                                current.SkillData civ = new current.ItemTable().getSkill(ti3[i][2]);
                                a.removeSkill(civ.id+"");
                            }
                            
                            current.SkillData civ = new current.ItemTable().getSkill(ti3[i][1]);
                            a.addSkill(civ.id + "");
                            emcl.addElement(game.GameStrings.learnedLabel() + civ.name);
                        }
                    }
                }
                finished = true;
            } else {
                finished = false;
            }

            if (!finished) {
                return;
            }
            }

        } catch (Exception ep) {
            ep.printStackTrace();
        }
        


    }
    
    
    


    //
    // Rolls against the ratio of the two groups' average luck
    //
    public static boolean rollAgainstAverage(BattleUnit[] group, BattleUnit[] group2) {
        int a = 0;
        int b = 0;

        for (int i = 0; i < group.length; i++) {
            int lk = group[i].character.getAgility();
            
            a += lk;
        }
        



        for (int i = 0; i < group2.length; i++) {
            int lk = group2[i].character.getAgility();
            
            b += lk;
        }
            



        int a2 = a / group.length;
        int b2 = b / group2.length;
        
        int r = (BattleLayout.random.nextInt() >>> 16) % 100 + 1;
           
        int x2 = 0;
        
        if (a2 == 0 || b2 == 0) {
            x2 = 50;
        } else {
            x2 = 50 * a2 / b2;
        }


        if (r <= x2) {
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
