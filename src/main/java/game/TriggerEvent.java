package game;

import java.util.Vector;

/**
 * One page of an actor's event. Page 0 is always on; page n is on while the actor's state bit 3(n - 1)
 * (setPageEnabled, type 11) is set, and the last page that is on answers. When the map starts, the page sets its
 * actor up: its skins (its type 14 commands; the hero's only while he has none) and its move script; a page of nothing but skins is a thing to grab.
 * Its commands run when the hero acts (fire) facing the actor.
 */
public final class TriggerEvent implements ResultListener {

    /** Set once a battle ends the game: no event runs after that */
    static boolean halted;
    Vector commands = new Vector();
    ResourceReader group;
    Vector moves;

    TriggerEvent(ResourceReader group, Vector moves) {
        this.group = group;
        this.moves = moves;
    }

    public boolean handle(boolean triggered) {
        GridSprite actor = group.sprite;
        // The page number is this listener's place in its group.
        int page = group.listeners.indexOf(this);
        // Page 1 reads state bit 0, page 2 bit 3, page 3 bit 6. Returning false tells the caller
        // this page is off.
        if (page > 0 && (GameView.instance.map.actorStates[group.id] >> 3 * (page - 1) & 1) == 0) {
            return false;
        }
        SlidingSprite hero = GameView.instance.hero;
        // The untriggered call is the set-up pass when the map starts.
        if (!triggered) {
            if (moves != null) {
                actor.script = moves;
                actor.aiMode = 3;
                actor.loopScript = true;
            }
            // dressOnly starts true only when there are commands, so an empty page is never
            // grabbable.
            boolean dressOnly = commands.size() > 0;
            for (int i = 0; i < commands.size(); i++) {
                EventCommand c = (EventCommand) commands.elementAt(i);
                if (c.commandType == 14) {
                    // A skin command with index -1 applies only while the hero has no skin.
                    if (c.index != -1 || hero.noSkin) {
                        c.changeSkin();
                    }
                } else {
                    dressOnly = false;
                }
            }
            actor.grabbable = dressOnly;
        } else {
            if (moves != null) {
                // Only a page with a move script advances the actor's moves.
                actor.update();
            }
            // The actor must stand one cell ahead of the hero: direction 6 is column -1, 9 column
            // +1, 0 row +1, 3 row -1. Example: a hero at column 5, row 4, facing 9 needs the actor
            // at column 6, row 4.
            if (hero.actionRequested && hero.col + (hero.direction == 6 ? -1 : hero.direction == 9 ? 1 : 0) == actor.col
                    && hero.row + (hero.direction == 0 ? 1 : hero.direction == 3 ? -1 : 0) == actor.row) {
                // The request is cleared before the commands run, so one fire press starts them
                // only once.
                hero.actionRequested = false;
                onResult(commands);
            }
        }
        return true;
    }

    public void onResult(Vector list) {
        // A null list does nothing. halted is checked before each command, so a battle that ends
        // the game skips the rest.
        for (int i = 0; list != null && i < list.size() && !halted; i++) {
            EventCommand c = (EventCommand) list.elementAt(i);
            switch (c.commandType) {
                case 0: c.changeMap(); break;
                case 1: c.showMessage(); break;
                // startBattle's result decides whether the game is halted.
                case 2: halted = c.startBattle(this); break;
                case 3: c.runMenu(); break;
                case 4: c.playMusic(); break;
                case 5: c.changePartyMember(); break;
                case 6: c.setMessageBox(); break;
                case 7: c.fadeInFromRgb(); break;
                case 8: c.setGameFlag(); break;
                case 9: c.runMoveRoute(); break;
                case 10: EventCommand.healParty(); break;
                // setPageEnabled is given the group so it can switch the pages of this actor.
                case 11: c.setPageEnabled(group); break;
                case 12: c.playSound(); break;
                case 13: c.showEventSprite(); break;
                case 14: c.changeSkin(); break;
                case 15: c.changeItems(); break;
                case 16: c.changeGold(); break;
                case 17: c.showImage(); break;
                case 18: c.setTransform(); break;
                case 19: c.runOptionMenu(this); break;
                case 20: c.setMenuEnabled(); break;
                case 21: c.vibrate(); break;
                case 22: c.waitMillis(); break;
                case 23: c.shakeScreen(); break;
                case 24: c.setWeather(); break;
                case 25: c.setScreenTint(); break;
                case 26: c.changeVariable(); break;
                case 27: c.showImageAnimation(); break;
                case 28: EventCommand.clearSpriteEffect(); break;
                case 29: EventCommand.clearOverlay(); break;
                case 30: EventCommand.scrollImageUp(c.text); break;
                case 31: EventCommand.clearLayers(); break;
                case 32: EventCommand.clearImageSprite(); break;
                case 33: EventCommand.flushScreen(); break;
                case 34: c.fadeOutMusic(); break;
                case 35: c.playTitleSequence(); break;
                case 36: c.playEnding(); break;
                case 37: c.branchOnCondition(this); break;
                case 38: c.showCenteredNotice(); break;
                case 39: c.setPaused(); break;
                case 40: c.fadeOutIn(); break;
                case 41: c.setAutoText(); break;
                // Type 43, and any type not listed here, does nothing.
                case 42: EventCommand.fadeInColor(c.index, c.amount); break;
                case 44: c.playSpriteAnimation(group.sprite); break;
            }
        }
    }
}
