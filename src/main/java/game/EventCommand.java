/*
 * EventCommand holds one scripted event step and runs it. A constructor fills a small set of
 * generic slots (index, amount, extra, offset, duration, speed, two flags, six texts, three
 * Vectors) from the game data stream or from caller values, and commandType records which layout
 * was read. The instance methods read those slots back to act on the shared singletons
 * GameView.instance and RPGMIDlet.instance, drawing to the shared Graphics, calling
 * screen.refresh() and pausing between frames, so the caller is blocked until each animation or
 * key wait ends. Branching steps never run child commands themselves: they hand the chosen Vector
 * to a ResultListener. Static helpers fade over a 176 by 220 area through GameView's shared ARGB
 * back buffer.
 */
package game;

import battle.BattleCanvas;
import current.PartyState;
import current.ItemEntry;
import current.ItemLookup;
import current.PlayerState;
import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A slot's meaning depends on commandType: amount is a map column for one command, a red channel
 * for another and a kept frame for a third. A change to any method must keep matching the order in
 * which the constructor filled the slots for that type.
 */
public final class EventCommand
{

    /**
     * Reads the type int, then the fields for that type in a fixed order. The order must match the
     * data exactly, because the next record in the stream begins where this one stops. If a read
     * throws, the error is printed and swallowed, so the object keeps whatever was read before the
     * failure and the stream may be left part-way through a record.
     */
    EventCommand(DataInputStream gamedata)
    {
        try
        {
            commandType = gamedata.readInt();
            switch(commandType)
            {
            // Fills the six slots that changeMap reads: map id, column, row, facing, whether to
            // change music, whether to fade.
            case 0: // '\0'
                index = gamedata.readInt();
                amount = gamedata.readInt();
                extra = gamedata.readInt();
                offset = gamedata.readInt();
                flag = gamedata.readBoolean();
                flag2 = gamedata.readBoolean();
                return;

            // Fills the message slots read by showMessage: the text, a face image name (an empty
            // name means no face) and the per-character delay in milliseconds.
            case 1: // '\001'
                text = gamedata.readUTF();
                text2 = gamedata.readUTF();
                index = gamedata.readInt();
                return;

            case 4: // '\004'
                text = gamedata.readUTF();
                return;

            // Here the boolean comes before the int, the reverse of types 6, 8 and 11, so these
            // layouts can't be merged even though they fill the same two slots.
            case 5: // '\005'
                flag = gamedata.readBoolean();
                index = gamedata.readInt();
                return;

            case 6: // '\006'
                index = gamedata.readInt();
                flag = gamedata.readBoolean();
                return;

            // Five ints in the order setScreenTint reads them: alpha, red, green, blue, then the
            // number of fade steps.
            case 7: // '\007'
                index = gamedata.readInt();
                amount = gamedata.readInt();
                extra = gamedata.readInt();
                offset = gamedata.readInt();
                duration = gamedata.readInt();
                return;

            case 8: // '\b'
                index = gamedata.readInt();
                flag = gamedata.readBoolean();
                return;

            case 18: // '\022'
                index = gamedata.readInt();
                return;

            case 11: // '\013'
                index = gamedata.readInt();
                flag = gamedata.readBoolean();
                return;

            case 12: // '\f'
                index = gamedata.readInt();
                text = gamedata.readUTF();
                return;

            // Matches changeSkin: actor id (-1 for the hero), skin name, then the frame to show
            // after loading.
            case 14: // '\016'
                index = gamedata.readInt();
                text = gamedata.readUTF();
                amount = gamedata.readInt();
                return;

            // Matches changeGold: add or remove, the source of the value (0 literal, 1 variable
            // slot), then the value itself.
            case 16: // '\020'
                flag = gamedata.readBoolean();
                index = gamedata.readInt();
                amount = gamedata.readInt();
                return;

            // Matches changeItems: item id, add or remove, the source (0 literal, 1 variable
            // slot), then the value.
            case 15: // '\017'
                index = gamedata.readInt();
                flag = gamedata.readBoolean();
                amount = gamedata.readInt();
                extra = gamedata.readInt();
                return;

            case 23: // '\027'
                index = gamedata.readInt();
                amount = gamedata.readInt();
                extra = gamedata.readInt();
                return;

            // Matches showImage: the image file name, then its x and y relative to the screen
            // origin TitleScreen.offsetX/offsetY.
            case 17: // '\021'
                text = gamedata.readUTF();
                index = gamedata.readInt();
                amount = gamedata.readInt();
                return;

            case 21: // '\025'
                index = gamedata.readInt();
                return;

            case 22: // '\026'
                index = gamedata.readInt();
                return;

            case 24: // '\030'
                index = gamedata.readInt();
                amount = gamedata.readInt();
                extra = gamedata.readInt();
                return;

            case 25: // '\031'
                index = gamedata.readInt();
                amount = gamedata.readInt();
                extra = gamedata.readInt();
                offset = gamedata.readInt();
                duration = gamedata.readInt();
                return;

            case 26: // '\032'
                index = gamedata.readInt();
                amount = gamedata.readInt();
                extra = gamedata.readInt();
                offset = gamedata.readInt();
                duration = gamedata.readInt();
                return;

            case 42: // '*'
                index = gamedata.readInt();
                amount = gamedata.readInt();
                return;

            case 34: // '"'
                flag = gamedata.readBoolean();
                index = gamedata.readInt();
                return;

            case 39: // '\''
                flag = gamedata.readBoolean();
                return;

            case 41: // ')'
                flag = gamedata.readBoolean();
                return;

            case 30: // '\036'
                text = gamedata.readUTF();
                return;

            // The longest stream layout, read by showImageAnimation: file name, scroll direction,
            // window width, window height, x, y, then the per-pixel delay in milliseconds.
            case 27: // '\033'
                text = gamedata.readUTF();
                index = gamedata.readInt();
                amount = gamedata.readInt();
                extra = gamedata.readInt();
                offset = gamedata.readInt();
                duration = gamedata.readInt();
                speed = gamedata.readInt();
                return;

            // Unlike the other cases, this one does more than read: it resolves the animation
            // table entry and loads its image sheet at parse time. Reading a map's commands
            // therefore loads effect graphics, and a missing sheet surfaces here through the catch
            // below.
            case 13: // '\r'
                int animId = gamedata.readInt();
                index = gamedata.readInt();
                flag = gamedata.readBoolean();
                flag2 = gamedata.readBoolean();
                amount = gamedata.readInt();
                animation = AnimationTable.createAnimation(animId);
                // In a newly built object this field is still null, so every type 13 command gets
                // five entries of 150.
                if(monsterIds == null)
                {
                    int atmp1[] = {
                        150, 150, 150, 150, 150
                    };
                    monsterIds = atmp1;
                }
                // pathBuffer is a single static buffer shared by every command, so it has to be
                // emptied before each path is built or the old path would prefix the new one.
                pathBuffer.delete(0, pathBuffer.length());
                pathBuffer.append("/images/effect/");
                Image effectImage = GameView.instance.getImage(pathBuffer.append(animation.fileName).toString());
                // The sheet holds the frames side by side. For example, a 480 px wide sheet with
                // frameCount 5 gives 96 px wide frames at the full sheet height.
                sprite = new Sprite(effectImage, effectImage.getWidth() / animation.frameCount, effectImage.getHeight());
                break;

            case 35: // '#'
                index = gamedata.readInt();
                return;

            case 44: // ','
                index = gamedata.readInt();
                return;

            case 20: // '\024'
                flag = gamedata.readBoolean();
                return;

            case 2: // '\002'
            case 3: // '\003'
            case 10: // '\n'
            case 19: // '\023'
            case 28: // '\034'
            case 29: // '\035'
            case 31: // '\037'
            case 32: // ' '
            case 33: // '!'
            case 36: // '$'
            case 37: // '%'
            case 38: // '&'
            case 40: // '('
            // These types carry no payload past the type int. Types 2, 3, 19 and 37 are also built
            // directly by the other constructors below.
            default:
                return;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a move-route command (type 9). It does not read a type int; it reads the rest of the
     * record from GameView.instance.stream, which changeMap sets while a map loads. The Vector
     * holds the ScriptStep list that followRoute walks, index is the actor id (-1 for the hero),
     * and flag2 is passed to every startMove call as the force flag.
     */
    EventCommand(Vector vector)
    {
        DataInputStream gamedata = GameView.instance.stream;
        list = vector;
        try
        {
            commandType = 9;
            index = gamedata.readInt();
            flag = gamedata.readBoolean();
            flag2 = gamedata.readBoolean();
            return;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a shop menu command (type 3) from values already parsed by the caller. runMenu passes
     * list, index, amount and the six texts to MenuScreen in this order.
     */
    EventCommand(Vector list, String s, String s1, String s2, String s3, String s4, String s5, int i, 
            int j, int k)
    {
        this.list = list;
        index = i;
        text = s;
        text2 = s1;
        amount = j;
        text3 = s2;
        text4 = s3;
        text5 = s4;
        text6 = s5;
        commandType = 3;
    }

    /**
     * Builds a battle command (type 2). startBattle reads list, list2 and list3 as the commands
     * for a win, a loss and an escape.
     */
    EventCommand(int monsters[], Vector list, Vector vector, Vector vector1, int i)
    {
        monsterIds = monsters;
        this.list = list;
        list2 = vector;
        list3 = vector1;
        commandType = 2;
    }

    /**
     * Builds an option menu command (type 19): up to three branches with three labels, the number
     * of choices in index and the choice that runs no branch in amount.
     */
    EventCommand(Vector list, Vector list2, Vector list3, String s, String s1, String s2, 
            int i, int j, int k)
    {
        this.list = list;
        this.list2 = list2;
        this.list3 = list3;
        text = s;
        text2 = s1;
        text3 = s2;
        index = i;
        amount = j;
        commandType = 19;
    }

    /**
     * Builds a conditional command (type 37) whose test and both command lists live in the
     * ItemData that branchOnCondition evaluates.
     */
    EventCommand(ItemData cond, int i)
    {
        condition = cond;
        commandType = 37;
    }

    /**
     * Tests condition.kind once and passes either thenCommands or elseCommands to the listener,
     * exactly once for kinds 0 to 7; any other kind calls nothing. Most thresholds are strict:
     * with threshold 4, a hero at level 5 takes the then branch and one at level 4 takes the else
     * branch. The gold test is the exception, being inclusive.
     */
    final void branchOnCondition(ResultListener listener)
    {
        ItemData ce1 = condition;
        ResultListener m1 = listener;
        Vector entries;
        switch(condition.kind)
        {
        case 0: // '\0'
            // Inventory entries are int pairs of item id and count. Because the count must be
            // strictly greater than the threshold, a threshold of 0 means at least one of the
            // item.
            entries = RPGMIDlet.instance.inventory.getEntries();
            int entry[] = null;
            for(int i = 0; i < RPGMIDlet.instance.inventory.entryCount(); i++)
            {
                entry = (int[])entries.elementAt(i);
                if(entry[0] == ce1.itemId && entry[1] > ce1.threshold)
                {
                    m1.onResult(ce1.thenCommands);
                    return;
                }
            }

            m1.onResult(ce1.elseCommands);
            return;

        case 1: // '\001'
            // The hero must be in the current team; a hero with the right id who is outside the
            // team counts as false.
            for(int j = 0; j < RPGMIDlet.instance.heroPool.team.size(); j++)
            {
                PlayerState hero = (PlayerState)RPGMIDlet.instance.heroPool.team.elementAt(j);
                if(hero.getId() == ce1.heroId && hero.hasEquipped(ce1.skillId))
                {
                    m1.onResult(ce1.thenCommands);
                    return;
                }
            }

            m1.onResult(ce1.elseCommands);
            return;

        case 2: // '\002'
            for(int k = 0; k < RPGMIDlet.instance.heroPool.team.size(); k++)
            {
                PlayerState hero = (PlayerState)RPGMIDlet.instance.heroPool.team.elementAt(k);
                if(hero.getId() == ce1.heroId && hero.getLevel() > ce1.threshold)
                {
                    m1.onResult(ce1.thenCommands);
                    return;
                }
            }

            m1.onResult(ce1.elseCommands);
            return;

        case 3: // '\003'
            for(int l = 0; l < RPGMIDlet.instance.heroPool.team.size(); l++)
            {
                PlayerState hero = (PlayerState)RPGMIDlet.instance.heroPool.team.elementAt(l);
                if(hero.getId() == ce1.heroId && hero.getHp() > ce1.threshold)
                {
                    m1.onResult(ce1.thenCommands);
                    return;
                }
            }

            m1.onResult(ce1.elseCommands);
            return;

        case 4: // '\004'
            for(int i1 = 0; i1 < RPGMIDlet.instance.heroPool.team.size(); i1++)
            {
                PlayerState hero = (PlayerState)RPGMIDlet.instance.heroPool.team.elementAt(i1);
                if(hero.getId() == ce1.heroId && hero.getMp() > ce1.threshold)
                {
                    m1.onResult(ce1.thenCommands);
                    return;
                }
            }

            m1.onResult(ce1.elseCommands);
            return;

        // Inclusive here: with minGold 100, exactly 100 gold takes the then branch.
        case 5: // '\005'
            if(RPGMIDlet.instance.inventory.getGold() >= ce1.minGold)
            {
                m1.onResult(ce1.thenCommands);
                return;
            } else
            {
                m1.onResult(ce1.elseCommands);
                return;
            }

        // Runs the sender on its own thread but joins it at once, so this call blocks until the
        // sender ends. The outcome is then read from the static SmsSender.isSent().
        case 6: // '\006'
            SmsSender smssender = SmsSender.getInstance();
            smssender.configure(ce1.text, ce1.subText);
            Thread thread = new Thread(smssender);
            thread.start();
            try
            {
                thread.join();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            if(SmsSender.isSent())
            {
                // The flags table is saved after the then branch has been handed to the listener,
                // not before.
                m1.onResult(ce1.thenCommands);
                (new SaveManager()).saveFlags(GameView.instance.table);
            } else
            {
                m1.onResult(ce1.elseCommands);
            }
            return;

        case 7: // '\007'
            // extra indexes the game flags table; an index outside the table throws.
            if(GameView.instance.table.flags[ce1.extra])
            {
                m1.onResult(ce1.thenCommands);
                return;
            } else
            {
                m1.onResult(ce1.elseCommands);
                return;
            }
        }
    }

    /**
     * flag true adds the hero through addToTeam. flag false searches the team for the hero id,
     * clears that member's in-team mark and removes it from the team Vector.
     */
    final void changePartyMember()
    {
        boolean add = flag;
        int heroId = index;
        if(add)
        {
            RPGMIDlet.instance.heroPool.addToTeam(heroId);
            return;
        }
        PartyState pool = RPGMIDlet.instance.heroPool;
        // An empty team has nothing to remove, so this returns before the search.
        if(pool.team.size() == 0)
        {
            return;
        }
        for(int k = 0; k < pool.team.size(); k++)
        {
            PlayerState pc = (PlayerState)pool.team.elementAt(k);
            if(pc.getId() == heroId)
            {
                pc.setInTeam(false);
                pool.team.removeElementAt(k);
            }
        }

    }

    /**
     * Restores every team member to full HP and MP. The HP maximum is queried with argument 0.
     */
    static void healParty()
    {
        for(int i = 0; i < RPGMIDlet.instance.heroPool.team.size(); i++)
        {
            PlayerState pc = (PlayerState)RPGMIDlet.instance.heroPool.team.elementAt(i);
            pc.setHp(pc.getMaxHp(0));
            pc.setMp(pc.getMaxMp());
        }

    }

    /**
     * The sprite is removed from the map's background layers before the field is nulled, since the
     * removal needs the reference. Clearing the counter and delays stops any frame cycling that
     * relied on them.
     */
    static void clearSpriteEffect()
    {
        GameView.instance.map.backgroundLayers.remove(GameView.instance.effectSprite);
        GameView.instance.effectSprite = null;
        GameView.instance.effectCounter = 0;
        GameView.instance.effectDelays = null;
    }

    static void clearOverlay()
    {
        GameView.instance.pixels = null;
    }

    /**
     * index is used as a MIDP Sprite transform code (0 to 7). showImage sets the reference pixel
     * at the image centre, so rotations and mirrors turn about the middle. If no image is shown,
     * nothing happens.
     */
    final void setTransform()
    {
        if(GameView.instance.overlaySprite != null)
            GameView.instance.overlaySprite.setTransform(index);
    }

    static void clearLayers()
    {
        GameView.instance.layers = null;
    }

    static void clearImageSprite()
    {
        GameView.instance.overlaySprite = null;
    }

    /**
     * Scrolls a tall image through a fixed window one pixel per frame, blocking until done. h is
     * the distance to scroll: for a 300 px image in a 100 px window, h is 200, so 200 frames are
     * drawn with delay ms between them. Returns at once when scenes are disabled, and silently if
     * the image fails to load, after already installing a new LayerManager and picture position.
     */
    final void showImageAnimation()
    {
        if(BattleCanvas.isSceneDisabled())
        {
            return;
        }
        String text = this.text;
        int direction = this.index;
        int width = this.amount;
        int height = this.extra;
        int offset = this.offset;
        int duration = this.duration;
        int delay = this.speed;
        int x = offset + TitleScreen.offsetX;
        int y = duration + TitleScreen.offsetY;
        Graphics graph = GameView.instance.graphics;
        GameScreen canvas = GameView.instance.screen;
        GameView.instance.layers = new LayerManager();
        GameView.instance.pictureY = y;
        GameView.instance.pictureX = x;
        try
        {
            Image img = Image.createImage((new StringBuffer()).append("/images/showimage/").append(text).toString());
            Sprite spr = new Sprite(img);
            GameView.instance.layers.append(spr);
            // A negative h, from an image shorter than the window, makes both loops end at once,
            // so only the border is drawn.
            int h = spr.getHeight() - height;
            // The two-colour border is drawn once, before the loop; later frames only repaint the
            // window area.
            graph.setColor(87, 31, 15);
            graph.drawRect(x, y, width, height);
            graph.setColor(226, 217, 186);
            graph.drawRect(x + 1, y + 1, width - 2, height - 2);
            switch(direction)
            {
            case 0: // '\0'
                GameView.instance.layers.setViewWindow(0, 0, width, height);
                // Direction 0 starts with the image top in view and moves the sprite up until its
                // bottom edge reaches the window bottom, at y equal to -h.
                while(spr.getY() > -h) 
                {
                    GameView.instance.layers.paint(GameView.instance.graphics, x, y);
                    spr.move(0, -1);
                    TitleScreen.pause(delay);
                    canvas.refresh();
                }
                break;

            case 1: // '\001'
                // Direction 1 sets the view window h pixels down, so it starts on the image's
                // bottom part and moves the sprite down until the top comes into view. Any other
                // direction draws nothing beyond the border.
                GameView.instance.layers.setViewWindow(0, h, width, height);
                while(spr.getY() < h) 
                {
                    GameView.instance.layers.paint(GameView.instance.graphics, x, y);
                    spr.move(0, 1);
                    TitleScreen.pause(delay);
                    canvas.refresh();
                }
                break;
            }
        }
        catch(IOException e)
        {
            return;
        }
    }

    /**
     * steps must be at least 1, since 255 / 0 throws. On pass l the scene is redrawn and steps - l
     * translucent layers are stacked on it, so the colour thins out each pass. With steps 5, each
     * layer has alpha 51, there are 5 layers on the first pass and 1 on the last, and the loop
     * ends without a final clean redraw.
     */
    final void fadeInFromRgb()
    {
        int red = amount;
        int green = extra;
        int blue = offset;
        int steps = duration;
        // alpha of one overlay layer; the layers are stacked to fade in
        int layerAlpha = (255 / steps) << 24;
        // Packs the channels as 0xRRGGBB; for example red 255, green 128, blue 0 gives 0xFF8000.
        int rgb = red << 16 | green << 8 | blue;
        int l = 0;
        // The fill sits in the for initializer, so it runs once before the first pass.
        for(fillPixels(GameView.instance.backBuffer, layerAlpha | rgb); l < steps; l++)
        {
            GameView.instance.drawScene();
            for(int i1 = l; i1 < steps; i1++)
                drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, GameView.instance.graphics, GameView.instance.backBuffer);

            GameView.instance.screen.refresh();
            TitleScreen.pause(30);
        }

    }

    /**
     * Builds up a tint by stacking one layer per pass onto whatever is already on screen, without
     * redrawing the scene in between, and then stores a full-strength copy in
     * GameView.instance.pixels. With alpha 128 and 4 steps, each layer has alpha 32. The tint is
     * removed again by clearOverlay and by changeMap. steps must be non-zero.
     */
    final void setScreenTint()
    {
        int alpha = index;
        int red = amount;
        int green = extra;
        int blue = offset;
        int steps = duration;
        // A separate array is used so that the stored tint is not overwritten when later fades
        // refill the shared backBuffer.
        int tint[] = new int[GameView.instance.backBuffer.length];
        int rgb = red << 16 | green << 8 | blue;
        int stepColor = (alpha / steps) << 24 | rgb;
        int tintColor = alpha << 24 | rgb;
        fillPixels(GameView.instance.backBuffer, stepColor);
        fillPixels(tint, tintColor);
        for(int step = 0; step < steps; step++)
        {
            drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, GameView.instance.graphics, GameView.instance.backBuffer);
            GameView.instance.screen.refresh();
            TitleScreen.pause(100);
        }

        GameView.instance.pixels = tint;
    }

    /**
     * extra selects the weather and is stored in weatherMode first: 0 clears it, 1 is snow, 2 is
     * rain and 3 is rain with a whitened back buffer. index gives the particle count and amount
     * the fall speed. Every per-particle array is sized by the count, so each particle has one
     * entry in each. Returns at once when effects are disabled, and silently if a sheet fails to
     * load.
     */
    final void setWeather()
    {
        if(BattleCanvas.isEffectDisabled())
        {
            return;
        }
        int count = this.index;
        int fallSpeed = this.amount;
        int weather = (GameView.instance.weatherMode = extra);
        try
        {
            if(weather == 0)
            {
                GameView.instance.snowSprite = null;
                GameView.instance.rainSprite = null;
                GameView.instance.frames = null;
                GameView.instance.speedsX = null;
                GameView.instance.speeds = null;
                GameView.instance.xs = null;
                GameView.instance.ys = null;
                return;
            }
            if(weather == 1)
            {
                Image img = Image.createImage("/images/effect/snow.png");
                GameView.instance.snowSprite = new Sprite(img, 16, 16);
                int i = (GameView.instance.weatherCount = count);
                GameView.instance.weatherSpeed = fallSpeed;
                GameView.instance.frames = new int[i];
                GameView.instance.speeds = new float[i];
                GameView.instance.speedsX = new int[i];
                GameView.instance.xs = new int[i];
                GameView.instance.ys = new int[i];
                // nextInt() may be negative, so a start x lies between offsetX - (width - 1) and
                // offsetX + width - 1, while snow y is forced into 0 to height - 1 by Math.abs.
                for(int i4 = 0; i4 < i; i4++)
                {
                    // Snow gets a sideways speed of 1 to 3, a speed value between -19 and 19 and a
                    // start frame of 0 to 2.
                    GameView.instance.speedsX[i4] = Math.abs(GridSprite.random.nextInt() % 3) + 1;
                    GameView.instance.speeds[i4] = GridSprite.random.nextInt() % 20;
                    GameView.instance.xs[i4] = GridSprite.random.nextInt() % GameView.instance.map.pixelWidth + TitleScreen.offsetX;
                    GameView.instance.ys[i4] = Math.abs(GridSprite.random.nextInt() % GameView.instance.map.pixelHeight);
                    GameView.instance.frames[i4] = Math.abs(GridSprite.random.nextInt() % 3);
                }

                return;
            }
            if(weather == 2)
            {
                Image img1 = Image.createImage("/images/effect/rain.png");
                GameView.instance.rainSprite = new Sprite(img1, 16, 16);
                GameView.instance.weatherCount = count;
                GameView.instance.weatherSpeed = fallSpeed;
                GameView.instance.frames = new int[count];
                GameView.instance.speedsX = new int[count];
                GameView.instance.xs = new int[count];
                GameView.instance.ys = new int[count];
                for(int i5 = 0; i5 < count; i5++)
                {
                    // Unlike snow, rain y is not passed through Math.abs, so it may start from
                    // -(height - 1) up to height - 1. Every drop shares the same speed, fallSpeed.
                    GameView.instance.xs[i5] = GridSprite.random.nextInt() % GameView.instance.map.pixelWidth + TitleScreen.offsetX;
                    GameView.instance.ys[i5] = GridSprite.random.nextInt() % GameView.instance.map.pixelHeight;
                    GameView.instance.speedsX[i5] = fallSpeed;
                }

                return;
            }
            if(weather == 3)
            {
                // Fills the shared back buffer with one translucent white, keeping it uniform as
                // fillPixels and drawOverlay expect.
                for(int i1 = 0; i1 < GameView.instance.backBuffer.length; i1++)
                    GameView.instance.backBuffer[i1] = 0x88ffffff;

                Image img2 = Image.createImage("/images/effect/rain.png");
                GameView.instance.rainSprite = new Sprite(img2, 16, 16);
                GameView.instance.weatherCount = count;
                GameView.instance.weatherSpeed = fallSpeed;
                GameView.instance.frames = new int[count];
                // A single entry holding half the fall speed, divided in integers: fallSpeed 7
                // gives 3.0.
                float f[] = {
                    fallSpeed / 2
                };
                GameView.instance.speeds = f;
                GameView.instance.speedsX = new int[count];
                GameView.instance.xs = new int[count];
                GameView.instance.ys = new int[count];
                for(int j1 = 0; j1 < count; j1++)
                {
                    GameView.instance.xs[j1] = GridSprite.random.nextInt() % GameView.instance.map.pixelWidth + TitleScreen.offsetX;
                    GameView.instance.ys[j1] = GridSprite.random.nextInt() % GameView.instance.map.pixelHeight;
                    GameView.instance.speedsX[j1] = fallSpeed;
                }

            }
        }
        catch(IOException e)
        {
            return;
        }
    }

    final void setMenuEnabled()
    {
        GameView.instance.menuEnabled = flag;
    }

    final void setPaused()
    {
        GameView.instance.paused = flag;
    }

    /**
     * index is the vibration length in milliseconds, passed to the MIDP Display for this MIDlet.
     */
    final void vibrate()
    {
        Display.getDisplay(RPGMIDlet.instance).vibrate(index);
    }

    /**
     * Each frame is drawn with scrollX moved by the amplitude, and scrollX is restored straight
     * after the frame, so frames alternate between saved - amplitude and saved + amplitude. With
     * amplitude 4, delay 50 and totalTime 200, there are 4 frames at -4, +4, -4, +4, each shown
     * for 50 ms. delay must be positive, or elapsed never grows and the loop does not end.
     */
    final void shakeScreen()
    {
        int amplitude = index;
        int delay = amount;
        int totalTime = extra;
        boolean shifted = true;
        int savedScrollX = GameView.instance.scrollX;
        for(int elapsed = 0; elapsed < totalTime; elapsed += delay)
        {
            if(shifted)
            {
                GameView.instance.scrollX -= amplitude;
                shifted = false;
            } else
            {
                GameView.instance.scrollX += amplitude;
                shifted = true;
            }
            TitleScreen.fillScreen(GameView.instance.graphics, 0);
            GameView.instance.drawScene();
            GameView.instance.screen.refresh();
            TitleScreen.pause(delay);
            GameView.instance.scrollX = savedScrollX;
        }

    }

    /**
     * The order of steps matters. The fade-out runs while the old map can still be drawn, then
     * every reference to old map graphics is dropped and a garbage collection is requested before
     * the new map loads. The map stream is opened before MapData is built, and the saved actor
     * states are attached before arrange. The stream is closed only after loading, and ready is
     * set last.
     */
    final void changeMap()
    {
        int mapId = index;
        int col = amount;
        int row = extra;
        int facing = offset;
        boolean changeMusic = this.flag;
        boolean fade = this.flag2;
        if(fade)
        {
            fadeOut(5);
            TitleScreen.fillScreen(GameView.instance.graphics, 0);
            GameView.instance.screen.refresh();
        }
        if(changeMusic)
            MapData.fadeOutSound(false, 0);
        // Clearing the map, overlays, effects, weather arrays and the image cache together lets
        // the collector free the old map's memory before the new one is allocated.
        GameView.instance.map = null;
        GameView.instance.pixels = null;
        GameView.instance.overlaySprite = null;
        GameView.instance.layers = null;
        GameView.instance.effectSprite = null;
        GameView.instance.effectDelays = null;
        GameView.instance.imageCache.clear();
        GameView.instance.weatherMode = 0;
        GameView.instance.snowSprite = null;
        GameView.instance.rainSprite = null;
        GameView.instance.frames = null;
        GameView.instance.speedsX = null;
        GameView.instance.speeds = null;
        GameView.instance.xs = null;
        GameView.instance.ys = null;
        System.gc();
        // The stream is stored in GameView, where the move-route constructor reads it, so commands
        // built while MapData loads take their data from here.
        GameView.instance.stream = GameView.instance.openText(mapId);
        GameView.instance.map = new MapData(mapId);
        GameView.instance.hero.stage = GameView.instance.map;
        GameView.instance.hero.resetEncounterSteps();
        // Restores the saved page bits for this map id, which setPageEnabled later edits, before
        // arrange places the actors.
        GameView.instance.map.actorStates = GameView.instance.table.getActorStates(mapId);
        GameView.instance.map.arrange(GameView.instance.hero);
        GameView.instance.hero.placeAt(col, row);
        // A negative facing keeps the hero's current direction; so does any value above 3, which
        // matches no case.
        if(facing >= 0)
            switch(facing)
            {
            case 0: // '\0'
                GameView.instance.hero.faceRight();
                break;

            case 1: // '\001'
                GameView.instance.hero.faceUp();
                break;

            case 2: // '\002'
                GameView.instance.hero.faceDown();
                break;

            case 3: // '\003'
                GameView.instance.hero.faceLeft();
                break;
            }
        try
        {
            GameView.instance.stream.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        // The stream field is nulled after closing, so a later type 9 constructor can't read from
        // the closed map file.
        GameView.instance.stream = null;
        GameView.instance.updateView();
        if(changeMusic)
            MapData.playSound(GameView.instance.map.musicName, -1);
        GameView.instance.initGroups();
        if(fade)
            fadeIn(5);
        GameView.instance.ready = true;
    }

    /**
     * Types the text out one character per charDelay ms, polling in 33 ms slices. Every reveal
     * redraws the page from pageStart up to the number of characters shown. When drawMessage
     * reports the box full, it waits for a key with a blinking arrow (skipped in auto-text mode)
     * and starts the next page at the current position. At the end it waits for one more key.
     */
    final void showMessage()
    {
        int charDelay = this.index;
        String text = this.text;
        String faceName = this.text2;
        long lastTime = 0L;
        // elapsed starts at 10000, so the first character appears at once unless charDelay exceeds
        // 10000.
        int elapsed = 10000;
        int pageStart = 0;
        Image face = null;
        int faceWidth = 0;
        if(faceName != null && !faceName.equals(""))
        {
            pathBuffer.delete(0, pathBuffer.length());
            pathBuffer.append("/images/speak/");
            pathBuffer.append(faceName);
            face = GameView.instance.getImage(pathBuffer.toString());
            faceWidth = face.getWidth();
        }
        int charWidth = TitleScreen.charWidth;
        // For example, a 176 px frame, a 48 px face and 12 px characters give (176 - 48 - 8) / 12
        // = 10 characters per line, and left = offsetX + 48 + (176 - 48 - 120) / 2 = offsetX + 52,
        // centring the 8 px left over.
        int perLine = (GameView.instance.speakFrame.getWidth() - faceWidth - 8) / charWidth;
        int left = TitleScreen.offsetX + faceWidth + (GameView.instance.speakFrame.getWidth() - faceWidth - perLine * charWidth) / 2;
        int boxY = GameView.instance.baseY;
        // The wait arrow sits 10 px left of the end of a full line and 13 px above the bottom of
        // the box.
        int arrowX = (perLine * charWidth + left) - 10;
        int arrowY = (boxY + GameView.instance.speakFrame.getHeight()) - 13;
        int shown = 0;
        while(shown < text.length())
        {
            // Until charDelay has passed, it waits until at least 33 ms have gone by since the
            // last reveal, then adds the measured time to elapsed.
            if(elapsed < charDelay)
            {
                long now = BattleCanvas.currentMillis();
                long delta = now - lastTime;
                if(delta < 33L)
                {
                    try
                    {
                        Thread.sleep(33L - delta);
                    }
                    catch(Exception e) { }
                    continue;
                }
                elapsed = (int)(elapsed + delta);
                continue;
            }
            shown++;
            elapsed = 0;
            lastTime = BattleCanvas.currentMillis();
            GameView.instance.graphics.setColor(50, 60, 39);
            boolean pageFull = drawMessage(text, GameView.instance.graphics, face, left, pageStart, shown, perLine);
            GameView.instance.screen.refresh();
            // After the last character the loop ends without a page wait; the closing wait below
            // handles the final key.
            if(shown >= text.length())
                break;
            if(pageFull)
            {
                int blink = 0;
                TitleScreen.waitForRelease(GameView.instance.screen);
                int blinkY = arrowY;
                if(!GameView.instance.autoText)
                {
                    // blink counts frames: 1 to 10 draw the arrow at arrowY, 11 to 20 draw it 3 px
                    // lower, and 21 resets it, giving about a third of a second per position at 33
                    // ms a frame.
                    while(GameScreen.keyToFlags() == 0)
                    {
                        if(++blink > 10)
                            blinkY = arrowY + 3;
                        if(blink > 20)
                        {
                            blink = 0;
                            blinkY = arrowY;
                        }
                        lastTime = BattleCanvas.currentMillis();
                        GameView.instance.graphics.setColor(50, 60, 39);
                        drawMessage(text, GameView.instance.graphics, face, left, pageStart, shown, perLine);
                        GameView.instance.graphics.drawImage(GameView.instance.speakWait, arrowX, blinkY, 0);
                        GameView.instance.screen.refresh();
                        waitFrame(lastTime);
                    }
                }
                // The next page starts at the current position; text already shown is not drawn
                // again.
                pageStart = shown;
                TitleScreen.waitForRelease(GameView.instance.screen);
            } else
            {
                waitFrame(lastTime);
            }
            // the fire key jumps to the end of the current page
            if(!GameView.instance.autoText && GameScreen.keyToFlags() == GameCanvas.FIRE_PRESSED)
            {
                // Jumps to the end of the page: pageStart + perLine * textBoxLines - 2, clamped to
                // the last index. With pageStart 0, 10 per line and 3 lines, that is 28. The loops
                // that follow push the end one further for each '/', r, g, b, w or o in the page,
                // up to the last index, and pull it back by two for each 'e'.
                shown = Math.min(pageStart + (perLine * TitleScreen.textBoxLines - 1) - 1, text.length() - 1);
                for(int k = pageStart; k <= shown; k++)
                {
                    if(text.charAt(k) == '/' || text.charAt(k) == 'r' || text.charAt(k) == 'g' || text.charAt(k) == 'b'
                            || text.charAt(k) == 'w' || text.charAt(k) == 'o')
                    {
                        shown++;
                        if(shown >= text.length())
                        {
                            shown = text.length() - 1;
                            break;
                        }
                    }
                }

                for(int k = pageStart; k <= shown; k++)
                {
                    if(text.charAt(k) == 'e')
                        shown -= 2;
                }

            }
        }
        // Waiting for release first keeps the key that ended the last page from also closing the
        // message.
        TitleScreen.waitForRelease(GameView.instance.screen);
        if(!GameView.instance.autoText)
        {
            // Keeps redrawing the final page, from pageStart to the end, until any key is pressed.
            while(GameScreen.keyToFlags() == 0)
            {
                long start = BattleCanvas.currentMillis();
                GameView.instance.graphics.setColor(50, 60, 39);
                drawMessage(text, GameView.instance.graphics, face, left, pageStart, text.length(), perLine);
                GameView.instance.screen.refresh();
                long delta = BattleCanvas.currentMillis() - start;
                if(delta < 33L)
                {
                    try
                    {
                        Thread.sleep(33L - delta);
                    }
                    catch(Exception e) { }
                }
            }
        }
        TitleScreen.waitForRelease(GameView.instance.screen);
    }

    static void flushScreen()
    {
        GameView.instance.render();
    }

    /**
     * index sets the message box anchor through setAnchorY; flag decides whether drawMessage
     * paints the speak frame behind the text.
     */
    final void setMessageBox()
    {
        GameView.instance.setAnchorY(index);
        GameView.instance.speakBackdrop = flag;
    }

    /**
     * Stops map music and runs the battle to its end inside play(), then drops the battle instance
     * before handling the outcome. The escape check and the win check run one after the other, so
     * after an escape the win or lose branch still runs according to partyStanding. Returns true
     * only when the party lost, there are no lose commands and gameOver() has been called.
     */
    final boolean startBattle(ResultListener listener)
    {
        Vector winCommands = list;
        Vector loseCommands = list2;
        Vector escapeCommands = list3;
        MapData.stopSound();
        BattleCanvas battle = new BattleCanvas(GameView.instance.screen, GameView.instance.graphics, monsterIds);
        battle.play();
        boolean won = battle.partyStanding;
        boolean escaped = battle.escapeRequested;
        BattleCanvas.instance = null;
        System.gc();
        if(escaped)
        {
            if(escapeCommands != null)
            {
                listener.onResult(escapeCommands);
            }
            // Map music resumes after an escape and after a win, with the track name held in
            // MapData.currentSound.
            MapData.playSound(MapData.currentSound, -1);
        }
        if(won)
        {
            if(winCommands != null)
                listener.onResult(winCommands);
            MapData.playSound(MapData.currentSound, -1);
        } else
        {
            if(loseCommands == null)
            {
                GameView.instance.gameOver();
                return true;
            }
            listener.onResult(loseCommands);
        }
        return false;
    }

    /**
     * Builds the menu from the stored slots. Mode 1 lists goods to buy and mode 2 lists held items
     * to sell. The key loop polls every 100 ms until the menu clears active, which the flag value
     * 2048 or a finished buy or sell can do.
     */
    final void runMenu()
    {
        MenuScreen menu = new MenuScreen(GameView.instance.screen, GameView.instance.graphics, list, index, amount, text, text2, text3, text4, text5, text6);
        switch(menu.mode)
        {
        case 1: // '\001'
            menu.drawShopList(true);
            menu.canvas.refresh();
            break;

        case 2: // '\002'
            // The sale list is rebuilt from the inventory each time, keeping only items whose
            // entry is not marked owned and is marked purchasable.
            menu.entries = new Vector();
            Vector entries = RPGMIDlet.instance.inventory.getEntries();
            int entry[] = null;
            for(int i = 0; i < RPGMIDlet.instance.inventory.entryCount(); i++)
            {
                entry = (int[])entries.elementAt(i);
                ItemEntry item = ItemLookup.lookupItem(entry[0]);
                if(!item.owned && item.purchasable)
                    menu.entries.addElement(item);
            }

            menu.drawSaleList(true);
            menu.canvas.refresh();
            break;
        }
        while(menu.active)
        {
            switch(menu.mode)
            {
            case 2: // '\002'
                switch(GameScreen.keyToFlags())
                {
                case GameCanvas.UP_PRESSED:
                    // scrollTop follows the cursor, so the cursor stays within scrollTop to
                    // scrollTop + pageSize - 1. With pageSize 5 and scrollTop 0, moving the cursor
                    // from 4 to 5 makes scrollTop 1. Moving the cursor resets the quantity to 0.
                    menu.cursor--;
                    if(menu.cursor < 0)
                        menu.cursor = 0;
                    if(menu.cursor < menu.scrollTop)
                        menu.scrollTop = menu.cursor;
                    menu.quantity = 0;
                    break;

                case GameCanvas.DOWN_PRESSED:
                    menu.cursor++;
                    if(menu.cursor > menu.entries.size() - 1)
                        menu.cursor = menu.entries.size() - 1;
                    if(menu.cursor > (menu.scrollTop + menu.pageSize) - 1)
                        menu.scrollTop++;
                    menu.quantity = 0;
                    break;

                case GameCanvas.RIGHT_PRESSED:
                    // The quantity ranges from 0 to 9. When selling, it is also capped at
                    // holding[1] once holding[0] is non-zero, and fire with quantity 0 does
                    // nothing.
                    menu.quantity++;
                    if(menu.quantity > 9)
                        menu.quantity = 9;
                    if(menu.holding[0] != 0 && menu.quantity > menu.holding[1])
                        menu.quantity = menu.holding[1];
                    break;

                case GameCanvas.LEFT_PRESSED:
                    menu.quantity--;
                    if(menu.quantity < 0)
                        menu.quantity = 0;
                    break;

                case GameCanvas.FIRE_PRESSED:
                    if(menu.quantity > 0)
                        menu.sellSelected();
                    break;

                case 2048: // '\u0800'
                    menu.active = false;
                    break;
                }
                menu.drawSaleList(true);
                break;

            case 1: // '\001'
                switch(GameScreen.keyToFlags())
                {
                case GameCanvas.UP_PRESSED:
                    menu.cursor--;
                    if(menu.cursor < 0)
                        menu.cursor = 0;
                    if(menu.cursor < menu.scrollTop)
                        menu.scrollTop = menu.cursor;
                    menu.quantity = 0;
                    break;

                case GameCanvas.DOWN_PRESSED:
                    menu.cursor++;
                    if(menu.cursor > menu.entries.size() - 1)
                        menu.cursor = menu.entries.size() - 1;
                    if(menu.cursor > (menu.scrollTop + menu.pageSize) - 1)
                        menu.scrollTop++;
                    menu.quantity = 0;
                    break;

                case GameCanvas.RIGHT_PRESSED:
                    // The buy quantity is capped only at 9 here; any further limit is left to
                    // buySelected.
                    menu.quantity++;
                    if(menu.quantity > 9)
                        menu.quantity = 9;
                    break;

                case GameCanvas.LEFT_PRESSED:
                    menu.quantity--;
                    if(menu.quantity < 0)
                        menu.quantity = 0;
                    break;

                case GameCanvas.FIRE_PRESSED:
                    if(menu.quantity > 0)
                        menu.buySelected();
                    break;

                case 2048: // '\u0800'
                    menu.active = false;
                    break;
                }
                menu.drawShopList(true);
                break;
            }
            menu.canvas.refresh();
            TitleScreen.pause(100);
        }

        // Waiting for release stops the key that closed the menu from reaching the next command.
        System.gc();
        TitleScreen.waitForRelease(GameView.instance.screen);
    }

    /**
     * Places the effect at the hero (actor -1) or at the first map group with a matching id,
     * offset by the animation origin in 16 px tiles: x - originCol * 16 and y - (originRow - 1) *
     * 16. With originCol 1, originRow 2 and the hero at (64, 80), that gives (48, 64). With an
     * empty groups list the loop never runs, so the effect sits at 0,0 even for the hero.
     */
    final void showEventSprite()
    {
        int actorId = this.index;
        int keptFrame = this.amount;
        int delays[] = animation.frameDelays;
        boolean keepStill = flag;
        boolean keepAnimating = this.flag2;
        int x = 0;
        int y = 0;
        for(int k = 0; k < GameView.instance.map.groups.size(); k++)
        {
            ResourceReader actorgroup = (ResourceReader)GameView.instance.map.groups.elementAt(k);
            if(actorId == -1)
            {
                x = GameView.instance.hero.getX() - (animation.originCol << 4);
                y = GameView.instance.hero.getY() - (animation.originRow - 1 << 4);
                break;
            }
            if(actorgroup.id == actorId)
            {
                x = actorgroup.sprite.getX() - (animation.originCol << 4);
                y = actorgroup.sprite.getY() - (animation.originRow - 1 << 4);
                break;
            }
        }

        // Map coordinates are turned into screen coordinates by adding the scroll and the screen
        // origin.
        sprite.setPosition(x + GameView.instance.scrollX + TitleScreen.offsetX, y + GameView.instance.scrollY + TitleScreen.offsetY);
        // Plays each frame once over a freshly drawn scene, holding frame l for frameDelays[l] ms.
        for(int l = 0; l < animation.frameCount; l++)
        {
            GameView.instance.drawScene();
            sprite.paint(GameView.instance.graphics);
            GameView.instance.screen.refresh();
            sprite.nextFrame();
            TitleScreen.pause(delays[l]);
        }

        // After playing, the sprite can stay on the map: keepStill leaves one frame standing, and
        // keepAnimating also passes the frame delays and sets effectActive. Both store map
        // coordinates, not screen ones. When neither flag is set, the effect disappears with the
        // next redraw.
        if(keepStill)
        {
            sprite.setFrame(keptFrame);
            GameView.instance.effectX = x;
            GameView.instance.effectY = y;
            GameView.instance.effectSprite = sprite;
        }
        if(keepAnimating)
        {
            sprite.setFrame(keptFrame);
            GameView.instance.effectX = x;
            GameView.instance.effectY = y;
            GameView.instance.effectActive = keepAnimating;
            GameView.instance.effectSprite = sprite;
            GameView.instance.effectDelays = delays;
        }
    }

    final void playMusic()
    {
        // A null track name is passed on as an empty string.
        MapData.playSound(text != null ? text : "", -1);
    }

    final void fadeOutMusic()
    {
        MapData.fadeOutSound(flag, index);
    }

    /**
     * Plays a sound effect and blocks until it stops. Any earlier effect player is stopped and
     * closed first, so there is at most one at a time; this happens even when effects then turn
     * out to be off or the name is empty. index is the loop count. Load and media errors end the
     * call silently.
     */
    final void playSound()
    {
        if(BattleCanvas.isEffectDisabled())
        {
            return;
        }
        int loop = index;
        String fileName = text;
        if(MapData.sfxPlayer != null)
        {
            try
            {
                MapData.sfxPlayer.stop();
                MapData.sfxPlayer.close();
            }
            catch(MediaException e)
            {
                e.printStackTrace();
            }
            MapData.sfxPlayer = null;
        }
        if(fileName.equals(""))
        {
            return;
        }
        String contentType = null;
        // The extension is taken after the first dot: "hit.wav" gives "wav" and the type
        // audio/x-wav, but "a.b.wav" gives "b.wav", which matches neither type, so the type stays
        // null.
        String extension = fileName.substring(fileName.indexOf(".") + 1, fileName.length());
        if(extension.toLowerCase().equals("mid"))
        {
            contentType = "audio/midi";
        } else
        if(extension.toLowerCase().equals("wav"))
        {
            contentType = "audio/x-wav";
        }
        try
        {
            if(OptionsScreen.soundOn)
            {
                // The String class serves only as the anchor class for BattleCanvas.openResource
                // to open the absolute path.
                Class cls = "".getClass();
                String name = (new StringBuffer()).append("/voice/sound/").append(fileName).toString();
                InputStream inputstream = BattleCanvas.openResource(cls, name);
                MapData.sfxPlayer = Manager.createPlayer(inputstream, contentType);
                MapData.sfxPlayer.realize();
                MapData.sfxPlayer.setLoopCount(loop);
                MapData.sfxPlayer.prefetch();
                MapData.sfxPlayer.start();
                VolumeControl control = (VolumeControl)MapData.sfxPlayer.getControl("VolumeControl");
                control.setLevel(OptionsScreen.volume);
                // blocks while the effect is still playing
                while(MapData.sfxPlayer.getState() == Player.STARTED) ;
            }
        }
        catch(IOException _e)
        {
            return;
        }
        catch(MediaException _e)
        {
            return;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each of the four pages has its own bit in the actor's state word: page 0 is 0x1, page 1 is
     * 0x8, page 2 is 0x40 and page 3 is 0x200. Enabling ORs the page bit in. Disabling ANDs with
     * the other three page bits, which also clears any bit outside the four. For example, with
     * bits 0x49, disabling page 0 gives 0x49 & 0x248 = 0x48. A page outside 0 to 3 writes the word
     * back unchanged.
     */
    final void setPageEnabled(ResourceReader actorgroup)
    {
        int page = index;
        boolean enabled = flag;
        int pageBits = GameView.instance.map.actorStates[actorgroup.id];
        switch(page)
        {
        case 0: // '\0'
            if(enabled)
                pageBits |= 1;
            else
                pageBits &= 0x248;
            break;

        case 1: // '\001'
            if(enabled)
                pageBits |= 8;
            else
                pageBits &= 0x241;
            break;

        case 2: // '\002'
            if(enabled)
                pageBits |= 0x40;
            else
                pageBits &= 0x209;
            break;

        case 3: // '\003'
            if(enabled)
                pageBits |= 0x200;
            else
                pageBits &= 0x49;
            break;
        }
        GameView.instance.map.actorStates[actorgroup.id] = pageBits;
    }

    /**
     * Computes an operand, then applies operation 0 to 5 (set, add, subtract, multiply, divide,
     * remainder) to the variable at index. Dividing or taking the remainder by an operand of 0
     * throws ArithmeticException, and any other source or operation value leaves the variable
     * unchanged.
     */
    final void changeVariable()
    {
        int variable = index;
        int operation = amount;
        int source = extra;
        int value = offset;
        int max = duration;
        int operand = 0;
        switch(source)
        {
        case 0: // '\0'
            operand = value;
            break;

        case 1: // '\001'
            operand = GameView.instance.table.variables[value];
            break;

        case 2: // '\002'
            // Source 2 draws a value from value to max inclusive: with value 3 and max 6 the roll
            // is 0 to 3, giving 3 to 6. max must not be below value; max equal to value - 1 makes
            // the divisor 0.
            int roll = Math.abs(GridSprite.random.nextInt()) % (max - value + 1);
            operand = value + roll;
            break;
        }
        switch(operation)
        {
        case 0: // '\0'
            GameView.instance.table.variables[variable] = operand;
            break;

        case 1: // '\001'
            GameView.instance.table.variables[variable] += operand;
            break;

        case 2: // '\002'
            GameView.instance.table.variables[variable] -= operand;
            break;

        case 3: // '\003'
            GameView.instance.table.variables[variable] *= operand;
            break;

        case 4: // '\004'
            GameView.instance.table.variables[variable] /= operand;
            break;

        case 5: // '\005'
            GameView.instance.table.variables[variable] %= operand;
            break;
        }
    }

    final void setGameFlag()
    {
        GameView.instance.table.flags[index] = flag;
    }

    /**
     * Actor -1 moves the hero; otherwise the first map group with the matching id is moved, but
     * only if its sprite has a skin. The check for -1 sits inside the loop, so a map with no
     * groups moves no one, not even the hero.
     */
    final void runMoveRoute()
    {
        int actorId = index;
        Vector steps = list;
        for(int j = 0; j < GameView.instance.map.groups.size(); j++)
        {
            ResourceReader actorgroup = (ResourceReader)GameView.instance.map.groups.elementAt(j);
            if(actorId == -1)
            {
                followRoute(GameView.instance.hero, steps);
                return;
            }
            if(actorgroup.id != actorId)
                continue;
            if(actorgroup.sprite.skinName != null)
                followRoute(actorgroup.sprite, steps);
            return;
        }

    }

    /**
     * Actor -1 reskins the hero, and a null skin reloads the hero with an empty name and no frame
     * change. Other actors are found by group id, as in runMoveRoute. Skins load as a 3 by 4 frame
     * grid, and the given frame also sets the facing through snapDirection.
     */
    final void changeSkin()
    {
        int actorId = index;
        int frame = amount;
        String skin = text;
        for(int k = 0; k < GameView.instance.map.groups.size(); k++)
        {
            ResourceReader actorgroup = (ResourceReader)GameView.instance.map.groups.elementAt(k);
            if(actorId == -1)
            {
                if(skin == null)
                {
                    GameView.instance.hero.skinName = "";
                    GameView.instance.hero.loadSkin(GameView.instance.hero.skinName, 3, 4);
                    return;
                }
                GameView.instance.hero.skinName = skin;
                GameView.instance.hero.loadSkin(GameView.instance.hero.skinName, 3, 4);
                GameView.instance.hero.setFrame(frame);
                GameView.instance.hero.snapDirection(frame);
                return;
            }
            if(actorgroup.id != actorId)
                continue;
            if(skin == null)
            {
                actorgroup.sprite.skinName = skin;
                actorgroup.sprite.loadSkin(actorgroup.sprite.skinName, 3, 4);
                return;
            }
            actorgroup.sprite.skinName = skin;
            actorgroup.sprite.loadSkin(actorgroup.sprite.skinName, 3, 4);
            actorgroup.sprite.setFrame(frame);
            actorgroup.sprite.snapDirection(frame);
            return;
        }

    }

    /**
     * The count comes from the literal value (source 0) or from the variable slot it names (source
     * 1). Any other source leaves the count at 0 before the add or remove.
     */
    final void changeItems()
    {
        int count = 0;
        boolean add = flag;
        int itemId = index;
        int source = amount;
        int value = extra;
        switch(source)
        {
        case 0: // '\0'
            count = value;
            break;

        case 1: // '\001'
            count = GameView.instance.table.variables[value];
            break;
        }
        if(add)
            RPGMIDlet.instance.inventory.addItem(itemId, count);
        else
            RPGMIDlet.instance.inventory.removeItem(itemId, count);
    }

    /**
     * The gold amount comes from a literal (source 0) or from a variable slot (source 1); any
     * other source adds or removes 0.
     */
    final void changeGold()
    {
        int gold = 0;
        boolean add = flag;
        int source = index;
        int value = amount;
        switch(source)
        {
        case 0: // '\0'
            gold = value;
            break;

        case 1: // '\001'
            gold = GameView.instance.table.variables[value];
            break;
        }
        if(add)
            RPGMIDlet.instance.inventory.addGold(gold);
        else
            RPGMIDlet.instance.inventory.removeGold(gold);
    }

    /**
     * Shows a whole image as GameView's overlay sprite and redraws once. setPosition places the
     * top-left corner at x, y. The reference pixel is moved to the centre afterwards, which
     * doesn't move the sprite but makes later transforms from setTransform turn about the middle.
     */
    final void showImage()
    {
        String text = this.text;
        int x = index + TitleScreen.offsetX;
        int y = amount + TitleScreen.offsetY;
        Image image = null;
        try
        {
            image = Image.createImage((new StringBuffer()).append("/images/showimage/").append(text).toString());
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        GameView.instance.overlaySprite = new Sprite(image, image.getWidth(), image.getHeight());
        GameView.instance.overlaySprite.setPosition(x, y);
        GameView.instance.overlaySprite.defineReferencePixel(image.getWidth() / 2, image.getHeight() / 2);
        GameView.instance.drawScene();
        GameView.instance.screen.refresh();
    }

    /**
     * Plays one of GridSprite's four frame sequences on the sprite, rendering and pausing 50 ms
     * per frame. Direction 0 plays the down frames, 3 the up frames, 6 the left frames and 9 the
     * right frames; any other value does nothing.
     */
    final void playSpriteAnimation(Sprite actorSprite)
    {
        int direction = index;
        switch(direction)
        {
        default:
            break;

        case 0: // '\0'
            for(int j = 0; j < GridSprite.downFrames.length; j++)
            {
                actorSprite.setFrame(GridSprite.downFrames[j]);
                GameView.instance.render();
                TitleScreen.pause(50);
            }

            break;

        case 6: // '\006'
            for(int k = 0; k < GridSprite.leftFrames.length; k++)
            {
                actorSprite.setFrame(GridSprite.leftFrames[k]);
                GameView.instance.render();
                TitleScreen.pause(50);
            }

            break;

        case 3: // '\003'
            for(int l = 0; l < GridSprite.upFrames.length; l++)
            {
                actorSprite.setFrame(GridSprite.upFrames[l]);
                GameView.instance.render();
                TitleScreen.pause(50);
            }

            break;

        case 9: // '\t'
            for(int i1 = 0; i1 < GridSprite.rightFrames.length; i1++)
            {
                actorSprite.setFrame(GridSprite.rightFrames[i1]);
                GameView.instance.render();
                TitleScreen.pause(50);
            }

            break;
        }
    }

    /**
     * Redraws the scene, the box and up to three labels every 100 ms until fire is pressed, then
     * hands the chosen branch to the listener. An empty label hides its line. The key is sampled
     * before drawing, so a move shows on the next pass. Up wraps to choiceCount - 1 and down wraps
     * by modulo, so choiceCount must be at least 1. Choosing cancelChoice, or a choice whose
     * branch is null, runs nothing.
     */
    final void runOptionMenu(ResultListener listener)
    {
        Vector branch1 = list;
        Vector branch2 = list2;
        Vector branch3 = list3;
        String text1 = text;
        String text2 = this.text2;
        String text3 = this.text3;
        int choiceCount = this.index;
        int cancelChoice = this.amount;
        int choice = 0;
        int boxX = TitleScreen.offsetX;
        int boxY = GameView.instance.baseY;
        int y1 = GameView.instance.lineY1;
        int y2 = GameView.instance.lineY2;
        int y3 = GameView.instance.lineY3;
        int textX = boxX + 4 + GameView.instance.cursorSprite.getWidth();
        GameView.instance.graphics.setColor(0, 0, 0);
        while(true) 
        {
            GameView.instance.drawScene();
            GameView.instance.graphics.drawImage(GameView.instance.speakFrame, boxX, boxY, 0);
            int key = GameScreen.keyToFlags();
            GameView.instance.cursorSprite.setVisible(true);
            if(!text1.equals(""))
            {
                if(choice == 0)
                {
                    GameView.instance.cursorSprite.setPosition(boxX, y1);
                    GameView.instance.cursorSprite.paint(GameView.instance.graphics);
                }
                GameView.instance.graphics.drawString(text1, textX, y1, 0);
            }
            if(!text2.equals(""))
            {
                if(choice == 1)
                {
                    GameView.instance.cursorSprite.setPosition(boxX, y2);
                    GameView.instance.cursorSprite.paint(GameView.instance.graphics);
                }
                GameView.instance.graphics.drawString(text2, textX, y2, 0);
            }
            if(!text3.equals(""))
            {
                if(choice == 2)
                {
                    GameView.instance.cursorSprite.setPosition(boxX, y3);
                    GameView.instance.cursorSprite.paint(GameView.instance.graphics);
                }
                GameView.instance.graphics.drawString(text3, textX, y3, 0);
            }
            switch(key)
            {
            case GameCanvas.UP_PRESSED:
                choice--;
                if(choice < 0)
                    choice = choiceCount - 1;
                break;

            case GameCanvas.DOWN_PRESSED:
                choice++;
                choice = choice % choiceCount;
                break;
            }
            if(key == GameCanvas.FIRE_PRESSED)
                break;
            TitleScreen.pause(100);
            GameView.instance.screen.refresh();
        }
        TitleScreen.waitForRelease(GameView.instance.screen);
        if(choice != cancelChoice)
            switch(choice)
            {
            case 0: // '\0'
                if(branch1 != null)
                    listener.onResult(branch1);
                break;

            case 1: // '\001'
                if(branch2 != null)
                    listener.onResult(branch2);
                break;

            case 2: // '\002'
                if(branch3 != null)
                    listener.onResult(branch3);
                break;
            }
    }

    /**
     * index 0 plays the opening slide; index 1 shows the title logo through showLogo. Any other
     * value does nothing.
     */
    final void playTitleSequence()
    {
        int index = this.index;
        switch(index)
        {
        case 0: // '\0'
            try
            {
                Image image = Image.createImage("/images/title/openimage.png");
                Sprite picture = new Sprite(image, image.getWidth(), image.getHeight());
                Image image1 = Image.createImage("/images/title/opentext.png");
                Sprite caption = new Sprite(image1, image1.getWidth(), image1.getHeight());
                Image image2 = Image.createImage("/images/title/openframe.png");
                Sprite frame = new Sprite(image2, image2.getWidth(), image2.getHeight());
                // The caption starts just off the left edge and moves 1 px right per frame while
                // the picture enters from x 176 and moves left. The loop therefore lasts width +
                // 176 frames of at least 50 ms each: a 100 px caption gives 276 frames, unless
                // fire ends it early.
                caption.setPosition(-caption.getWidth(), 50);
                picture.setPosition(176, 0);
                LayerManager manager = new LayerManager();
                manager.setViewWindow(0, 0, 176, 220);
                manager.append(caption);
                manager.append(frame);
                manager.append(picture);
                GameView.instance.graphics.setColor(0, 0, 0);
                while(caption.getX() < 176) 
                {
                    TitleScreen.fillScreen(GameView.instance.graphics, 0xffffff);
                    manager.paint(GameView.instance.graphics, TitleScreen.offsetX, TitleScreen.offsetY);
                    TitleScreen.drawFrame(GameView.instance.graphics);
                    GameView.instance.screen.refresh();
                    if(GameScreen.keyToFlags() == GameCanvas.FIRE_PRESSED)
                        break;
                    TitleScreen.pause(50);
                    picture.move(-1, 0);
                    caption.move(1, 0);
                }
            }
            catch(IOException e) { }
            TitleScreen.waitForRelease(GameView.instance.screen);
            return;

        case 1: // '\001'
            showLogo();
            break;
        }
    }

    /**
     * Shows the ending text and then saves. If an up slot already exists, the player confirms the
     * overwrite first; otherwise the save happens directly. Next comes a list of 11 entries, each
     * opening a platform request; choosing one exits the MIDlet, and cancelling goes on to
     * scrolling staff credits, a music fade and a 2 s pause. Returns at once when scenes are
     * disabled.
     */
    final void playEnding()
    {
        if(BattleCanvas.isSceneDisabled())
        {
            return;
        }
        Image image = TitleScreen.loadImage("/images/title/saveupdata.png");
        showTextPage(image, GameStrings.getEndingMessages());
        SaveManager saver = new SaveManager(GameView.instance.screen, GameView.instance.graphics);
        if(saver.hasUpSlot(true))
        {
            String lines[] = GameStrings.getSaveOverwritePrompt();
            TitleScreen.waitForRelease(GameView.instance.screen);
            int x = 30 + TitleScreen.offsetX;
            int yesY = 172 + TitleScreen.offsetY;
            int noY = 189 + TitleScreen.offsetY;
            int choice = 0;
            GameView.instance.graphics.setColor(255, 255, 255);
            GameView.instance.graphics.drawImage(image, TitleScreen.offsetX, TitleScreen.offsetY, 0);
            GameView.instance.graphics.drawImage(GameView.instance.speakWait, TitleScreen.offsetX + 162, TitleScreen.offsetY + 150, 0);
            for(int k = 0; k < lines.length; k++)
                GameView.instance.graphics.drawString(lines[k], 4 + TitleScreen.offsetX, TitleScreen.offsetY + 30 + TitleScreen.lineHeight * k, 0);

            // The spin loop that follows waits for any key before the yes/no prompt is drawn.
            GameView.instance.screen.refresh();
            while(GameScreen.keyToFlags() == 0) ;
            TitleScreen.waitForRelease(GameView.instance.screen);
            String yes = GameStrings.yes();
            String no = GameStrings.no();
choose:
            while(true)
            {
                GameView.instance.graphics.setColor(255, 255, 255);
                GameView.instance.graphics.drawImage(image, TitleScreen.offsetX, TitleScreen.offsetY, 0);
                GameView.instance.graphics.drawImage(GameView.instance.speakFrame, TitleScreen.offsetX, TitleScreen.offsetY + 158, 0);
                for(int k = 0; k < lines.length; k++)
                    GameView.instance.graphics.drawString(lines[k], 4 + TitleScreen.offsetX, TitleScreen.offsetY + 30 + TitleScreen.lineHeight * k, 0);

                GameView.instance.graphics.setColor(58, 60, 39);
                GameView.instance.graphics.drawString(yes, x, yesY, 0);
                GameView.instance.graphics.drawString(no, x, noY, 0);
                GameView.instance.graphics.setColor(255, 255, 0);
                // Up sets choice 1, which draws the cursor at the yes line; down sets 0, the no
                // line. Fire with choice 1 overwrites the save and fire with 0 keeps it. The
                // prompt starts on no.
                if(choice != 0)
                {
                    GameView.instance.cursorSprite.setPosition(8 + TitleScreen.offsetX, yesY);
                    GameView.instance.cursorSprite.paint(GameView.instance.graphics);
                } else
                {
                    GameView.instance.cursorSprite.setPosition(8 + TitleScreen.offsetX, noY);
                    GameView.instance.cursorSprite.paint(GameView.instance.graphics);
                }
                GameView.instance.screen.refresh();
                switch(GameScreen.keyToFlags())
                {
                case GameCanvas.UP_PRESSED:
                    choice = 1;
                    break;

                case GameCanvas.DOWN_PRESSED:
                    choice = 0;
                    break;

                case GameCanvas.FIRE_PRESSED:
                    TitleScreen.waitForRelease(GameView.instance.screen);
                    if(choice != 0)
                    {
                        saver.saveUpSlot(false, true);
                        showTextPage(image, GameStrings.getSaveSavedNotice());
                        showTextPage(image, GameStrings.getSaveWarning());
                        break choose;
                    }
                    showTextPage(image, GameStrings.getSaveKeptNotice());
                    showTextPage(image, GameStrings.getSaveWarning());
                    break choose;
                }
                TitleScreen.pause(200);
            }
        } else
        {
            saver.saveUpSlot(false, true);
            showTextPage(image, GameStrings.getSaveSavedNotice());
            showTextPage(image, GameStrings.getSaveWarning());
        }
        // running keeps the list screen open; handleMoreGamesInput clears it on the 2048 key flag
        // or after a request has been issued.
        running = true;
        Image backImage = null;
        Image stateImage = null;
        Image bgImage = null;
        try
        {
            backImage = Image.createImage("/images/service/back.png");
            stateImage = Image.createImage("/images/title/state.png");
            bgImage = Image.createImage("/images/title/downloadbg.png");
        }
        catch(IOException e) { }
        while(running)
        {
            GameView.instance.graphics.setColor(0);
            GameView.instance.graphics.fillRect(TitleScreen.offsetX, TitleScreen.offsetY, 176, 220);
            GameView.instance.graphics.setColor(0xffffff);
            GameView.instance.graphics.drawImage(bgImage, TitleScreen.offsetX + 20, TitleScreen.offsetY + 10, 0);
            // The selection marker moves 14 px per entry: entry 3 is drawn 52 px below the top of
            // the screen.
            GameView.instance.graphics.drawImage(stateImage, TitleScreen.offsetX, TitleScreen.offsetY + selected * 14 + 10, 0);
            GameView.instance.graphics.drawImage(backImage, (TitleScreen.offsetX + 176) - backImage.getWidth() - 2, (TitleScreen.offsetY + 220) - backImage.getHeight() - 2, 0);
            handleMoreGamesInput();
            GameView.instance.screen.refresh();
            TitleScreen.pause(100);
        }
        // After a platform request the MIDlet exits, skipping the credits.
        if(launched)
            RPGMIDlet.instance.exit();
        String credits[] = GameStrings.getStaffCredits();
        TitleScreen.waitForRelease(GameView.instance.screen);
        int charWidth = TitleScreen.charWidth;
        int lineHeight = TitleScreen.lineHeight;
        int length = credits.length;
        // Credits start at y 220 and rise 1 px per frame until the last line has passed the top.
        // With 20 lines of 16 px, top is -320, giving 540 frames at 20 ms. Black bands one line
        // high at the top and bottom cover lines entering and leaving. Any key ends the scroll
        // early.
        int top = -lineHeight * length;
        int y = 220;
        while(y > top)
        {
            TitleScreen.fillScreen(GameView.instance.graphics, 0);
            GameView.instance.graphics.setColor(255, 255, 255);
            for(int k = 0; k < length; k++)
                GameView.instance.graphics.drawString(credits[k], TitleScreen.offsetX + charWidth, TitleScreen.offsetY + lineHeight * k + y, 0);

            GameView.instance.graphics.setColor(0, 0, 0);
            GameView.instance.graphics.fillRect(TitleScreen.offsetX, TitleScreen.offsetY, 176, lineHeight);
            GameView.instance.graphics.fillRect(TitleScreen.offsetX, (TitleScreen.offsetY + 220) - lineHeight, 176, lineHeight);
            TitleScreen.drawFrame(GameView.instance.graphics);
            y--;
            GameView.instance.screen.refresh();
            if(GameScreen.keyToFlags() != 0)
                break;
            TitleScreen.pause(20);
        }
        MapData.fadeOutSound(false, 0);
        TitleScreen.pause(2000);
    }

    /**
     * Keeps selected between 0 and 10, one step per polled frame. On fire it issues the platform
     * request for the selected entry, then ends the list and marks that a request was launched. If
     * the request throws, the error is printed and the list stays open.
     */
    private void handleMoreGamesInput()
    {
        int key;
        if((key = GameScreen.keyToFlags()) == GameCanvas.UP_PRESSED)
        {
            if(selected > 0)
                selected--;
            else
                selected = 0;
        }
        if(key == GameCanvas.DOWN_PRESSED)
        {
            if(selected < 10)
                selected++;
            else
                selected = 10;
        }
        if(key == 2048)
            running = false;
        if(key == GameCanvas.FIRE_PRESSED)
        {
            // opens the download page of the selected entry
            try
            {
                switch(selected)
                {
                case 0: // '\0'
                    RPGMIDlet.instance.platformRequest("http://wap.publisher.example/g/1008664");
                    break;

                case 1: // '\001'
                    RPGMIDlet.instance.platformRequest("http://wap.publisher.example/g/1008665");
                    break;

                case 2: // '\002'
                    RPGMIDlet.instance.platformRequest("http://wap.publisher.example/g/1008627");
                    break;

                case 3: // '\003'
                    RPGMIDlet.instance.platformRequest("http://wap.publisher.example/g/1008628");
                    break;

                case 4: // '\004'
                    RPGMIDlet.instance.platformRequest("http://wap.publisher.example/g/1008634");
                    break;

                case 5: // '\005'
                    RPGMIDlet.instance.platformRequest("http://wap.publisher.example/g/1008635");
                    break;

                case 6: // '\006'
                    RPGMIDlet.instance.platformRequest("http://wap.publisher.example/g/1008636");
                    break;

                case 7: // '\007'
                    RPGMIDlet.instance.platformRequest("http://wap.publisher.example/g/1008663");
                    break;

                case 8: // '\b'
                    RPGMIDlet.instance.platformRequest("http://wap.publisher.example/g/1008695");
                    break;

                case 9: // '\t'
                    RPGMIDlet.instance.platformRequest("http://wap.publisher.example/g/1008700");
                    break;

                case 10: // '\n'
                    RPGMIDlet.instance.platformRequest("http://wap.publisher.example/g/1008701");
                    break;
                }
                running = false;
                launched = true;
                return;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Centres the notice horizontally by character count times the character width and vertically
     * at half the screen height. It redraws every 500 ms until any key, then opens the menu.
     */
    final void showCenteredNotice()
    {
        TitleScreen.fillScreen(GameView.instance.graphics, 0);
        String notice = GameStrings.pressAnyKeyToQuit();
        int x = (AnimationTable.screenWidth - notice.length() * TitleScreen.charWidth) / 2;
        int y = AnimationTable.screenHeight / 2;
        TitleScreen.waitForRelease(GameView.instance.screen);
        while(GameScreen.keyToFlags() == 0)
        {
            GameView.instance.graphics.setColor(255, 255, 255);
            GameView.instance.graphics.drawString(notice, x, y, 0);
            GameView.instance.screen.refresh();
            TitleScreen.pause(500);
        }
        GameView.instance.showMenu(true);
    }

    final void setAutoText()
    {
        GameView.instance.autoText = flag;
    }

    final void fadeOutIn()
    {
        fadeOut(5);
        fadeIn(5);
    }

    /**
     * Pauses for index milliseconds.
     */
    final void waitMillis()
    {
        TitleScreen.pause(index);
    }

    /**
     * Scrolls an image up from y 220, 1 px per 33 ms frame, until it has fully left the top; any
     * key stops it early. The 15 px black bands hide the top and bottom edges, and a 2 s pause
     * follows.
     */
    public static void scrollImageUp(String s)
    {
        TitleScreen.waitForRelease(GameView.instance.screen);
        Image image = null;
        try
        {
            image = Image.createImage(s);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        int top = -image.getHeight();
        int y = 220;
        while(y > top)
        {
            TitleScreen.fillScreen(GameView.instance.graphics, 0);
            GameView.instance.graphics.drawImage(image, TitleScreen.offsetX, TitleScreen.offsetY + y, 0);
            GameView.instance.graphics.setColor(0, 0, 0);
            GameView.instance.graphics.fillRect(TitleScreen.offsetX, TitleScreen.offsetY, 176, 15);
            GameView.instance.graphics.fillRect(TitleScreen.offsetX, (TitleScreen.offsetY + 220) - 15, 176, 15);
            TitleScreen.drawFrame(GameView.instance.graphics);
            y--;
            GameView.instance.screen.refresh();
            if(GameScreen.keyToFlags() != 0)
                break;
            TitleScreen.pause(33);
        }
        TitleScreen.pause(2000);
    }

    /**
     * Runs every step of the route in order, animating and rendering after each one. The cell flag
     * under the actor's start position is cleared first, and placeAt at the end re-places the
     * actor at whatever cell it reached. flag2 is the force flag for every startMove call, and a
     * move is walked only when its startMove call returns true.
     */
    private void followRoute(GridSprite actor, Vector steps)
    {
        boolean force = this.flag2;
        actor.stage.cellFlags[actor.row][actor.col] = 0;
        for(int k = 0; k < steps.size(); k++)
        {
            ScriptStep step = (ScriptStep)steps.elementAt(k);
            switch(step.type)
            {
            case 0: // '\0'
                if(actor.startMoveUp(force))
                    walkUp(actor);
                break;

            case 1: // '\001'
                if(actor.startMoveDown(force))
                    walkDown(actor);
                break;

            case 2: // '\002'
                if(actor.startMoveLeft(force))
                    walkLeft(actor);
                break;

            case 3: // '\003'
                if(actor.startMoveRight(force))
                    walkRight(actor);
                break;

            case 4: // '\004'
                // nextInt() % 10 gives -9 to 9, but only 0, 3, 6 and 9 match a direction in
                // moveOpposite, so most rolls leave the actor where it is.
                moveOpposite(actor, GridSprite.random.nextInt() % 10);
                break;

            case 5: // '\005'
                // step towards the player
                if(GameView.instance.hero.row < actor.row)
                {
                    if(actor.startMoveUp(force))
                        walkUp(actor);
                    break;
                }
                if(GameView.instance.hero.row > actor.row)
                {
                    if(actor.startMoveDown(force))
                        walkDown(actor);
                    break;
                }
                if(GameView.instance.hero.col < actor.col)
                {
                    if(actor.startMoveLeft(force))
                        walkLeft(actor);
                    break;
                }
                if(GameView.instance.hero.col > actor.col && actor.startMoveRight(force))
                    walkRight(actor);
                break;

            case 6: // '\006'
                // step away from the player
                if(GameView.instance.hero.row >= actor.row)
                {
                    if(actor.startMoveUp(force))
                        walkUp(actor);
                    break;
                }
                if(GameView.instance.hero.row <= actor.row)
                {
                    if(actor.startMoveDown(force))
                        walkDown(actor);
                    break;
                }
                if(GameView.instance.hero.col >= actor.col)
                {
                    if(actor.startMoveLeft(force))
                        walkLeft(actor);
                    break;
                }
                if(GameView.instance.hero.col <= actor.col && actor.startMoveRight(force))
                    walkRight(actor);
                break;

            case 7: // '\007'
                moveOpposite(actor, actor.direction);
                break;

            case 8: // '\b'
                {
                    // Steps in the current facing with facing locked, so the sprite keeps its
                    // direction during the move.
                    int facing = actor.direction;
                    actor.facingLocked = true;
                    switch(facing)
                    {
                    case 0: // '\0'
                        if(actor.startMoveUp(force))
                            walkUp(actor);
                        break;

                    case 3: // '\003'
                        if(actor.startMoveDown(force))
                            walkDown(actor);
                        break;

                    case 6: // '\006'
                        if(actor.startMoveRight(force))
                            walkRight(actor);
                        break;

                    case 9: // '\t'
                        if(actor.startMoveLeft(force))
                            walkLeft(actor);
                        break;
                    }
                    actor.facingLocked = false;
                    break;
                }

            case 9: // '\t'
                // Moves the sprite by the step's own dx and dy through slideBy instead of a grid
                // walk.
                actor.slideBy(step.dx, step.dy);
                break;

            case 10: // '\n'
                try
                {
                    // Waits step.value milliseconds on the current thread; an interrupt just ends
                    // the wait early.
                    Thread.sleep(step.value);
                }
                catch(Exception e) { }
                break;

            case 11: // '\013'
                actor.faceRight();
                break;

            case 12: // '\f'
                actor.faceUp();
                break;

            case 13: // '\r'
                actor.faceDown();
                break;

            case 14: // '\016'
                actor.faceLeft();
                break;

            case 15: // '\017'
                actor.setDefaultStep(step.value);
                break;

            case 16: // '\020'
                actor.setTicksPerAction(step.value);
                break;

            case 17: // '\021'
                // Reloads the actor with a null skin, keeping its own frame grid size.
                actor.loadSkin(null, actor.frameCols, actor.frameRows);
                break;
            }
            actor.animateFrame();
            GameView.instance.render();
        }

        actor.placeAt(actor.col, actor.row);
    }

    /**
     * Advances one pixel step at a time, rendering after each, until the actor's movingUp flag
     * clears; the other three walk helpers do the same in their directions.
     */
    private static void walkUp(GridSprite actor)
    {
        while(actor.movingUp)
        {
            actor.stepUp();
            GameView.instance.render();
        }
    }

    private static void walkDown(GridSprite actor)
    {
        while(actor.movingDown)
        {
            actor.stepDown();
            GameView.instance.render();
        }
    }

    private static void walkLeft(GridSprite actor)
    {
        while(actor.movingLeft)
        {
            actor.stepLeft();
            GameView.instance.render();
        }
    }

    private static void walkRight(GridSprite actor)
    {
        while(actor.movingRight)
        {
            actor.stepRight();
            GameView.instance.render();
        }
    }

    // moves one step against the given facing without turning round
    private void moveOpposite(GridSprite actor, int facing)
    {
        // Like followRoute, this passes flag2 as the force flag, and it locks facing for the move.
        boolean force = this.flag2;
        actor.facingLocked = true;
        switch(facing)
        {
        case 0: // '\0'
            if(actor.startMoveDown(force))
                walkDown(actor);
            break;

        case 3: // '\003'
            if(actor.startMoveUp(force))
                walkUp(actor);
            break;

        case 6: // '\006'
            if(actor.startMoveLeft(force))
                walkLeft(actor);
            break;

        case 9: // '\t'
            if(actor.startMoveRight(force))
                walkRight(actor);
            break;
        }
        actor.facingLocked = false;
    }

    /**
     * Fills the back buffer with GameView's fade colour, then redraws the scene on each of 5
     * passes with 5, 4, 3, 2 and 1 overlay layers, and ends with a clean scene. The int argument
     * is not read. If the fade colour had alpha 0x33 (20%), five layers would leave about 0.8^5,
     * or 33%, of the scene showing on the first pass.
     */
    public static void fadeIn(int i)
    {
        fillPixels(GameView.instance.backBuffer, GameView.instance.fadeColor);
        for(int k = 0; k < 5; k++)
        {
            GameView.instance.drawScene();
            for(int l = k; l < 5; l++)
                drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, GameView.instance.graphics, GameView.instance.backBuffer);

            GameView.instance.screen.refresh();
            TitleScreen.pause(33);
        }

        GameView.instance.drawScene();
        GameView.instance.screen.refresh();
    }

    /**
     * Same as fadeIn but with the given colour and 10 passes, starting at 10 layers and ending at
     * 1.
     */
    public static void fadeInColor(int i, int color)
    {
        fillPixels(GameView.instance.backBuffer, color);
        for(int k = 0; k < 10; k++)
        {
            GameView.instance.drawScene();
            for(int l = k; l < 10; l++)
                drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, GameView.instance.graphics, GameView.instance.backBuffer);

            GameView.instance.screen.refresh();
            TitleScreen.pause(33);
        }

        GameView.instance.drawScene();
        GameView.instance.screen.refresh();
    }

    /**
     * Unlike fadeIn, the scene is not redrawn, so each pass stacks k more layers onto the screen
     * as it already is: 0 + 1 + 2 + 3 + 4 = 10 layers in all, followed by a black fill. The int
     * argument is not read.
     */
    public static void fadeOut(int i)
    {
        fillPixels(GameView.instance.backBuffer, GameView.instance.fadeColor);
        for(int k = 0; k < 5; k++)
        {
            for(int l = 0; l < k; l++)
                drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, GameView.instance.graphics, GameView.instance.backBuffer);

            GameView.instance.screen.refresh();
            TitleScreen.pause(33);
        }

        TitleScreen.fillScreen(GameView.instance.graphics, 0);
        GameView.instance.screen.refresh();
    }

    /**
     * Fades the logo in from a light black overlay over 5 passes of 100 ms while the clouds drift,
     * waits for fire, then darkens over 5 more passes using a stronger overlay stacked onto the
     * screen.
     */
    private void showLogo()
    {
        int top = TitleScreen.offsetY;
        try
        {
            Image image = Image.createImage("/images/title/cloud.png");
            Sprite cloud = new Sprite(image);
            cloud.setPosition(TitleScreen.offsetX, top + 42);
            Sprite cloud2 = new Sprite(image);
            cloud2.setPosition(cloud.getX() + cloud.getWidth(), top + 42);
            Image frame = Image.createImage("/images/title/frame.png");
            Image logo = Image.createImage("/images/title/logo.png");
            fillPixels(GameView.instance.backBuffer, 0x15000000);
            TitleScreen.waitForRelease(GameView.instance.screen);
            for(int k = 0; k < 5; k++)
            {
                TitleScreen.fillScreen(GameView.instance.graphics, 0xffffff);
                drawTitleFrame(cloud, cloud2, frame, logo, top + 42);
                for(int l = k; l < 5; l++)
                    drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, GameView.instance.graphics, GameView.instance.backBuffer);

                GameView.instance.screen.refresh();
                TitleScreen.pause(100);
            }

            TitleScreen.fillScreen(GameView.instance.graphics, 0xffffff);
            drawTitleFrame(cloud, cloud2, frame, logo, top + 42);
            GameView.instance.screen.refresh();
            TitleScreen.waitForKey(GameView.instance.screen, GameCanvas.FIRE_PRESSED);
            fillPixels(GameView.instance.backBuffer, 0x55000000);
            for(int k = 0; k < 5; k++)
            {
                for(int l = 0; l < k; l++)
                    drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, GameView.instance.graphics, GameView.instance.backBuffer);

                GameView.instance.screen.refresh();
                TitleScreen.pause(33);
            }

        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        System.gc();
        TitleScreen.waitForRelease(GameView.instance.screen);
    }

    // the two clouds scroll right and wrap round behind each other
    private static void drawTitleFrame(Sprite cloud, Sprite cloud2, Image frame, Image logo, int y)
    {
        // A cloud that has passed the right edge is moved to sit directly left of the other, so
        // the pair keeps covering the strip as both move 1 px per call.
        if(cloud.getX() > 176 + TitleScreen.offsetX)
            cloud.setPosition(cloud2.getX() - cloud.getWidth(), y);
        if(cloud2.getX() > 176 + TitleScreen.offsetX)
            cloud2.setPosition(cloud.getX() - cloud2.getWidth(), y);
        cloud.move(1, 0);
        cloud2.move(1, 0);
        cloud.paint(GameView.instance.graphics);
        cloud2.paint(GameView.instance.graphics);
        GameView.instance.graphics.drawImage(frame, TitleScreen.offsetX, TitleScreen.offsetY, 0);
        GameView.instance.graphics.drawImage(logo, TitleScreen.offsetX + 3, y + 18, 0);
        TitleScreen.drawFrame(GameView.instance.graphics);
    }

    public static void fillPixels(int pixels[], int color)
    {
        // the buffer is always uniform, so the first pixel tells whether it already holds the colour
        if(pixels[0] != color)
        {
            for(int k = pixels.length - 1; k >= 0; k--)
                pixels[k] = color;

        }
    }

    /**
     * With a scan length of 1, row r starts at entry r, so only the first 395 entries (219 + 176)
     * are read. This gives a solid 176 by 220 block only because the buffer holds one colour
     * throughout, and the array must have at least 395 entries.
     */
    public static void drawOverlay(int x, int y, Graphics graphics, int pixels[])
    {
        graphics.drawRGB(pixels, 0, 1, x, y, 176, 220, true);
    }

    // draws the characters from..to of a message; returns true once the box is full
    private boolean drawMessage(String s, Graphics graphics, Image face, int left, int from, int to, int perLine)
    {
        // Redraws the scene, the box and the face, then prints characters from..to into the text
        // lines. A three-line box holds perLine, perLine and perLine - 1 characters; a two-line
        // box holds perLine and perLine - 1. Characters past the last line are skipped. A '/' must
        // be followed by a code character, since the next index is read without a check.
        int line = 0;
        int col = 0;
        int y1 = GameView.instance.lineY1;
        int y2 = GameView.instance.lineY2;
        int y3 = GameView.instance.lineY3;
        int max1 = perLine;
        int max2 = perLine;
        int max3 = perLine - 1;
        if(TitleScreen.textBoxLines == 2)
        {
            max1 = perLine;
            max2 = perLine - 1;
        }
        int charWidth = TitleScreen.charWidth;
        boolean full = false;
        GameView.instance.drawScene();
        int boxX = TitleScreen.offsetX;
        int boxY = GameView.instance.baseY;
        if(GameView.instance.speakBackdrop)
            GameView.instance.graphics.drawImage(GameView.instance.speakFrame, boxX, boxY, 0);
        if(face != null)
            GameView.instance.graphics.drawImage(face, TitleScreen.offsetX + 4, GameView.instance.baseY + 3, 0);
        for(int k = from; k < to; k++)
        {
            // '/' starts a control code: a colour letter or 'e' for a line break
            if(s.charAt(k) == '/')
            {
                k++;
                if(s.charAt(k) == 'r')
                {
                    // Each colour code stores its RGB in GameView's text colour fields as well as
                    // setting it, so the colour persists in those fields after the call.
                    GameView.instance.textRed = 204;
                    GameView.instance.textGreen = 51;
                    GameView.instance.textBlue = 51;
                    GameView.instance.graphics.setColor(GameView.instance.textRed, GameView.instance.textGreen, GameView.instance.textBlue);
                } else
                if(s.charAt(k) == 'y')
                {
                    GameView.instance.textRed = 255;
                    GameView.instance.textGreen = 255;
                    GameView.instance.textBlue = 0;
                    GameView.instance.graphics.setColor(GameView.instance.textRed, GameView.instance.textGreen, GameView.instance.textBlue);
                } else
                if(s.charAt(k) == 'b')
                {
                    GameView.instance.textRed = 0;
                    GameView.instance.textGreen = 51;
                    GameView.instance.textBlue = 153;
                    GameView.instance.graphics.setColor(GameView.instance.textRed, GameView.instance.textGreen, GameView.instance.textBlue);
                } else
                if(s.charAt(k) == 'g')
                {
                    GameView.instance.textRed = 102;
                    GameView.instance.textGreen = 102;
                    GameView.instance.textBlue = 102;
                    GameView.instance.graphics.setColor(GameView.instance.textRed, GameView.instance.textGreen, GameView.instance.textBlue);
                } else
                if(s.charAt(k) == 'w')
                {
                    GameView.instance.textRed = 255;
                    GameView.instance.textGreen = 255;
                    GameView.instance.textBlue = 255;
                    GameView.instance.graphics.setColor(GameView.instance.textRed, GameView.instance.textGreen, GameView.instance.textBlue);
                } else
                if(s.charAt(k) == 'o')
                {
                    GameView.instance.textRed = 58;
                    GameView.instance.textGreen = 60;
                    GameView.instance.textBlue = 39;
                    GameView.instance.graphics.setColor(GameView.instance.textRed, GameView.instance.textGreen, GameView.instance.textBlue);
                } else
                if(s.charAt(k) == 'e')
                {
                    // A line break only moves to the next line; the box is reported full only when
                    // printing a character fills the last line.
                    line++;
                    col = 0;
                }
            } else
            if(line < TitleScreen.textBoxLines)
            {
                switch(line)
                {
                case 0: // '\0'
                    graphics.drawChar(s.charAt(k), left + col * charWidth, y1, 0);
                    if(++col >= max1)
                    {
                        line++;
                        col = 0;
                    }
                    break;

                case 1: // '\001'
                    graphics.drawChar(s.charAt(k), left + col * charWidth, y2, 0);
                    if(++col >= max2)
                    {
                        line++;
                        col = 0;
                    }
                    break;

                case 2: // '\002'
                    graphics.drawChar(s.charAt(k), left + col * charWidth, y3, 0);
                    if(++col >= max3)
                        line++;
                    break;
                }
                if(line >= TitleScreen.textBoxLines)
                    full = true;
            }
        }

        return full;
    }

    /**
     * Draws the backdrop, the lines and the wait arrow, then spins until any key and waits for its
     * release, so one press turns exactly one page.
     */
    private static void showTextPage(Image image, String lines[])
    {
        TitleScreen.waitForRelease(GameView.instance.screen);
        GameView.instance.graphics.drawImage(image, TitleScreen.offsetX, TitleScreen.offsetY, 0);
        GameView.instance.graphics.setColor(255, 255, 255);
        for(int k = 0; k < lines.length; k++)
            GameView.instance.graphics.drawString(lines[k], TitleScreen.offsetX + 4, TitleScreen.offsetY + 30 + TitleScreen.lineHeight * k, 0);

        GameView.instance.graphics.drawImage(GameView.instance.speakWait, TitleScreen.offsetX + 162, TitleScreen.offsetY + 150, 0);
        GameView.instance.screen.refresh();
        while(GameScreen.keyToFlags() == 0) ;
        TitleScreen.waitForRelease(GameView.instance.screen);
    }

    // sleeps for the rest of a 33 ms frame
    private static void waitFrame(long start)
    {
        long elapsed = System.currentTimeMillis() - start;
        if(elapsed < 33L)
            TitleScreen.pause((int)(33L - elapsed));
    }

    /**
     * Selects which field layout the constructor read and so which slots hold meaningful values.
     */
    int commandType;
    int index;
    int amount;
    /**
     * extra, offset, duration and speed are further generic int slots; for example they hold
     * green, blue and the step count in the colour fades, and the x, y and delay in
     * showImageAnimation.
     */
    private int extra;
    private int offset;
    private int duration;
    private int speed;
    /**
     * flag2 doubles as the fade switch in changeMap, the keep-animating switch in showEventSprite
     * and the force flag for route moves.
     */
    private boolean flag;
    private boolean flag2;
    String text;
    private String text2;
    private String text3;
    private String text4;
    private String text5;
    private String text6;
    private int monsterIds[];
    /**
     * Command lists for branches (win, lose, escape, or the three option choices), or the
     * ScriptStep route, or the shop goods.
     */
    private Vector list;
    private Vector list2;
    private Vector list3;
    /**
     * Built at parse time by type 13 and handed to GameView when showEventSprite keeps the effect
     * on screen.
     */
    Sprite sprite;
    private AnimationSpec animation;
    private ItemData condition;
    private static StringBuffer pathBuffer = new StringBuffer();
    /**
     * State of the list loop in playEnding: running keeps it open, selected is the entry from 0 to
     * 10 and launched records that a platform request was issued.
     */
    private boolean running;
    private int selected;
    private boolean launched;

}
