package battle;

import game.GameScreen;
import game.OptionsScreen;

import current.ItemTable;
import current.PlayerState;
import current.RPGMIDlet;
import current.SkillData;
import current.StatusEffect;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Scripted battle actions: stat and status changes on combatants, visual
 * effects on the battle screen, battle music and message boxes.
 *
 * <p>The fields are set before one of the action methods is called.</p>
 */
public final class BattleAnimator {
    /** Number of characters per message line. */
    private static int charsPerLine = 8;
    
    private boolean paused = false;
    
    private boolean skipping = false;
    
    private long frameDelay = 33L;
    private int spriteX;
    private int spriteY;
    
    /** The scripted action to run (see BattleCanvas.runScript), passed to the constructor. */
    int actionKind;
    
    /** Text shown by {@link #showMessage()}. */
    String message;
    
    /** Index of the enemy targeted by single-target actions. */
    int targetIndex;
    
    /** Magnitude applied by stat-changing actions. */
    int amount = 0;
    
    /** When {@code true} the action affects all actors in the target squad. */
    private boolean applyToAll = true;
    
    /** Direction flag: {@code true} for increase/heal, {@code false} for decrease/damage. */
    boolean positive = true;
    
    /** Status-effect id added or removed by the effect actions. */
    int effectId;
    
    /** Selector for the stat category touched by generic stat-modifier actions. */
    byte statIndex = 0;
    
    /** Number of frames in the currently loaded sprite animation. */
    private int frameCount;
    
    private boolean enabled;
    private BattleCanvas battle;
    
    /** Upper bound of the random offset applied per shake step. */
    private int shakeRange = 5;
    
    /** Delay in milliseconds between shake steps. */
    private long shakeDelay = 33L;
    
    /** Number of shake steps. */
    private int shakeCount = 5;
    
    /** Side of the acting combatant: 0 for allies, 1 for enemies. */
    public int actorSide;
    /** Target slot for the forced action; -1 picks one at random. */
    public int targetSlot;
    /** Skill id used when {@link #actionType} is 1. */
    public int skillId;
    /** When {@code true}, the actor's schedule row is swapped into the current schedule position and run at once. */
    public boolean runAtOnce;
    /** Action type forced onto the acting combatant. */
    public byte actionType;
    
    /**
     * Binds the animator to the current battle canvas.
     *
     * @param kind the scripted action to run
     */
    public BattleAnimator(int kind) {
        this.enabled = true;
        this.spriteX = BattleLayout.originX;
        this.spriteY = BattleLayout.originY;
        this.actionKind = kind;
        // The canvas is captured once, here. The static methods read BattleCanvas.instance
        // directly on each call.
        this.battle = BattleCanvas.instance;
    }
    
    /** Sets the canvas's {@code stopRequested} flag. */
    public static void requestStop() {
        BattleCanvas.instance.stopRequested = true;
    }
    
    /** Hides the enemy sprite in the given slot, if that slot is occupied. */
    public static void hideLayer(int slotIndex) {
        // Slots at or beyond enemyCount are ignored.
        if (slotIndex < BattleCanvas.instance.enemyCount) {
            ((Layer) BattleCanvas.instance.enemies[slotIndex].sprite).setVisible(false);
        }
    }
    
    
    /**
     * Applies a constant HP delta to every party member,
     * or only to members whose id is 0.
     */
    public final void applyHpChangeToParty() {
        // Magnitude is unsigned; sign is supplied by the {@code positive} flag.
        int delta = this.positive ? this.amount : -1 * this.amount;
        
        BattleUnit[] party = this.battle.allies;
        if (this.applyToAll) {
            for (int i = 0; i < party.length; ++i) {
                this.applyHpChange(party[i], delta);
                party[i].refresh();
            }
        } else {
            // When applyToAll is false, every member with id 0 is changed, not just one.
            for (int i = 0; i < party.length; ++i) {
                if (party[i].character.getId() == 0) {
                    this.applyHpChange(party[i], delta);
                    party[i].refresh();
                }
            }
        }
    }
    
    /**
     * Adds {@code delta} to a combatant's current HP
     * (stored in hp), clamped to at least 1 HP.
     *
     * @param victim combatant whose HP changes
     * @param delta  amount to add; negative = damage
     */
    private void applyHpChange(BattleUnit victim, int delta) {
        // Damage from these actions therefore never defeats a combatant, and healing does not
        // bring back one at 0 HP. For example, 5 HP with delta -20 ends at 1. Only the lower bound
        // is applied here.
        int newHp = victim.character.getHp() + delta;
        
        // Skip entities that have no HP.
        if (victim.character.getHp() == 0) {
            return;
        }
        
        // Clamp to a minimum of 1.
        victim.character.setHp(newHp > 0 ? newHp : 1);
        victim.refresh();
    }
    
    /**
     * Applies a constant HP delta to the current
     * {@link #targetIndex target}, or to every enemy when {@link #applyToAll}
     * is true.
     */
    public final void applyHpChangeToEnemies() {
        // Positive indicates hp recovery; negative indicates damage.
        int delta = this.positive ? this.amount : -1 * this.amount;
        
        BattleUnit[] targets = this.battle.enemies;
        if (this.applyToAll) {
            for (int i = 0; i < targets.length; ++i) {
                this.applyHpChange(targets[i], delta);
            }
        } else {
            // Comparing each index with targetIndex means an out-of-range target changes nothing
            // instead of throwing.
            for (int i = 0; i < targets.length; ++i) {
                if (i == this.targetIndex) {
                    this.applyHpChange(targets[i], delta);
                }
            }
        }
    }
    
    /**
     * Adds a delta to the current MP of all
     * party members or only those whose id is 0.
     */
    public final void applyMpChangeToParty() {
        int delta = this.positive ? this.amount : -1 * this.amount;
        
        BattleUnit[] party = this.battle.allies;
        if (this.applyToAll) {
            for (int i = 0; i < party.length; ++i) {
                applyMpChange(party[i], delta);
            }
        } else {
            for (int i = 0; i < party.length; ++i) {
                if (party[i].character.getId() == 0) {
                    applyMpChange(party[i], delta);
                }
            }
        }
    }
    
    /**
     * Adds {@code delta} to a combatant's current MP
     * and clamps its stats afterwards.
     *
     * @param victim  combatant to change
     * @param delta   amount to add; may be negative
     */
    private static void applyMpChange(BattleUnit victim, int delta) {
        // setMp receives the raw sum, which may be negative or above the maximum. This method adds
        // no bound of its own before clampStats().
        int newMp = victim.character.getMp() + delta;
        
        victim.character.setMp(newMp);
        
        victim.clampStats();
    }
    
    /**
     * Applies the same change as {@link #applyMpChangeToParty()}
     * to the target enemy, or to all enemies.
     */
    public final void applyMpChangeToEnemies() {
        int delta = this.positive ? this.amount : -1 * this.amount;
        
        BattleUnit[] targets = this.battle.enemies;
        if (this.applyToAll) {
            for (int i = 0; i < targets.length; ++i) {
                applyMpChange(targets[i], delta);
            }
        } else {
            for (int i = 0; i < targets.length; ++i) {
                if (i == this.targetIndex) {
                    applyMpChange(targets[i], delta);
                }
            }
        }
    }
    
    /**
     * Adds or removes a status effect from every member of
     * the party.
     */
    public final void applyEffectToParty() {
        BattleUnit[] party = this.battle.allies;
        if (this.applyToAll) {
            for (int i = 0; i < party.length; ++i) {
                // Exactly one of the two arrays is non-null. When positive is true, effectId is
                // passed as the third argument; otherwise it is passed as the second.
                StatusEffect.updateEffects(
                        party[i].getEffects(),
                        (!this.positive ? new int[]{this.effectId} : null),
                        this.positive ? new int[]{this.effectId} : null);
            }
        } else {
            for (int i = 0; i < party.length; ++i) {
                if (party[i].character.getId() == 0) {
                    StatusEffect.updateEffects(
                            party[i].getEffects(),
                            (!this.positive ? new int[]{this.effectId} : null),
                            this.positive ? new int[]{this.effectId} : null);
                }
            }
        }
    }
    
    /**
     * Adds or removes a status effect from the current
     * target (or all enemies when
     * {@code applyToAll} is set).
     */
    public final void applyEffectToEnemies() {
        BattleUnit[] targets = this.battle.enemies;
        if (this.applyToAll) {
            for (int i = 0; i < targets.length; ++i) {
                StatusEffect.updateEffects(
                        targets[i].getEffects(),
                        (!this.positive ? new int[]{this.effectId} : null),
                        this.positive ? new int[]{this.effectId} : null);
            }
        } else {
            for (int i = 0; i < targets.length; ++i) {
                if (i == this.targetIndex) {
                    StatusEffect.updateEffects(
                            targets[i].getEffects(),
                            (!this.positive ? new int[]{this.effectId} : null),
                            this.positive ? new int[]{this.effectId} : null);
                }
            }
        }
    }
    
    /**
     * Clears all status effects and restores hp/mp to max
     * for every party member (or those whose id is 0).
     */
    public final void resetParty() {
        BattleUnit[] party = this.battle.allies;
        if (this.applyToAll) {
            for (int i = 0; i < party.length; ++i) {
                party[i].getEffects().removeAllElements();
                party[i].character.setHp(party[i].getMaxHp());
                party[i].character.setMp(party[i].getMaxMp());
                party[i].refresh();
            }
        } else {
            for (int i = 0; i < party.length; ++i) {
                if (party[i].character.getId() == 0) {
                    party[i].getEffects().removeAllElements();
                    party[i].character.setHp(party[i].getMaxHp());
                    party[i].character.setMp(party[i].getMaxMp());
                    party[i].refresh();
                }
            }
        }
    }
    
    /**
     * Clears all status effects, restores hp/mp to max and
     * shows the sprite for every enemy (or only the current
     * {@link #targetIndex target}).
     */
    public final void resetEnemies() {
        BattleUnit[] targets = this.battle.enemies;
        if (this.applyToAll) {
            for (int i = 0; i < targets.length; ++i) {
                targets[i].getEffects().removeAllElements();
                targets[i].character.setHp(targets[i].getMaxHp());
                targets[i].character.setMp(targets[i].getMaxMp());
                ((Layer) targets[i].sprite).setVisible(true);
                targets[i].refresh();
                // Clears any dissolve pattern left for this slot. dissolvePixels is indexed by
                // enemy slot, like enemies.
                this.battle.dissolvePixels[i] = null;
            }
        } else {
            for (int i = 0; i < targets.length; ++i) {
                if (i == this.targetIndex) {
                    targets[i].getEffects().removeAllElements();
                    targets[i].character.setHp(targets[i].getMaxHp());
                    targets[i].character.setMp(targets[i].getMaxMp());
                    ((Layer) targets[i].sprite).setVisible(true);
                    targets[i].refresh();
                    this.battle.dissolvePixels[i] = null;
                }
            }
        }
    }
    
    /**
     * Adds the skill {@link #skillId} to, or removes it from, the tag list of
     * party member 0, depending on {@link #positive}.
     */
    public final void teachOrForgetSkill() {
        PlayerState holder;
        // elementAt(0) needs at least one hero in the pool. The null check covers only a null
        // entry.
        if ((holder = (PlayerState) RPGMIDlet.instance.heroPool.heroes.elementAt(0)) == null) {
            return;
        }
        // Skills are stored as decimal strings, so skillId 12 is both matched and stored as "12".
        String skillTag = this.skillId + "";
        Vector skills = holder.getSkills();
        if (this.positive) {
            int i;
            for (i = 0; i < skills.size(); ++i) {
                if (((String) skills.elementAt(i)).equals(skillTag)) {
                    break;
                }
            }
            // i reaches size only when no match was found, so a known skill is not added twice.
            if (i == skills.size()) {
                holder.getSkills().addElement(skillTag);
            }
        } else {
            for (int i = 0; i < skills.size(); ++i) {
                if (((String) skills.elementAt(i)).equals(skillTag)) {
                    // Only the first matching entry is removed.
                    skills.removeElementAt(i);
                    break;
                }
            }
        }
    }
    
    /**
     * Fades the target out over ten frames, then replaces it
     * with freshly loaded monster data and a rebuilt sprite.
     */
    public final void dissolveTarget() {
        // targetIndex is not range-checked and must be a valid enemy slot.
        PlayerState holder = this.battle.enemies[this.targetIndex].character;
        
        // Fetch the pixel pattern of the target's current art.
        this.battle.dissolvePixels[this.targetIndex] =
                this.battle.loadMonsterPixels(holder.battleImage, 0);
        
        // Hide the live sprite; the pattern is drawn in its place.
        ((Layer) this.battle.enemies[this.targetIndex].sprite).setVisible(false);
        
        // Bounding rect for the fade.
        int done = 0;
        int step = 0;
        int rx = ((Layer) this.battle.enemies[this.targetIndex].sprite).
                getWidth();
        int ry = ((Layer) this.battle.enemies[this.targetIndex].sprite).
                getHeight();
        int px = ((Layer) this.battle.enemies[this.targetIndex].sprite).getX();
        int py = ((Layer) this.battle.enemies[this.targetIndex].sprite).getY();
        
        // Fade the pattern out over 10 frames.
        while (done == 0) {
            // Repaint background, UI chrome, and other combatants.
            this.refreshLayers();
            
            // Blit the dissolving pattern over the monster's slot.
            this.battle.graphics.drawRGB(this.battle.dissolvePixels[this.targetIndex],
                    0, rx, px, py, rx, ry, true);
            
            // Push the frame to the screen.
            this.battle.gameScreen.refresh();
            
            // Ten passes at about 100 ms each make the fade last roughly a second. The pattern is
            // drawn with row length rx and processAlpha set to true, so the eroded alpha shows.
            ++step;
            
            // Progressively erode the pattern's alpha channel.
            this.battle.dissolvePixels[this.targetIndex] =
                    BattleCanvas.fadeAlpha(
                            this.battle.dissolvePixels[this.targetIndex], 25);
            
            // On the 10th pass: replace the monster's data, rebuild its sprite
            // and clear the patterns.
            if (step == 10) {
                this.battle.enemies[this.targetIndex].character =
                        BattleCanvas.loadMonsterInfo(0,
                                this.battle.enemies[this.targetIndex]);
                
                rx = ((Layer) this.battle.enemies[this.targetIndex].sprite).
                        getWidth();
                // ry now holds the old bottom edge (top plus height). It is read before the sprite
                // is dropped; for example, top 40 and height 60 give 100.
                ry = this.battle.enemies[this.targetIndex].getY();
                ry += ((Layer) this.battle.enemies[this.targetIndex].sprite).
                        getHeight();
                
                // The sprite is cleared before refresh(), and the lines below read sprite again,
                // so refresh() must leave a new sprite in place.
                this.battle.enemies[this.targetIndex].sprite = null;
                this.battle.enemies[this.targetIndex].refresh();
                // Every slot's pattern is cleared, not only the target's.
                for (int i = 0; i < this.battle.dissolvePixels.length; ++i) {
                    this.battle.dissolvePixels[i] = null;
                }
                
                // Keep the bottom edge in place for the new sprite.
                px = this.battle.enemies[this.targetIndex].getX();
                // The new top is the saved bottom minus the new height, so the bottom edge stays
                // put. A bottom of 100 with a new height of 80 gives a top of 20.
                py = ry - ((Layer) this.battle.enemies[this.targetIndex].sprite).
                        getHeight();
                this.battle.enemies[this.targetIndex].setY(py);
                
                ((Layer) this.battle.enemies[this.targetIndex].sprite).setPosition(px, py);
                
                int stats[] = this.battle.enemies[this.targetIndex].getBounds();
                
                // stats and fix name the same array, so each bound is shifted exactly once:
                // entries 0 and 2 by originX, entries 1 and 3 by originY.
                int fix[] = stats;
                stats[0] += BattleLayout.originX;
                fix[1] += BattleLayout.originY;
                fix[2] += BattleLayout.originX;
                fix[3] += BattleLayout.originY;
                this.battle.enemies[this.targetIndex].setBounds(fix);
                
                done = 1;
            }
            
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reveals the hidden target with a staged top-down
     * unveil.
     */
    public final void revealTarget() {
        // Only a slot below enemyCount whose sprite is hidden is revealed. HP is restored to
        // getBaseMaxHp, not getMaxHp as in resetEnemies.
        Graphics scr = this.battle.graphics;
        
        // Only process enemies that are still hidden.
        if (this.targetIndex < this.battle.enemyCount &&
                !((Layer) this.battle.enemies[this.targetIndex].sprite).
                        isVisible()) {
            // Restore the enemy's HP.
            this.battle.enemies[this.targetIndex].character.setHp(
                    this.battle.enemies[this.targetIndex].character.
                            getBaseMaxHp());
            this.battle.enemies[this.targetIndex].refresh();
            
            // Show the combatant before the unveil.
            ((Layer) this.battle.enemies[this.targetIndex].sprite).
                    setVisible(true);
            
            // Target bounds and the number of unveil steps.
            int width =
                    ((Layer) this.battle.enemies[this.targetIndex].sprite).
                            getWidth();
            int height =
                    ((Layer) this.battle.enemies[this.targetIndex].sprite).
                            getHeight();
            int x = ((Layer) this.battle.enemies[this.targetIndex].sprite).
                    getX();
            int y = ((Layer) this.battle.enemies[this.targetIndex].sprite).
                    getY();
            // Two rows per step: a 64-pixel sprite gives 32 steps of at least 33 ms each, about
            // 1.1 s.
            int steps = height / 2;
            
            // Push the current frame to the screen.
            this.battle.gameScreen.refresh();
            
            long start = 0L;
            long end = 0L;
            
            // Unveil the sprite from the top, two rows per step.
            for (int row = 0; row < steps; ++row) {
                start = BattleCanvas.currentMillis();
                
                // Paint the sprite, then flush only its top row*2 pixels.
                this.battle.enemies[this.targetIndex].sprite.paint(scr);
                
                this.battle.gameScreen.flushGraphics(x, y, width, row << 1);
                
                end = BattleCanvas.currentMillis();
                try {
                    // Pads each step to 33 ms: 10 ms of work leaves a 23 ms sleep, and an overrun
                    // still sleeps 1 ms.
                    Thread.sleep(end - start < 33L ? 33L - (end - start) : 1L);
                } catch (InterruptedException e) {
                    System.err.println("anime sperit err!!");
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Sets the canvas's running flag and updates it.
     */
    public final void refresh() {
        this.battle.running = true;
        this.battle.update();
    }
    
    /**
     * Loads the battle music MIDI from {@code voice/battle/music/} and starts looping playback.
     */
    public final void playBattleMusic() {
        if (!OptionsScreen.soundOn) {
            return;
        }
        
        // The volume is read up front and applied only after start(). If the try throws before
        // handle is assigned, the level is never set. setLevel keeps values within 0..100 per
        // MMAPI.
        int volume = OptionsScreen.getVolume();
        VolumeControl handle = null;
        
        // Stop and unload any battle music still held in the playback handle.
        if (this.battle.music != null && this.battle.music.getState() == Player.STARTED) {
            // Only a player in STARTED state is stopped and closed. A player in any other state is
            // left alone, and the field is overwritten below.
            try {
                this.battle.music.stop();
                this.battle.music.close();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
        
        try {
            InputStream voiceStream;
            voiceStream = BattleCanvas.openResource(
                    this.getClass(),
                    "/voice/battle/music/battle.mid");
            
            // Spawn a MIDI player, pre-buffer it, loop forever.
            this.battle.music = Manager.createPlayer(voiceStream, "audio/midi");
            // prefetch() acquires the player's resources ahead of start(), so playback begins with
            // less delay.
            this.battle.music.prefetch();
            // MMAPI rejects setLoopCount on a started player, so the loop count is set before
            // start(). A count of -1 loops indefinitely.
            this.battle.music.setLoopCount(-1);
            
            // Fetch the volume control.
            handle = (VolumeControl)
                    ((Controllable) this.battle.music).getControl(
                            "VolumeControl");
            
            // Start at silence; the configured volume is applied below.
            handle.setLevel(0);
            
            // Start playback.
            this.battle.music.start();
        } catch (Exception e) {
            System.err.println("load music battle.mid fail");
            e.printStackTrace();
        }

        // handle is set only if the try got past getControl with a control. The configured level
        // then replaces the silent start.
        if (handle != null) {
            handle.setLevel(volume);
        }
    }
    
    /**
     * Reloads the battle background sprite from
     * {@code battle/} while preserving the current
     * on-screen position.
     */
    public final void reloadBackground() {
        // The position is read first because the field is cleared before the load; the new sprite
        // is then placed at the saved spot.
        int x = ((Layer) this.battle.background).getX();
        int y = ((Layer) this.battle.background).getY();
        
        this.battle.background = null;
        
        this.battle.background =
                BattleCanvas.loadSprite(this.battle.background,
                        "battle/", "background.png", 0, 0);
        
        ((Layer) this.battle.background).setPosition(x, y);
        
        // Repaint the layers and push the frame to the screen.
        this.refreshLayers();
        this.battle.gameScreen.refresh();
    }
    
    /**
     * Adjusts a stat of the first party member whose id
     * is 0 by the configured delta.
     *
     * <p>{@link #statIndex} selects the stat: 0 = max HP, 1 = max MP,
     * 2 = strength, 3 = constitution, 4 = agility, 5 = intellect, 6 = hit,
     * 7 = evasion.</p>
     */
    public final void applyStatModifier() {
        
        // This edits the hero in the pool, not a battle unit. The search runs over all heroes for
        // id 0.
        Vector roster = RPGMIDlet.instance.heroPool.heroes;
        PlayerState holder = null;
        for (int i = 0; i < roster.size(); ++i) {
            if (((PlayerState) roster.elementAt(i)).getId() == 0) {
                holder = (PlayerState) roster.elementAt(i);
                break;
            }
        }
        if (holder == null) {
            return;
        }
        
        int delta = this.positive ? this.amount : -1 * this.amount;
        // Max HP and MP stay in 1..9999 and the other stats in 1..255. For example, strength 250 +
        // 10 becomes 255 and 3 - 10 becomes 1. delta is reused to hold the new value. Other
        // statIndex values change nothing.
        switch (this.statIndex) {
            case 0:
                holder.setBaseMaxHp(Math.min(
                        Math.max(holder.getBaseMaxHp() + delta, 1),
                        9999));
                break;
            case 7:
                delta = holder.getBaseEvasion() + delta;
                holder.setBaseEvasion(Math.min(Math.max(delta, 1), 255));
                break;
            case 6:
                delta = holder.getBaseHit() + delta;
                holder.setBaseHit(Math.min(Math.max(delta, 1), 255));
                break;
            case 5:
                delta = holder.getBaseIntellect() + delta;
                holder.setBaseIntellect(Math.min(Math.max(delta, 1), 255));
                break;
            case 4:
                delta = holder.getBaseAgility() + delta;
                holder.setBaseAgility(Math.min(Math.max(delta, 1), 255));
                break;
            case 3:
                delta = holder.getBaseConstitution() + delta;
                holder.setBaseConstitution(Math.min(Math.max(delta, 1), 255));
                break;
            case 2:
                delta = holder.getBaseStrength() + delta;
                holder.setBaseStrength(Math.min(Math.max(delta, 1), 255));
                break;
            case 1:
                delta = holder.getBaseMaxMp() + delta;
                holder.setBaseMaxMp(Math.min(Math.max(delta, 1), 9999));
        }
    }
    
    /**
     * Returns the item in equipment slot 0 of the last party member
     * whose id is 0 to the inventory (if one was equipped)
     * and empties the slot.
     */
    public final void unequipFirstSlot() {
        BattleUnit[] party = this.battle.allies;
        PlayerState holder = null;
        // Without a break, the last party member with id 0 wins, unlike replaceAlly, which takes
        // the first.
        for (int i = 0; i < party.length; ++i) {
            if (party[i].character.getId() == 0) {
                holder = party[i].character;
            }
        }
        if (holder == null) {
            return;
        }
        
        // Put the equipped item back into the inventory, if any.
        int[] equipment;
        // An equipment id of 0 means the slot is empty, so nothing goes back to the inventory
        // then. The slot is cleared either way.
        if ((equipment = holder.getEquipmentIds())[0] != 0) {
            this.battle.inventory.addItem(equipment[0], 1);
        }
        holder.setEquipmentId(0, 0);
    }
    
    
    /**
     * Splits {@link #message} into fixed-width lines and
     * shows them one at a time.
     */
    public final void showMessage() {
        int lineCount = this.message.length() / charsPerLine;
        if (this.message.length() % charsPerLine != 0) {
            ++lineCount;
        }
        
        // Slice the message string into fixed-width rows for line-by-line
        // rendering.
        Vector pieces = new Vector();
        for (int i = 0; i < lineCount; ++i) {
            int start = i * charsPerLine;
            if (i == lineCount - 1) {
                pieces.addElement(this.message.substring(start,
                        this.message.length()));
            } else {
                pieces.addElement(this.message.substring(start,
                        start + charsPerLine));
            }
        }
        
        this.displayLines(pieces);
    }
    
    /**
     * Advances to the next line each time the player presses a key, blinking a
     * continue-arrow, until all lines have been shown.
     *
     * @param lines rendered lines to paginate through
     */
    private void displayLines(Vector lines) {
        // Pagination state: current line, textbox geometry, arrow animation.
        int done = 0;
        int line = 0;
        // barPoints entries 4 and 5 place the text, and entries 6 and 7 place the arrow.
        int strX = BattleLayout.barPoints[4];
        int strY = BattleLayout.barPoints[5];
        int imgX = BattleLayout.barPoints[6];
        int imgY = BattleLayout.barPoints[7];
        int arrowDown = 0;
        Image arrow = null;
        
        // Load the continue-arrow image.
        try {
            arrow = Image.createImage("/images/current/speakwait.png");
        } catch (Exception e) {
            System.err.println("err!!");
            e.printStackTrace();
        }
        
        // Time of the last advance, used to ignore presses within 150 ms.
        long now = 0L;
        long lastAdvance = 0L;
        // lastAdvance starts at the entry time, so a key already held when the box opens cannot
        // advance within the first 150 ms.
        lastAdvance = BattleCanvas.currentMillis();
        
        // Main pagination loop: paint current line, blink arrow, advance on
        // input.  Exits when all lines have been shown.
        while (done == 0) {
            // Clear the HUD strip so each line starts visually clean.
            this.battle.paintTitle();
            
            // Paint the currently active line of text.
            this.battle.graphics.setColor(0xFFFFFF);
            this.battle.graphics.drawString(
                    (String) lines.elementAt(line), strX, strY, Graphics.TOP | Graphics.LEFT);
            
            // Render the continue cursor; bob it up/down on alternate ticks.
            this.battle.graphics.drawImage(arrow, imgX,
                    arrowDown != 0 ? imgY : imgY - 2, Graphics.TOP | Graphics.HCENTER);
            
            this.battle.gameScreen.refresh();
            
            // Advance at most once every 150 ms while the key is down.
            if (GameScreen.keyToFlags() == GameCanvas.FIRE_PRESSED ||
                    GameScreen.keyToFlags() == GameCanvas.DOWN_PRESSED) {
                // Reached only when keyToFlags() equals FIRE_PRESSED or DOWN_PRESSED exactly; a
                // value with further bits set does not advance.
                now = BattleCanvas.currentMillis();
                // Loop ticks are at least 100 ms apart, so a held key advances about every second
                // tick, roughly every 200 ms.
                if (now - lastAdvance > 150L) {
                    ++line;
                    if (line == lines.size()) {
                        done = 1;
                    }
                    lastAdvance = now;
                }
            }
            
            // Toggle the bob offset.
            if (arrowDown != 0) {
                arrowDown = 0;
            } else {
                arrowDown = 1;
            }
            
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }
    
    /**
     * Plays a full sprite animation on-screen, repainting
     * the HUD and layers each frame via
     * {@link #refreshLayers()}.
     */
    public final void playSpriteAnimation() {
        // Load the sprite and place it at the configured position.
        Sprite layer = BattleCanvas.loadSprite(null,
                "battle/", null, 0, 0);
        layer.setPosition(this.spriteX, this.spriteY);
        this.frameCount = layer.getFrameSequenceLength();
        
        // Iterate through every frame, refreshing the HUD and repainting the
        // sprite.
        int done = 0;
        Graphics g = this.battle.graphics;
        int frame = 0;
        this.refreshLayers();
        while (done == 0) {
            // Compose the current frame on top of the HUD.
            this.refreshLayers();
            
            layer.paint(g);
            
            // The loop paints exactly frameCount frames, one per frameDelay ms; 12 frames at 33 ms
            // take about 0.4 s. nextFrame() after each paint moves to the next entry of the frame
            // sequence.
            ++frame;
            layer.nextFrame();
            
            if (frame == this.frameCount) {
                done = 1;
            }
            
            this.battle.gameScreen.refresh();
            
            try {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }
    
    /**
     * Shakes the battle background by random offsets smaller
     * than {@link #shakeRange} for {@link #shakeCount} steps,
     * waiting {@link #shakeDelay} ms per step, then restores
     * its position.
     */
    public final void shakeScreen() {
        int done = 0;
        int step = 0;
        int sx = ((Layer) this.battle.background).getX();
        int sy = ((Layer) this.battle.background).getY();
        int width = ((Layer) this.battle.background).getWidth();
        int height = ((Layer) this.battle.background).getHeight();
        
        while (done == 0) {
            
            // Blank the old background rect before offsetting.
            this.battle.graphics.setColor(0);
            // Blacking out the old rectangle first keeps edges uncovered by the offset from
            // holding stale pixels.
            this.battle.graphics.fillRect(sx, sy, width, height);
            
            
            // nextInt() >> 16 keeps the sign, so the remainder lies in
            // -(shakeRange-1)..shakeRange-1, e.g. -4..4 for 5. shakeRange must not be 0. Offsets
            // add up from step to step because move() is relative to the current position.
            int dx = (BattleLayout.random.nextInt() >> 16) % this.shakeRange;
            int dy = (BattleLayout.random.nextInt() >> 16) % this.shakeRange;
            ((Layer) this.battle.background).move(dx, dy);
            
            ++step;
            
            // The last step restores the saved position before the final repaint, so the
            // background always ends where it started.
            if (step == this.shakeCount) {
                ((Layer) this.battle.background).setPosition(sx, sy);
                done = 1;
            }
            
            this.refreshLayers();

            this.battle.gameScreen.refresh();
            
            try {
                Thread.sleep(this.shakeDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }
    
    /**
     * Replaces the first ally whose id is 0 with party
     * member 0 and rebuilds it.
     */
    public final void replaceAlly() {
        int slot = 0;
        int found = 0;
        for (int i = 0; i < this.battle.allies.length; ++i) {
            if (this.battle.allies[i].character.getId() == 0) {
                slot = i;
                found = 1;
                break;
            }
        }
        if (found == 0) {
            return;
        }
        
        // Drop the old character and sprite, then load party member 0.
        this.battle.allies[slot].character = null;
        this.battle.allies[slot].sprite = null;
        // The ally now holds the same PlayerState object as hero 0 in the pool, so changes to it
        // during battle show up in the pool.
        this.battle.allies[slot].character =
                (PlayerState) RPGMIDlet.instance.heroPool.heroes.elementAt(0);
        
        this.battle.allies[slot].actionType = 5;
        
        this.battle.allies[slot].refresh();
    }
    
    /**
     * Forces an action onto the first combatant of the
     * chosen side and, if {@link #runAtOnce} is set, runs
     * it at once by swapping its schedule row into the
     * current schedule position.
     */
    public final void forceAction() {
        BattleUnit actor = null;
        
        // Side 0 picks the first ally, side 1 the first enemy.
        if (this.actorSide == 0) {
            // Only slot 0 of the chosen side can be forced. If that side has no combatant, or
            // actorSide is neither 0 nor 1, nothing happens.
            if (0 < this.battle.allyCount) {
                actor = this.battle.allies[0];
            }
        } else if (this.actorSide == 1 &&
                0 < this.battle.enemyCount) {
            actor = this.battle.enemies[0];
        }
        if (actor == null) {
            return;
        }
        
        // Snapshot the original command so we can restore it after the run.
        byte oldActionType = actor.actionType;
        int oldActionIndex = actor.actionIndex;
        int oldTarget = actor.target;
        
        // Stamp the scripted command onto the chosen actor.
        actor.actionType = this.actionType;
        
        // Action type 0 uses the character's attack; type 1 uses the skill skillId.
        switch (this.actionType) {
            // For type 0 the target side follows actorSide: allies aim at enemies, enemies at
            // allies. Action types other than 0 and 1 set only actionType.
            case 0:
                actor.actionIndex = actor.character.getAttackActionId();
                if (this.actorSide == 0) {
                    // Ally acting: -1 = random enemy; otherwise aim at
                    // requested index.
                    if (this.targetSlot == -1) {
                        // >>> 16 yields 0..65535, so the remainder is a slot in 0..enemyCount-1.
                        // enemyCount must be above 0, or the modulo throws ArithmeticException.
                        actor.target = (BattleLayout.random.nextInt()
                                >>> 16) % this.battle.enemyCount;
                    } else {
                        actor.target = this.targetSlot;
                    }
                } else if (this.actorSide == 1) {
                    // Enemy acting: -1 = random ally; otherwise aim at
                    // requested index.
                    if (this.targetSlot == -1) {
                        actor.target = (BattleLayout.random.nextInt()
                                >>> 16) % this.battle.allyCount;
                    } else {
                        actor.target = this.targetSlot;
                    }
                }
                break;
            case 1: {
                actor.actionIndex = this.skillId;
                SkillData skill;
                new ItemTable();
                skill = ItemTable.getSkill(this.skillId);
                // Types 1 and 3 pick among allies and type 5 among enemies, whatever actorSide is.
                // Other types copy targetSlot unchanged, even -1.
                if (skill.targetType == 1 || skill.targetType == 3) {
                    // Target types 1 and 3: -1 = random ally.
                    if (this.targetSlot == -1) {
                        actor.target = (BattleLayout.random.nextInt()
                                >>> 16) % this.battle.allyCount;
                    } else {
                        actor.target = this.targetSlot;
                    }
                } else if (skill.targetType == 5) {
                    // Target type 5: -1 = random enemy.
                    if (this.targetSlot == -1) {
                        actor.target = (BattleLayout.random.nextInt()
                                >>> 16) % this.battle.enemyCount;
                    } else {
                        actor.target = this.targetSlot;
                    }
                } else {
                    // Other target types use the stored target slot.
                    actor.target = this.targetSlot;
                }
                break;
            }
        }
        
        // Promote the selected actor to the current schedule position's turn so
        // the schedule engine runs it immediately.
        if (this.runAtOnce) {
            int[][] s = BattleCanvas.instance.schedule;
            int current = BattleCanvas.instance.scheduleIndex;
            int found = 0;
            int actorRow = 0;
            
            // Find the actor's row in the schedule; remember its original
            // position for the swap back.
            for (int k = 0; k < s.length; ++k) {
                // The first row holding the actor's side and 0 is swapped with the row at
                // scheduleIndex. actorRow remembers where that row came from, so the same two rows
                // are swapped back later. A match at scheduleIndex itself swaps nothing.
                if (s[k][0] == actor.getSide() && s[k][1] == 0) {
                    actorRow = k;
                    int tmp[] = s[k];
                    s[k] = s[current];
                    s[current] = tmp;
                    found = 1;
                    break;
                }
            }
            
            // The saved command is restored only inside this branch. When runAtOnce is false or no
            // row matches, the forced command stays on the actor for its regular turn.
            if (found != 0) {
                this.battle.animState = 0;
                
                // Run battle steps until the engine signals the action
                // finished (animState == 3).
                boolean finished = false;
                // Blocks until the stage machine sets animState to 3, stepping about every 33 ms.
                // animState is left at 4 both inside the loop and after it.
                while (!finished) {
                    this.battle.runStage();
                    this.battle.renderScene();
                    this.battle.gameScreen.refresh();
                    
                    if (this.battle.animState == 3) {
                        this.battle.animState = 4;
                        finished = true;
                    }
                    
                    try {
                        Thread.sleep(33L);
                    } catch (InterruptedException e) {
                        System.err.println("direct run err!");
                        e.printStackTrace();
                    }
                }
                
                this.battle.animState = 4;
                
                // Swapping the same two indices back restores the schedule order exactly as it was
                // before the forced run.
                int swapBack[] = s[current];
                s[current] = s[actorRow];
                s[actorRow] = swapBack;

                // Restore the actor's original command/target.
                actor.actionType = oldActionType;
                actor.actionIndex = oldActionIndex;
                actor.target = oldTarget;
            }
        }
    }
    
    /**
     * Adjusts a target stat (max HP, max MP, strength, constitution,
     * agility, intellect, hit, evasion, attack, or defense) by
     * {@link #amount}, selected via {@link #statIndex}.
     */
    public final void applyTargetStatChange() {
        PlayerState holder;
        // targetIndex must be a valid index into enemies. Only a null character is handled here.
        if ((holder = this.battle.enemies[this.targetIndex].character) == null) {
            return;
        }
        
        // Resolve signed delta from the positive flag.
        int delta = this.positive ? this.amount : -1 * this.amount;
        // A statIndex outside 0..9 matches no case and changes nothing.
        switch (this.statIndex) {
            case 0:
                // Enemy max HP is capped at 99999, ten times the hero cap in applyStatModifier.
                // Attack and defense cap at 9999 and the other stats at 255, all with a floor of
                // 1.
                holder.setBaseMaxHp(
                        Math.min(
                                Math.max(
                                        holder.getBaseMaxHp() + delta,
                                        1), 99999
                        )
                );
                break;
            case 9:
                delta = holder.getBaseDefense() + delta;
                holder.setBaseDefense(Math.min(Math.max(delta, 1), 9999));
                break;
            case 8:
                delta = holder.getBaseAttack() + delta;
                holder.setBaseAttack(Math.min(Math.max(delta, 1), 9999));
                break;
            case 7:
                delta = holder.getBaseEvasion() + delta;
                holder.setBaseEvasion(Math.min(Math.max(delta, 1), 255));
                break;
            case 6:
                delta = holder.getBaseHit() + delta;
                holder.setBaseHit(Math.min(Math.max(delta, 1), 255));
                break;
            case 5:
                delta = holder.getBaseIntellect() + delta;
                holder.setBaseIntellect(Math.min(Math.max(delta, 1), 255));
                break;
            case 4:
                delta = holder.getBaseAgility() + delta;
                holder.setBaseAgility(Math.min(Math.max(delta, 1), 255));
                break;
            case 3:
                delta = holder.getBaseConstitution() + delta;
                holder.setBaseConstitution(Math.min(Math.max(delta, 1), 255));
                break;
            case 2:
                delta = holder.getBaseStrength() + delta;
                holder.setBaseStrength(Math.min(Math.max(delta, 1), 255));
                break;
            case 1:
                delta = holder.getBaseMaxMp() + delta;
                holder.setBaseMaxMp(Math.min(Math.max(delta, 1), 9999));
        }
    }
    
    /** Sets the canvas's escape-requested flag. */
    public final void requestEscape() {
        this.battle.escapeRequested = true;
    }
    
    /** Clears the canvas's escape-requested flag. */
    public final void cancelEscape() {
        this.battle.escapeRequested = false;
    }
    
    // -------------------------------------------------------------------------
    // Rendering helpers
    // -------------------------------------------------------------------------
    
    /** Repaints the background, all actors, and floating effect icons in that order. */
    private void refreshLayers() {
        this.battle.paintHud();
        this.battle.paintActors();
        this.battle.paintFloatingIcons();
    }
    
    /** Disables the animator; the argument is ignored. */
    public final void setEnabled(boolean value) {
        this.enabled = false;
    }
    
    /** Returns the enabled flag. */
    public final boolean isEnabled() {
        return this.enabled;
    }
}
