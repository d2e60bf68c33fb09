/*
 * Wraps a PlayerState with the battle-only data it needs: side, position, frame size, visibility
 * and a vector of active status effects. refresh() is the central step. It clamps HP and MP to the
 * effect-adjusted maxima, derives a pose state (0 healthy, 1 weak, 2 down), builds an image path
 * from the side and state, and reloads the sprite through BattleCanvas.loadSprite. Max HP, max MP
 * and agility are base values scaled by percentage multipliers combined from the effects vector,
 * so adding or removing effects changes them immediately.
 */
package battle;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

//
// Combat Unit - the PC and enemy
// Management of characters on the battlefield
//

public final class BattleUnit {

    //
    // Members
    //
    public current.PlayerState character;
    public Sprite sprite;

    private int side;
    private int x = 0;
    private int y = 0;
    /**
     * Written by refresh() from HP and effects. A value set through setState is overwritten on the
     * next refresh.
     */
    private byte state;
    private int imageWidth;
    private int imageHeight;
    private int order;

    /**
     * setBounds keeps the caller's array itself, so later changes to that array show through
     * getBound.
     */
    private int[] bounds = {0, 0, 0, 0};

    /**
     * Stays null until setLevels is called, and getLevel throws before then.
     */
    private int[] levels;

    boolean visible = true;

    private boolean dead = false;


    private boolean active = true;

    /**
     * HitCheck handles only action types 0, 1 and 2. With the default 5, checkHit matches no case,
     * hit chance stays 0 and the action always misses.
     */
    byte actionType = 5;
    int actionIndex;
    int target;

    //
    // Frame sequences for state 0 (healthy) and state 1 (weak)
    //
    private static int[] frameSeqHealthy = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3};
    /**
     * Healthy repeats each of frames 0 to 3 four times. Weak holds frame 0 and then frame 1 for
     * eight entries each, so both sequences are 16 entries long.
     */
    private static int[] frameSeqWeak = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1};

    
    Vector effects = new Vector();




    public final Vector getEffects() {
        return effects;
    }
    

    //
    // stat clamping
    //
    public final void clampStats() {
        // Clamps to the range 0 through the effect-adjusted max rather than the base max. For
        // example, a base max of 200 under a 50 percent multiplier gives a limit of 100, so 150 HP
        // drops to 100.
        character.setHp(Math.max(Math.min(character.getHp(), getMaxHp()), 0));

        character.setMp(Math.max(Math.min(character.getMp(), getMaxMp()), 0));
    }

    

    public final void refresh() {

        clampStats();


        // Captured before recomputing, so the sprite is reloaded only when the pose actually
        // changes.
        byte prevState = state;
        StringBuffer path = new StringBuffer();


        //
        // An active effect sets HP to zero
        //
        if (current.StatusEffect.anyFatal(effects)) {
            // Runs after clamping, so a fatal effect forces the dead branch below.
            character.setHp(0);
        }


        //
        // The last status
        //
        if (character.getHp() > getMaxHp() / 3) {
            // HP must be strictly above a third of the max. With a max of 90, 31 HP is healthy, 30
            // is weak and 0 is down.
            state = 0;


        // dead
        } else if (character.getHp() <= 0) {

            if (side == 1) {
                sprite.setVisible(false);
            }

            state = 2;
            // Clearing the effects here means the weak-pose check below finds none, so a dead unit
            // keeps state 2.
            effects.removeAllElements();


        // Otherwise, the state is weak
        } else {
            state = 1;
        }


        // Can only turn a healthy pose into weak. A dead unit has no effects left at this point.
        if (current.StatusEffect.anyWeakPose(effects)) {
            state = 1;
        }


        //
        // Create a file path to use the state
        //
        if (side == 0) {
            path.append("effect/");
        
            switch (state) {
                
                
            case 0:
                path.append(character.battleImage);                
                break;
                
                
            case 1:
                path.append(character.battleWeakImage);
                break;
                
                
            case 2:
                path.append(character.battleDownImage);
                break;
            }


        } else {
            path.append("monster/");
            path.append(character.battleImage);
        }



        //
        // Reload the sprite when the state has changed
        //
        if (side == 0 && prevState != state) {
            // Passing null to loadSprite instead of the old sprite lets side 0 pick up the new
            // pose image. Other sides always pass their existing sprite, and their path does not
            // depend on state.
            sprite = null;
        }


   sprite = BattleCanvas.loadSprite(sprite, "battle/", path.toString(), imageWidth, imageHeight);
        


        //
        // position
        //
        sprite.setPosition(x, y);


        //
        // Frame
        //

        if (side ==0 && state == 0) {
            // Only side 0 in states 0 and 1 gets a sequence. The down pose and other sides keep
            // whatever sequence the sprite already has.
            sprite.setFrameSequence(frameSeqHealthy);
        } else if (side == 0 && state == 1) {
            sprite.setFrameSequence(frameSeqWeak);
        }
    }    



    //
    // Get the effect of the Max HP value
    //
    public final int getMaxHp() {
        int[] multipliers = current.StatusEffect.combinedMultipliers(effects);

        // Index 0 of the combined multipliers is a percentage. A base of 120 at 150 gives 180,
        // with integer division truncating.
        return character.getMaxHp(side) * multipliers[0] / 100;
    }


    //
    // Gets the effect of the Max MP value
    //
    public final int getMaxMp() {
        int[] multipliers = current.StatusEffect.combinedMultipliers(effects);

        // Same scheme, using index 1 of the multipliers.
        return character.getMaxMp() * multipliers[1] / 100;
    }


    //
    // Gets the agility with the effects' multiplier (the speed of the turn order)
    //
    public final int getAgility() {
        int[] multipliers = current.StatusEffect.combinedMultipliers(effects);

        // Same scheme, using index 4 of the multipliers.
        return character.getAgility() * multipliers[4] / 100;
    }



    //
    // Properties
    //
    public final void setImageHeight(int h) {
        imageHeight = h;
    }

    public final void setImageWidth(int w) {
        imageWidth = w;
    }

    public final int getImageHeight() {
        return imageHeight;
    }

    public final int getImageWidth() {
        return imageWidth;
    }

    public final void setSide(int newSide) {
        side = newSide;
    }

    public final int getSide() {
        return side;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setOrder(int order) {
        this.order = order;
    }

    public final int getOrder() {
        return order;
    }

    public final void setBounds(int[] bounds) {
        this.bounds = bounds;
    }

    public final int getBound(int index) {
        return bounds[index];
    }

    public final int[] getBounds() {
        return bounds;
    }

    public final void setLevels(int[] levels) {
        this.levels = levels;
    }

    public final int getLevel(int index) {
        return levels[index];
    }

    public final void setState(byte state) {
        this.state = state;
    }

    public final int getState() {
        return this.state;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }
    
    public final int getX() {
        return x;
    }
    
    public final int getY() {
        return y;
    }

}
