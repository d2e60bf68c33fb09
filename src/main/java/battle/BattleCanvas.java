/*
 * Runs one battle on the game's canvas. The constructor builds a BattleUnit for each member of the
 * party's team and for each monster, turns the monster event rows into scripted SkillConditions,
 * and loads the sprites. play() then loops at about 30 frames a second. In each turn the party
 * members choose commands one by one through chooseCommand, the monsters choose theirs,
 * buildSchedule sorts everyone by speed, and runStage plays each scheduled action over several
 * frames through prepare and resolve. Between actions runScripts fires the scripted events and
 * update ends the loop. The fields hero, menu, cursor, targetType, animState, scheduleIndex and
 * popups are shared between the turn logic and the painting methods.
 */
package battle;

import current.Inventory;
import current.ItemEntry;
import current.ItemLookup;
import current.ItemTable;
import current.PlayerState;
import current.RPGMIDlet;
import current.SkillData;
import current.StatusEffect;
import game.GameScreen;
import game.GameStrings;
import game.OptionsScreen;
import game.ShopScreen;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** A battle: the party's team against the monsters, fought turn by turn on the game's canvas */
public final class BattleCanvas {

    /**
     * Set by the constructor, so it refers to the battle most recently created.
     */
    public static BattleCanvas instance;
    /**
     * Written once the loop ends, from whether any party member is still present.
     */
    public boolean partyStanding;
    /**
     * Set by a successful escape; update then stops the loop, and play shows the escape line
     * instead of the victory lines.
     */
    public boolean escapeRequested;

    /** Bottom centres of the monsters' slots, in the 176x220 layout */
    private static final int[] slotX = { 48, 96, 48 };
    /**
     * The constructor indexes these arrays by monster, so a battle holds at most three monsters.
     */
    private static final int[] slotY = { 80, 110, 140 };

    /**
     * Indexed by slot; schedule rows, unit targets and the target cursor all refer to units by
     * these indexes.
     */
    BattleUnit[] allies;
    BattleUnit[] enemies;
    int allyCount;
    int enemyCount;
    /** The turn being fought, from 1 */
    public int turnCounter;
    /** The item and the skill of the action being run */
    ItemEntry currentItem;
    SkillData currentSkill;
    /** Index of the first level-up line among the victory lines: the level-up tune starts there */
    int levelUpLineIndex;
    /** Set by a scripted event: the battle stops */
    boolean stopRequested;
    /** Pixels of the monsters being dissolved, by slot */
    int[][] dissolvePixels;
    Graphics graphics;
    GameScreen gameScreen;
    boolean running;
    /**
     * The one MIDI player open; playMusic closes it before opening another, and play closes it at
     * the end.
     */
    Player music;
    Sprite background;
    Inventory inventory;
    /** The turn order: {side (0 party, 1 monsters), slot, speed}, fastest first */
    int[][] schedule;
    /**
     * Position in schedule of the action being run; when it reaches schedule.length the turn ends.
     */
    int scheduleIndex;
    /** Stage of the action being run: 0 start, 1 the actor steps out, 2 the results float up, 3 done */
    int animState;

    /** The scripted events: SkillConditions whose BattleAnimators run once when they are met */
    Vector conditions = new Vector();
    /** Random encounters can be fled, event battles cannot */
    boolean escapable;
    /** The line shown at the top, and the lines shown one by one when the battle is over */
    String message = "";
    Vector lines = new Vector();
    /** The party member choosing a command (allyCount while the actions run), the menu (0 commands, 1 skills, 2 items, 3 target) */
    int hero;
    int menu;
    /**
     * The command icon under the cursor: 0 attack, 1 skills, 2 items, 3 escape.
     */
    int command;
    /**
     * Index into choices in the skill and item lists, or the slot on the target side in the target
     * menu.
     */
    int cursor;
    /**
     * Target types up to 4 aim at the party and higher ones at the monsters; odd types take one
     * unit and even types the whole side; 3 and 4 aim at the fallen.
     */
    int targetType;
    Vector choices = new Vector();
    /**
     * Filled by prepare and then consumed by resolve for the same action.
     */
    private Vector targets = new Vector();
    /**
     * Pairs of {unit, text} drawn above each target while animState is 2, then cleared.
     */
    private Vector popups = new Vector();
    private HitCheck hitCheck = new HitCheck();
    private Sprite icons;
    private Sprite commands;
    /**
     * Frame count within stage 1 (stepping out) and stage 2; in stage 2 it also sets how high the
     * popups have risen.
     */
    private int stageFrame;
    /**
     * The key flags seen last time, so that pressed() reports only changes.
     */
    private int lastKeys;

    /** An event battle against the monsters given */
    public BattleCanvas(GameScreen screen, Graphics graphics, int[] monsters) {
        instance = this;
        this.gameScreen = screen;
        this.graphics = graphics;
        this.inventory = RPGMIDlet.instance.inventory;
        Vector team = RPGMIDlet.instance.heroPool.team;
        allyCount = team.size();
        allies = new BattleUnit[allyCount];
        for (int i = 0; i < allyCount; i++) {
            BattleUnit u = allies[i] = new BattleUnit();
            u.character = (PlayerState) team.elementAt(i);
            // Party sprites are always 32x32; monsters take their size from their row in
            // monsters.txt.
            u.setImageWidth(32);
            u.setImageHeight(32);
            u.setX(BattleLayout.originX + 136);
            // The party stands in a column on the right, 40 px apart; for example, member 2 stands
            // at originY + 106.
            u.setY(BattleLayout.originY + 26 + 40 * i);
            u.refresh();
        }
        enemyCount = monsters.length;
        enemies = new BattleUnit[enemyCount];
        dissolvePixels = new int[enemyCount][];
        // Each row whose first column matches this monster's id becomes one SkillCondition with a
        // single BattleAnimator, bound to this monster's slot.
        Vector events = ItemTable.readRows("/text/monster_events.txt");
        for (int i = 0; i < enemyCount; i++) {
            BattleUnit u = enemies[i] = new BattleUnit();
            u.setSide(1);
            u.character = loadMonsterInfo(monsters[i], u);
            u.setX(BattleLayout.originX + slotX[i] - u.getImageWidth() / 2);
            // The monster's picture is centred on its slot's bottom point; for example, slot 0
            // with a 40x48 picture goes to originX + 28, originY + 32.
            u.setY(BattleLayout.originY + slotY[i] - u.getImageHeight());
            u.refresh();
            for (int j = 0; j < events.size(); j++) {
                String[] r = (String[]) events.elementAt(j);
                if (Integer.parseInt(r[0]) == monsters[i]) {
                    int hp = Integer.parseInt(r[2]);
                    // An HP column of -1 also passes -1 as the slot, so the condition is not tied
                    // to this monster.
                    SkillCondition c = new SkillCondition(Integer.parseInt(r[1]), -1, -1, hp == -1 ? -1 : i, hp);
                    BattleAnimator a = new BattleAnimator(Integer.parseInt(r[3]));
                    int amount = Integer.parseInt(r[4]);
                    a.amount = Math.abs(amount);
                    // A signed amount is split into size and direction: -30 gives amount 30 with
                    // positive false.
                    a.positive = amount >= 0;
                    a.effectId = a.skillId = Integer.parseInt(r[5]);
                    // The same column serves as effect id, skill id and, cut to a byte, stat
                    // index.
                    a.statIndex = (byte) a.effectId;
                    a.message = r[6];
                    a.targetIndex = i;
                    a.actorSide = 1;
                    a.actionType = 1;
                    a.targetSlot = -1;
                    a.runAtOnce = true;
                    c.addListener(a);
                    conditions.addElement(c);
                }
            }
        }
        // A frame size of 0 makes the background a single frame covering the whole image.
        background = loadSprite(null, "battle/", "background.png", 0, 0);
        background.setPosition(BattleLayout.originX, BattleLayout.originY);
        icons = loadSprite(null, "battle/", "state.png", 8, 8);
        commands = loadSprite(null, "battle/", "command.png", 16, 16);
        // Built here so that schedule is never null before the first turn.
        buildSchedule();
    }

    /** A random encounter among the map's monsters: monsterIds[k] fought 1 to maxCounts[k] times over */
    public BattleCanvas(GameScreen screen, Graphics graphics, int[] monsterIds, int[] maxCounts) {
        // The event constructor does all the setup; only the flag that allows escape is added
        // afterwards.
        this(screen, graphics, encounter(monsterIds, maxCounts));
        escapable = true;
    }

    private static int[] encounter(int[] ids, int[] counts) {
        // The unsigned shift clears the sign bit, so the remainder is never negative; with three
        // ids, k is 0, 1 or 2.
        int k = (BattleLayout.random.nextInt() >>> 1) % ids.length;
        // With counts[k] = 3 the encounter holds 1 to 3 monsters, all of the same id.
        int[] monsters = new int[(BattleLayout.random.nextInt() >>> 1) % counts[k] + 1];
        for (int i = 0; i < monsters.length; i++) {
            monsters[i] = ids[k];
        }
        return monsters;
    }

    /** Fights the battle to its end: victory, defeat, escape or a scripted stop */
    public void play() {
        // A loop count of -1 makes the MIDI player repeat until it is closed.
        playMusic("battle.mid", -1);
        running = true;
        // No one is choosing yet, so the opening scripts run without a menu on screen.
        hero = allyCount;
        renderScene();
        // Scripted events can fire before the first turn, and update may already end the battle.
        runScripts();
        update();
        if (running) {
            nextTurn();
        }
        while (running) {
            long start = currentMillis();
            // While a member is choosing, the frame only reads keys; otherwise it advances the
            // current action by one stage.
            if (hero < allyCount) {
                chooseCommand();
            } else {
                runStage();
                if (animState == 3) {
                    runScripts();
                    update();
                    animState = 0;
                    // The index moves on after every finished action; endTurn runs only after the
                    // last one and only when the battle goes on, otherwise the loop simply exits.
                    if (++scheduleIndex == schedule.length && running) {
                        endTurn();
                    }
                }
            }
            renderScene();
            gameScreen.refresh();
            // Each frame is given 33 ms; sleep waits at least 1 ms even when the frame overran.
            sleep(33 - (currentMillis() - start));
        }
        // Hides the menu while the closing lines show.
        hero = allyCount;
        partyStanding = alive(allies);
        // The checks go in this order: an escape wins over a wipe-out, and a scripted stop with
        // the party standing adds no lines.
        if (escapeRequested) {
            lines.addElement(GameStrings.escapeSucceededText());
        } else if (!partyStanding) {
            lines.addElement(GameStrings.wipedOutText());
        } else if (!stopRequested) {
            victory();
        }
        showLines();
        if (music != null) {
            music.close();
        }
    }

    /** Exp and gold of the monsters beaten (doubled when bought in the service shop); the party's levels gained */
    private void victory() {
        int exp = 0;
        int gold = 0;
        for (int i = 0; i < enemyCount; i++) {
            // Only monsters whose HP reached 0 pay out; those that are only hidden but still alive
            // give nothing.
            if (enemies[i].character.getHp() <= 0) {
                exp += enemies[i].character.getExp();
                gold += enemies[i].character.getGold();
            }
        }
        if (ShopScreen.doubleExpBought) {
            // The shift doubles the total, for example 30 exp becomes 60.
            exp <<= 1;
        }
        if (ShopScreen.doubleMoneyBought) {
            gold <<= 1;
        }
        lines.addElement(GameStrings.victoryText());
        lines.addElement(GameStrings.obtainedPrefix() + GameStrings.expPrefix() + exp);
        lines.addElement(GameStrings.obtainedPrefix() + GameStrings.goldPrefix() + gold);
        inventory.addGold(gold);
        levelUpLineIndex = 0;
        for (int i = 0; i < allyCount; i++) {
            PlayerState c = allies[i].character;
            // Each living member gains the whole total, not a share; for example, two monsters
            // worth 10 exp each, doubled, give 40 to every member still standing.
            if (c.getHp() > 0) {
                c.setExp(c.getExp() + exp);
                // Whatever lines HitCheck.describeChanges adds for this member follow the gold
                // line, in party order.
                HitCheck.describeChanges(c, lines);
            }
        }
    }

    /** Shows the lines one by one, each until fire is pressed */
    private void showLines() {
        for (int i = 0; i < lines.size(); i++) {
            // The level-up tune starts when that line is reached, and only when the index is above
            // 0.
            if (levelUpLineIndex > 0 && i == levelUpLineIndex) {
                playMusic("levelup.mid", 1);
            }
            message = (String) lines.elementAt(i);
            // The line is drawn at least once, and the loop waits for fire to be newly pressed, so
            // a fire key still held from the previous line does not skip this one.
            do {
                renderScene();
                gameScreen.refresh();
                sleep(50);
            } while (pressed() != GameCanvas.FIRE_PRESSED);
        }
    }

    private void nextTurn() {
        // Counted before the scripts run, so the first turn is 1; endTurn hands this count to
        // StatusEffect.removeExpired.
        turnCounter++;
        hero = allyCount;
        runScripts();
        update();
        if (running) {
            // nextHero pre-increments, so starting from -1 it checks member 0 first.
            hero = -1;
            nextHero();
        }
    }

    private void endTurn() {
        scheduleIndex = 0;
        for (int i = 0; i < allyCount + enemyCount; i++) {
            BattleUnit u = i < allyCount ? allies[i] : enemies[i - allyCount];
            // Effects are expired against the turn just fought, before nextTurn raises the count.
            StatusEffect.removeExpired(u.getEffects(), turnCounter);
            u.refresh();
        }
        nextTurn();
    }

    /** The next party member that can act chooses; after the last one the actions run */
    private void nextHero() {
        menu = 0;
        command = 0;
        // Skips every member canAct rejects; the loop stops either on a member who can act or at
        // allyCount.
        while (++hero < allyCount && !canAct(allies[hero])) {
        }
        if (hero == allyCount) {
            // Once no member is left to choose, the monsters choose and the schedule is rebuilt,
            // so speed changes from effects count from this turn.
            for (int i = 0; i < enemyCount; i++) {
                if (present(enemies[i])) {
                    chooseEnemyAction(enemies[i]);
                }
            }
            buildSchedule();
            scheduleIndex = 0;
            animState = 0;
        }
    }

    /** The command of the party member choosing, from the keys: left/right and up/down move, fire chooses, the right soft key backs out */
    private void chooseCommand() {
        BattleUnit u = allies[hero];
        int key = pressed();
        if (menu == 0) {
            if (key == GameCanvas.LEFT_PRESSED || key == GameCanvas.UP_PRESSED) {
                // Adding 3 modulo 4 steps back without going negative: command 0 goes to 3.
                command = (command + 3) % 4;
            } else if (key == GameCanvas.RIGHT_PRESSED || key == GameCanvas.DOWN_PRESSED) {
                command = (command + 1) % 4;
            } else if (key == 2048) {
                // Backing out returns to the nearest earlier member who can act, who then chooses
                // again; with no such member the key does nothing.
                for (int i = hero - 1; i >= 0; i--) {
                    if (canAct(allies[i])) {
                        hero = i;
                        return;
                    }
                }
            } else if (key == GameCanvas.FIRE_PRESSED) {
                if (command == 0) {
                    u.actionType = 0;
                    // A plain attack aims at one monster.
                    openTargets(5);
                } else if (command == 3) {
                    escape();
                } else {
                    choices.removeAllElements();
                    if (command == 1) {
                        Vector skills = u.character.getSkills();
                        for (int i = 0; i < skills.size(); i++) {
                            // Skills are stored as id strings and are parsed into Integer choices.
                            choices.addElement(new Integer(Integer.parseInt((String) skills.elementAt(i))));
                        }
                    } else {
                        Vector entries = inventory.getEntries();
                        for (int i = 0; i < entries.size(); i++) {
                            int id = ((int[]) entries.elementAt(i))[0];
                            // Items whose target type is 0 are left out of the battle list.
                            if (ItemLookup.lookupItem(id).targetType != 0) {
                                choices.addElement(new Integer(id));
                            }
                        }
                    }
                    // menu takes the command number, so 1 opens the skill list and 2 the item
                    // list.
                    menu = command;
                    cursor = 0;
                }
            }
        } else if (menu < 3) {
            if (key == GameCanvas.UP_PRESSED && cursor > 0) {
                cursor--;
            } else if (key == GameCanvas.DOWN_PRESSED && cursor < choices.size() - 1) {
                cursor++;
            } else if (key == 2048) {
                menu = 0;
            } else if (key == GameCanvas.FIRE_PRESSED && choices.size() > 0) {
                int id = ((Integer) choices.elementAt(cursor)).intValue();
                if (menu == 1) {
                    SkillData s = ItemTable.getSkill(id);
                    // A skill the member has too little MP for ignores the fire key; prepare
                    // checks the MP again when the action runs.
                    if (u.character.getMp() >= s.mp) {
                        u.actionType = 1;
                        u.actionIndex = id;
                        openTargets(s.targetType);
                    }
                } else {
                    // The item count is not checked here; prepare checks the count when the action
                    // runs, after others may have used the item.
                    u.actionType = 2;
                    u.actionIndex = id;
                    openTargets(ItemLookup.lookupItem(id).targetType);
                }
            }
        } else {
            BattleUnit[] side = targetType <= 4 ? allies : enemies;
            if (key == 2048) {
                // Backing out of the target menu returns to the menu the action came from: attack
                // to the commands, a skill or item to its list.
                menu = u.actionType == 0 ? 0 : u.actionType;
            } else if (key == GameCanvas.FIRE_PRESSED) {
                // Whole-side types accept any cursor position, while a single target must fit the
                // type.
                if (targetType % 2 == 0 || fits(side[cursor], targetType)) {
                    // The slot is stored even for whole-side types; prepare then ignores it.
                    u.target = cursor;
                    nextHero();
                } else {
                    message = GameStrings.invalidTargetText();
                }
            } else if ((key & (GameCanvas.UP_PRESSED | GameCanvas.LEFT_PRESSED | GameCanvas.RIGHT_PRESSED | GameCanvas.DOWN_PRESSED)) != 0 && targetType % 2 == 1) {
                // A step of side.length - 1 is one step back modulo the length; the loop tries
                // each slot at most once and stops on the first visible sprite, so with none
                // visible the cursor ends where it started.
                int step = key == GameCanvas.UP_PRESSED || key == GameCanvas.LEFT_PRESSED ? side.length - 1 : 1;
                for (int i = 0; i < side.length; i++) {
                    cursor = (cursor + step) % side.length;
                    if (side[cursor].sprite.isVisible()) {
                        break;
                    }
                }
            }
        }
    }

    private void openTargets(int type) {
        targetType = type;
        BattleUnit[] side = type <= 4 ? allies : enemies;
        cursor = 0;
        // Starts on the first slot that fits, or on the last slot when none does.
        while (cursor < side.length - 1 && !fits(side[cursor], type)) {
            cursor++;
        }
        menu = 3;
    }

    private void escape() {
        if (!escapable) {
            message = GameStrings.cannotEscapeText();
        } else if (HitCheck.rollAgainstAverage(allies, enemies)) {
            escapeRequested = true;
            running = false;
        } else {
            message = GameStrings.escapeFailedText();
            for (int i = 0; i < allyCount; i++) {
                // Action type 5 makes prepare refuse, so after a failed escape no party member
                // acts this turn.
                allies[i].actionType = 5;
            }
            // nextHero's pre-increment then reaches allyCount at once, so the monsters choose and
            // the actions run.
            hero = allyCount - 1;
            nextHero();
        }
    }

    /** A monster attacks one of the party, or now and then uses its skill when its MP allows */
    private void chooseEnemyAction(BattleUnit u) {
        u.actionType = 0;
        // The target may be a fallen member; prepare then falls back to the first member that
        // fits.
        u.target = (BattleLayout.random.nextInt() >>> 1) % allyCount;
        Vector skills = u.character.getSkills();
        // One chance in three to use a skill, always the first one in the list; without enough MP
        // the monster keeps the attack.
        if (skills.size() > 0 && (BattleLayout.random.nextInt() >>> 1) % 3 == 0) {
            SkillData s = ItemTable.getSkill(Integer.parseInt((String) skills.elementAt(0)));
            if (u.character.getMp() >= s.mp) {
                u.actionType = 1;
                u.actionIndex = s.id;
            }
        }
    }

    /** Everyone in order of speed (agility, and the lead of an effect) */
    private void buildSchedule() {
        schedule = new int[allyCount + enemyCount][];
        for (int i = 0; i < schedule.length; i++) {
            BattleUnit u = i < allyCount ? allies[i] : enemies[i - allyCount];
            // Each row holds side, slot and speed; speed is agility plus the lead priority
            // StatusEffect computes from the unit's effects.
            int[] row = { u.getSide(), i < allyCount ? i : i - allyCount, u.getAgility() + StatusEffect.getLeadPriority(u.getEffects()) };
            int k = i;
            // Insertion sort, descending; the strict comparison keeps equal speeds in insertion
            // order, party before monsters. For example, speeds 5, 8, 5 give the order 8, 5
            // (first), 5 (third).
            for (; k > 0 && schedule[k - 1][2] < row[2]; k--) {
                schedule[k] = schedule[k - 1];
            }
            schedule[k] = row;
        }
    }

    /** One step of the action of schedule[scheduleIndex]; animState is 3 when it is done */
    void runStage() {
        int[] row = schedule[scheduleIndex];
        BattleUnit u = row[0] == 0 ? allies[row[1]] : enemies[row[1]];
        if (animState == 0) {
            stageFrame = 0;
            // canAct is checked again because the unit may have fallen earlier in the turn; a unit
            // that cannot act, or whose action cannot be prepared, goes straight to done with no
            // animation.
            animState = canAct(u) && prepare(u) ? 1 : 3;
        } else if (animState == 1) {
            stageFrame++;
            // Over frames 1 to 6 the offset runs 1, 2, 3, 2, 1, 0, at 4 px a step, so the unit
            // moves out up to 12 px (party left, monsters right) and is back home on frame 6, when
            // the hit is resolved.
            int out = stageFrame <= 3 ? stageFrame : 6 - stageFrame;
            u.sprite.setPosition(u.getX() + (u.getSide() == 0 ? -4 : 4) * out, u.getY());
            if (stageFrame == 6) {
                resolve(u);
                stageFrame = 0;
                animState = 2;
            }
        } else if (animState == 2 && ++stageFrame == 10) {
            popups.removeAllElements();
            animState = 3;
        }
    }

    /** The skill or item of the action, its targets, and its cost: false when it cannot be done */
    private boolean prepare(BattleUnit u) {
        PlayerState c = u.character;
        message = c.getNickname();
        // A plain attack by the party aims at one monster (type 5), and one by a monster at one
        // party member (type 1).
        int type = u.getSide() == 0 ? 5 : 1;
        if (u.actionType == 1) {
            currentSkill = ItemTable.getSkill(u.actionIndex);
            type = currentSkill.targetType;
            message += " " + currentSkill.name;
        } else if (u.actionType == 2) {
            currentItem = ItemLookup.lookupItem(u.actionIndex);
            type = currentItem.targetType;
            message += " " + currentItem.name;
        } else if (u.actionType != 0) {
            return false;
        }
        BattleUnit[] side = type <= 4 ? allies : enemies;
        targets.removeAllElements();
        // The chosen slot is used if it still fits; otherwise the loop below takes the first unit
        // that fits, in slot order.
        if (type % 2 == 1 && u.target < side.length && fits(side[u.target], type)) {
            targets.addElement(side[u.target]);
        }
        // For single targets the loop stops once one unit is in the list; for whole-side types it
        // adds every unit that fits.
        for (int i = 0; i < side.length && (type % 2 == 0 || targets.isEmpty()); i++) {
            if (fits(side[i], type)) {
                targets.addElement(side[i]);
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        // The cost is paid only once targets are found, and MP is checked again because it may
        // have dropped since the member chose.
        if (u.actionType == 1) {
            if (c.getMp() < currentSkill.mp) {
                return false;
            }
            c.setMp(c.getMp() - currentSkill.mp);
        } else if (u.actionType == 2) {
            // Another member may already have used the last one of this item during the turn.
            if (itemCount(u.actionIndex) == 0) {
                return false;
            }
            inventory.removeItem(u.actionIndex, 1);
        }
        return true;
    }

    /** HitCheck on each target: hit or miss, critical hit, damage, status effects */
    private void resolve(BattleUnit u) {
        for (int i = 0; i < targets.size(); i++) {
            BattleUnit t = (BattleUnit) targets.elementAt(i);
            // One HitCheck is reused, so its hit, critical and damage results belong to the
            // current target only.
            hitCheck.checkHit(u, t);
            if (hitCheck.isHit()) {
                hitCheck.applyEffect(u, t);
            }
            if (hitCheck.isCritical()) {
                // A critical hit replaces the actor-and-action line at the top.
                message = GameStrings.criticalHitText();
            }
            int d = hitCheck.getDamage();
            // Negative damage is healing and shows with a plus sign: -15 shows as "+15".
            popups.addElement(new Object[] { t, d < 0 ? "+" + -d : String.valueOf(d) });
            t.refresh();
        }
        u.refresh();
    }

    /** Runs, once, the animators of each scripted event whose condition is met */
    void runScripts() {
        // Skips the loop when no condition is enabled.
        if (!SkillCondition.anyEnabled(conditions)) {
            return;
        }
        for (int i = 0; i < conditions.size(); i++) {
            SkillCondition c = (SkillCondition) conditions.elementAt(i);
            if (c.isSatisfied()) {
                // The condition is disabled before its animators run, so it fires once even if it
                // stays met.
                c.enabled = false;
                for (int j = 0; j < c.listeners.size(); j++) {
                    runScript((BattleAnimator) c.listeners.elementAt(j));
                }
            }
        }
    }

    private void runScript(BattleAnimator a) {
        if (!a.isEnabled()) {
            return;
        }
        switch (a.actionKind) {
            case 0: a.showMessage(); break;
            case 1: a.applyHpChangeToEnemies(); break;
            case 2: a.applyHpChangeToParty(); break;
            case 3: a.applyEffectToEnemies(); break;
            case 4: a.applyEffectToParty(); break;
            case 5: a.forceAction(); break;
            case 6: BattleAnimator.hideLayer(a.targetIndex); break;
            case 7: a.revealTarget(); break;
            case 8: a.dissolveTarget(); break;
            case 9: a.shakeScreen(); break;
            case 10: a.requestEscape(); break;
            case 11: BattleAnimator.requestStop(); break;
            case 12: a.resetEnemies(); break;
            case 13: a.applyTargetStatChange(); break;
        }
        // Each animator runs at most once.
        a.setEnabled(false);
        // Keys held during the scripted effect are taken as already seen, so they do not count as
        // a fresh press afterwards.
        lastKeys = GameScreen.keyToFlags();
    }

    /** Shows everyone's state; the battle goes on while both sides stand and nothing has ended it */
    void update() {
        for (int i = 0; i < allyCount + enemyCount; i++) {
            (i < allyCount ? allies[i] : enemies[i - allyCount]).refresh();
        }
        // The loop ends when either side has no one present, or on an escape or a scripted stop.
        if (!alive(allies) || !alive(enemies) || escapeRequested || stopRequested) {
            running = false;
        }
    }

    private static boolean present(BattleUnit u) {
        // A unit hidden by a script counts as absent even with HP left.
        return u.character.getHp() > 0 && u.sprite.isVisible();
    }

    private static boolean canAct(BattleUnit u) {
        // A present unit still cannot act while StatusEffect.hasKindFour finds that effect in its
        // list.
        return present(u) && !StatusEffect.hasKindFour(u.getEffects(), 0);
    }

    /** Target types 3 and 4 are for the fallen, the others for those standing */
    private static boolean fits(BattleUnit u, int type) {
        // For the fallen types only HP is checked, so a hidden unit with HP 0 still fits.
        return type == 3 || type == 4 ? u.character.getHp() <= 0 : present(u);
    }

    private static boolean alive(BattleUnit[] units) {
        for (int i = 0; i < units.length; i++) {
            if (present(units[i])) {
                return true;
            }
        }
        return false;
    }

    private int itemCount(int id) {
        Vector entries = inventory.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            int[] e = (int[]) entries.elementAt(i);
            if (e[0] == id) {
                // Entries are {id, count}; an id not in the inventory counts 0.
                return e[1];
            }
        }
        return 0;
    }

    /** A key newly pressed (GameCanvas flags), or 0 */
    private int pressed() {
        int keys = GameScreen.keyToFlags();
        // The whole flag set is returned when it changes and 0 while it stays the same; a held key
        // therefore counts once, and a change to a combination of keys matches none of the
        // single-flag checks.
        int key = keys == lastKeys ? 0 : keys;
        lastKeys = keys;
        return key;
    }

    void renderScene() {
        // Drawn back to front: paintHud clears the screen first, and the message goes last over
        // the title strip.
        paintHud();
        paintActors();
        paintFloatingIcons();
        paintTitle();
        graphics.setColor(0xFFFFFF);
        graphics.drawString(message, BattleLayout.barPoints[4], BattleLayout.barPoints[5], Graphics.TOP | Graphics.LEFT);
    }

    /** The strip at the top where the battle's lines are written */
    void paintTitle() {
        graphics.setColor(0x000040);
        graphics.fillRect(BattleLayout.barX, BattleLayout.barY, 176, 20);
    }

    /** The background, the party's HP on the right of the panel, the menu on its left */
    void paintHud() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, BattleLayout.screenWidth, BattleLayout.screenHeight);
        background.paint(graphics);
        graphics.setColor(0x000040);
        // The panel is 59 px high, from y 161 to the bottom of a 220 px screen.
        graphics.fillRect(BattleLayout.lowerPanelX, BattleLayout.lowerPanelY, 176, 220 - 161);
        graphics.setColor(0xFFFFFF);
        graphics.drawLine(BattleLayout.dividerPoints[0], BattleLayout.dividerPoints[1], BattleLayout.dividerPoints[2], BattleLayout.dividerPoints[3]);
        for (int i = 0; i < allyCount; i++) {
            PlayerState c = allies[i].character;
            // The member choosing is yellow, those standing are white, and the fallen are grey.
            graphics.setColor(i == hero ? 0xFFFF00 : c.getHp() > 0 ? 0xFFFFFF : 0x808080);
            graphics.drawString(c.getNickname() + " " + c.getHp() + "/" + allies[i].getMaxHp(), BattleLayout.cursorPoints[8], BattleLayout.lowerPanelY + 2 + 18 * i, Graphics.TOP | Graphics.LEFT);
        }
        // The menu is drawn only while a party member is choosing.
        if (hero < 0 || hero >= allyCount) {
            return;
        }
        int x = BattleLayout.menuPoints[0];
        int y = BattleLayout.menuPoints[1];
        PlayerState c = allies[hero].character;
        graphics.setColor(0xFFFFFF);
        if (menu == 0) {
            graphics.drawString(c.getNickname() + GameStrings.actingStatus(), x, y, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < 4; i++) {
                commands.setFrame(i);
                commands.setPosition(x + 2 + 20 * i, y + 24);
                commands.paint(graphics);
            }
            graphics.setColor(0xFFFF00);
            // The yellow box frames the chosen command's icon; the icons are 20 px apart.
            graphics.drawRect(x + 1 + 20 * command, y + 23, 17, 17);
        } else if (menu < 3) {
            graphics.drawString("MP " + c.getMp(), x, y, Graphics.TOP | Graphics.LEFT);
            if (choices.isEmpty()) {
                graphics.drawString(GameStrings.noneLabel(), x, y + 16, Graphics.TOP | Graphics.LEFT);
            }
            for (int i = Math.max(cursor - 1, 0), n = 0; i < choices.size() && n < 3; i++, n++) {
                int id = ((Integer) choices.elementAt(i)).intValue();
                graphics.setColor(i == cursor ? 0xFFFF00 : 0xFFFFFF);
                graphics.drawString(menu == 1 ? ItemTable.getSkill(id).name + " " + ItemTable.getSkill(id).mp
                        : ItemLookup.lookupItem(id).name + " " + itemCount(id), x, y + 16 + 14 * n, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            BattleUnit[] side = targetType <= 4 ? allies : enemies;
            graphics.drawString(targetType <= 4 ? GameStrings.useOnWhomPrompt() : GameStrings.targetLabel(), x, y, Graphics.TOP | Graphics.LEFT);
            // A single target shows the unit's nickname, and a whole-side target shows the team
            // label.
            graphics.drawString(targetType % 2 == 1 ? side[cursor].character.getNickname()
                    : targetType <= 4 ? GameStrings.allyTeamLabel() : GameStrings.enemyTeamLabel(), x, y + 18, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The party and the monsters, and a marker over the target being chosen */
    void paintActors() {
        for (int i = 0; i < allyCount + enemyCount; i++) {
            BattleUnit u = i < allyCount ? allies[i] : enemies[i - allyCount];
            u.sprite.paint(graphics);
            if (u.getSide() == 0) {
                // Only party sprites step through their frames, one frame each time they are
                // painted.
                u.sprite.nextFrame();
            }
        }
        if (hero >= 0 && hero < allyCount && menu == 3) {
            BattleUnit[] side = targetType <= 4 ? allies : enemies;
            graphics.setColor(0xFFFF00);
            for (int i = 0; i < side.length; i++) {
                // A single-target type marks only the cursor's slot; a whole-side type marks every
                // unit that fits.
                if (targetType % 2 == 1 ? i == cursor : fits(side[i], targetType)) {
                    int x = side[i].sprite.getX() + side[i].sprite.getWidth() / 2;
                    int y = side[i].sprite.getY();
                    graphics.fillTriangle(x - 4, y - 7, x + 4, y - 7, x, y - 1);
                }
            }
        }
    }

    /** The icons of the status effects under each one, and the damage (+ healing) floating up from the targets */
    void paintFloatingIcons() {
        for (int i = 0; i < allyCount + enemyCount; i++) {
            BattleUnit u = i < allyCount ? allies[i] : enemies[i - allyCount];
            Vector effects = u.getEffects();
            // Fallen or hidden units show no effect icons; icons with a negative index are
            // skipped.
            for (int k = 0; k < effects.size() && present(u); k++) {
                int icon = ((StatusEffect) effects.elementAt(k)).icon;
                if (icon >= 0) {
                    icons.setFrame(icon);
                    // The 8 px icons sit in a row under the sprite, 9 px apart.
                    icons.setPosition(u.sprite.getX() + 9 * k, u.sprite.getY() + u.sprite.getHeight());
                    icons.paint(graphics);
                }
            }
        }
        graphics.setColor(0xFFFFFF);
        for (int i = 0; i < popups.size(); i++) {
            Object[] p = (Object[]) popups.elementAt(i);
            Sprite s = ((BattleUnit) p[0]).sprite;
            // Drawn centred above the target and raised by stageFrame; during stage 1 the list is
            // empty.
            graphics.drawString((String) p[1], s.getX() + s.getWidth() / 2, s.getY() - stageFrame, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    private void playMusic(String name, int loops) {
        try {
            // The previous player is closed first, so two tunes never play at once.
            if (music != null) {
                music.close();
                music = null;
            }
            // With sound off, music stays null and the battle runs silent.
            if (OptionsScreen.soundOn) {
                music = Manager.createPlayer(openResource(getClass(), "/voice/battle/music/" + name), "audio/midi");
                music.setLoopCount(loops);
                music.start();
            }
        } catch (Exception e) {
            music = null;
        }
    }

    private static void sleep(long ms) {
        try {
            // An interrupt only ends the wait early.
            Thread.sleep(Math.max(ms, 1));
        } catch (InterruptedException e) {
        }
    }

    /** The pixels of a monster's picture, for its dissolving */
    int[] loadMonsterPixels(String name, int frame) {
        try {
            Image image = Image.createImage("/images/battle/monster/" + name);
            int w = image.getWidth();
            int h = image.getHeight();
            int[] pixels = new int[w * h];
            // The pixels are ARGB ints in row-major order with a scanline of w; the method returns
            // null when the image cannot be read.
            image.getRGB(pixels, 0, w, 0, 0, w, h);
            return pixels;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Lowers the alpha of each pixel by step */
    public static int[] fadeAlpha(int[] pixels, int step) {
        for (int i = 0; i < pixels.length; i++) {
            // Only the top byte changes, and it stops at 0: 0x80FF0000 with step 0x40 becomes
            // 0x40FF0000. The array is changed in place and returned.
            pixels[i] = Math.max((pixels[i] >>> 24) - step, 0) << 24 | pixels[i] & 0xFFFFFF;
        }
        return pixels;
    }

    /** The sprite given, or when there is none a new one of /images/dir/name cut into w x h frames (0: one frame) */
    public static Sprite loadSprite(Sprite sprite, String dir, String name, int w, int h) {
        if (sprite != null) {
            return sprite;
        }
        try {
            Image image = Image.createImage("/images/" + dir + name);
            // Returns null when the image cannot be read.
            return w == 0 ? new Sprite(image) : new Sprite(image, w, h);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Monster id's row of /text/monsters.txt, as the monster's PlayerState; its picture's size goes to the unit */
    public static PlayerState loadMonsterInfo(int id, BattleUnit unit) {
        // The whole file is read and scanned on each call, once per monster in the constructor.
        Vector rows = ItemTable.readRows("/text/monsters.txt");
        for (int i = 0; i < rows.size(); i++) {
            String[] r = (String[]) rows.elementAt(i);
            if (Integer.parseInt(r[0]) == id) {
                PlayerState m = new PlayerState();
                m.setId(id);
                m.setNickname(r[1]);
                m.battleImage = r[2];
                unit.setImageWidth(Integer.parseInt(r[3]));
                unit.setImageHeight(Integer.parseInt(r[4]));
                m.setLevel(Integer.parseInt(r[5]));
                m.setBaseMaxHp(Integer.parseInt(r[6]));
                // A monster starts with full HP and MP.
                m.setHp(Integer.parseInt(r[6]));
                m.setBaseMaxMp(Integer.parseInt(r[7]));
                m.setMp(Integer.parseInt(r[7]));
                m.setBaseStrength(Integer.parseInt(r[8]));
                m.setBaseConstitution(Integer.parseInt(r[9]));
                m.setBaseAgility(Integer.parseInt(r[10]));
                m.setBaseHit(Integer.parseInt(r[11]));
                m.setBaseEvasion(Integer.parseInt(r[12]));
                m.setBaseCritRate(Integer.parseInt(r[13]));
                m.setSkillResist(Integer.parseInt(r[14]));
                m.setExp(Integer.parseInt(r[15]));
                m.setGold(Integer.parseInt(r[16]));
                // A "0" column means no skill; a monster has at most one skill, which
                // chooseEnemyAction may use.
                if (!r[17].equals("0")) {
                    m.getSkills().addElement(r[17]);
                }
                return m;
            }
        }
        // Null when no row has this id.
        return null;
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    public static InputStream openResource(Class cls, String name) {
        // Returns null when the resource is not found.
        return cls.getResourceAsStream(name);
    }

    public static boolean checkHash3() {
        return false;
    }

    public static boolean checkHash17() {
        return false;
    }

    public static boolean isSceneDisabled() {
        return false;
    }

    public static boolean isEffectDisabled() {
        return false;
    }
}
