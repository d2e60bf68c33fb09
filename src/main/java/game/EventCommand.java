package game;

import battle.BattleCanvas;
import current.HeroPool;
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
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

public final class EventCommand
{

    EventCommand(DataInputStream gamedata)
    {
        try
        {
            commandType = gamedata.readInt();
            switch(commandType)
            {
            case 0: // '\0'
                index = gamedata.readInt();
                amount = gamedata.readInt();
                extra = gamedata.readInt();
                offset = gamedata.readInt();
                flag = gamedata.readBoolean();
                flag2 = gamedata.readBoolean();
                return;

            case 1: // '\001'
                text = gamedata.readUTF();
                text2 = gamedata.readUTF();
                index = gamedata.readInt();
                return;

            case 4: // '\004'
                text = gamedata.readUTF();
                return;

            case 5: // '\005'
                flag = gamedata.readBoolean();
                index = gamedata.readInt();
                return;

            case 6: // '\006'
                index = gamedata.readInt();
                flag = gamedata.readBoolean();
                return;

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

            case 14: // '\016'
                index = gamedata.readInt();
                text = gamedata.readUTF();
                amount = gamedata.readInt();
                return;

            case 16: // '\020'
                flag = gamedata.readBoolean();
                index = gamedata.readInt();
                amount = gamedata.readInt();
                return;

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

            case 27: // '\033'
                text = gamedata.readUTF();
                index = gamedata.readInt();
                amount = gamedata.readInt();
                extra = gamedata.readInt();
                offset = gamedata.readInt();
                duration = gamedata.readInt();
                speed = gamedata.readInt();
                return;

            case 13: // '\r'
                int animId = gamedata.readInt();
                index = gamedata.readInt();
                flag = gamedata.readBoolean();
                flag2 = gamedata.readBoolean();
                amount = gamedata.readInt();
                specInfo = AnimationTable.createAnimation(animId);
                if(colorA == null)
                {
                    int atmp1[] = {
                        150, 150, 150, 150, 150
                    };
                    colorA = atmp1;
                }
                Image atmpImg = null;
                strb.delete(0, strb.length());
                strb.append("/images/effect/");
                atmpImg = GameView.instance.loadImage(strb.append(specInfo.fileName).toString());
                sprite = new Sprite(atmpImg, atmpImg.getWidth() / specInfo.frameCount, atmpImg.getHeight());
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
            default:
                return;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    EventCommand(Vector vector)
    {
        DataInputStream gamedata = GameView.instance.mapStream;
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

    EventCommand(int ai[], Vector list, Vector vector, Vector vector1, int i)
    {
        colorA = ai;
        this.list = null;
        list2 = null;
        list3 = null;
        commandType = 2;
    }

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

    EventCommand(ItemData itemdata, int i)
    {
        itemData = itemdata;
        commandType = 37;
    }

    final void branchOnCondition(ResultListener ic)
    {
        ItemData ce1 = itemData;
        ResultListener m1 = ic;
        Vector vector;
        switch(itemData.kind)
        {
        case 0: // '\0'
            vector = RPGMIDlet.app.inventory.getEntries();
            int ai[] = null;
            for(int i = 0; i < RPGMIDlet.app.inventory.entryCount(); i++)
            {
                ai = (int[])vector.elementAt(i);
                if(ai[0] == ce1.left && ai[1] > ce1.top)
                {
                    m1.onResult(ce1.items);
                    return;
                }
            }

            m1.onResult(ce1.options);
            return;

        case 1: // '\001'
            for(int j = 0; j < RPGMIDlet.app.heroPool.team.size(); j++)
            {
                PlayerState pc1 = (PlayerState)RPGMIDlet.app.heroPool.team.elementAt(j);
                if(pc1.getLevel() == ce1.bottom && pc1.hasSkill(ce1.right))
                {
                    m1.onResult(ce1.items);
                    return;
                }
            }

            m1.onResult(ce1.options);
            return;

        case 2: // '\002'
            for(int k = 0; k < RPGMIDlet.app.heroPool.team.size(); k++)
            {
                PlayerState pc1 = (PlayerState)RPGMIDlet.app.heroPool.team.elementAt(k);
                if(pc1.getLevel() == ce1.bottom && pc1.getBonusResist() > ce1.top)
                {
                    m1.onResult(ce1.items);
                    return;
                }
            }

            m1.onResult(ce1.options);
            return;

        case 3: // '\003'
            for(int l = 0; l < RPGMIDlet.app.heroPool.team.size(); l++)
            {
                PlayerState pc1 = (PlayerState)RPGMIDlet.app.heroPool.team.elementAt(l);
                if(pc1.getLevel() == ce1.bottom && pc1.getBonusHp() > ce1.top)
                {
                    m1.onResult(ce1.items);
                    return;
                }
            }

            m1.onResult(ce1.options);
            return;

        case 4: // '\004'
            for(int i1 = 0; i1 < RPGMIDlet.app.heroPool.team.size(); i1++)
            {
                PlayerState pc1 = (PlayerState)RPGMIDlet.app.heroPool.team.elementAt(i1);
                if(pc1.getLevel() == ce1.bottom && pc1.getBonusEvasion() > ce1.top)
                {
                    m1.onResult(ce1.items);
                    return;
                }
            }

            m1.onResult(ce1.options);
            return;

        case 5: // '\005'
            if(RPGMIDlet.app.inventory.getGold() >= ce1.amount)
            {
                m1.onResult(ce1.items);
                return;
            } else
            {
                m1.onResult(ce1.options);
                return;
            }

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
                m1.onResult(ce1.items);
                (new SaveManager()).saveFlags(GameView.instance.gameState);
            } else
            {
                m1.onResult(ce1.options);
            }
            return;

        case 7: // '\007'
            if(GameView.instance.gameState.switches[ce1.extra])
            {
                m1.onResult(ce1.items);
                return;
            } else
            {
                m1.onResult(ce1.options);
                return;
            }
        }
    }

    final void removeActors()
    {
        boolean flag1 = flag;
        int i = index;
        if(flag1)
        {
            RPGMIDlet.app.heroPool.addToTeam(i);
            return;
        }
        HeroPool pool = RPGMIDlet.app.heroPool;
        int j = i;
        HeroPool pool1 = pool;
        if(pool.team.size() == 0)
        {
            return;
        }
        for(int k = 0; k < pool1.team.size(); k++)
        {
            PlayerState pc = (PlayerState)pool1.team.elementAt(k);
            if(pc.getLevel() == j)
            {
                pc.setDead(false);
                pool1.team.removeElementAt(k);
            }
        }

    }

    static void refreshStates()
    {
        for(int i = 0; i < RPGMIDlet.app.heroPool.team.size(); i++)
        {
            PlayerState pc = (PlayerState)RPGMIDlet.app.heroPool.team.elementAt(i);
            pc.setHp(pc.getHpMax(0));
            pc.setSp(pc.getSpMax());
        }

    }

    static void clearSpriteEffect()
    {
        GameView.instance.map.layers.remove(GameView.instance.effectSprite);
        GameView.instance.effectSprite = null;
        GameView.instance.spriteOffsetX = 0;
        GameView.instance.effectSteps = null;
    }

    static void clearOverlay()
    {
        GameView.instance.savedPixels = null;
    }

    final void setTransform()
    {
        int i = index;
        if(GameView.instance.imageSprite != null)
            GameView.instance.imageSprite.setTransform(i);
    }

    static void clearLayers()
    {
        GameView.instance.imageLayers = null;
    }

    static void clearImageSprite()
    {
        GameView.instance.imageSprite = null;
    }

    final void showImageAnimation()
    {
        if(BattleCanvas.isSceneDisabled())
        {
            return;
        }
        String text = this.text;
        int index = this.index;
        int amount = this.amount;
        int extra = this.extra;
        int offset = this.offset;
        int duration = this.duration;
        int speed = this.speed;
        int x = offset + TitleScreen.originX;
        int y = duration + TitleScreen.originY;
        Graphics graph = GameView.instance.graphics;
        GameScreen canvas = GameView.instance.canvas;
        GameView.instance.imageLayers = new LayerManager();
        GameView.instance.imageY = y;
        GameView.instance.imageX = x;
        try
        {
            Image img = Image.createImage((new StringBuffer()).append("/images/showimage/").append(text).toString());
            Sprite spr = new Sprite(img);
            GameView.instance.imageLayers.append(spr);
            int h = spr.getHeight() - extra;
            graph.setColor(87, 31, 15);
            graph.drawRect(x, y, amount, extra);
            graph.setColor(226, 217, 186);
            graph.drawRect(x + 1, y + 1, amount - 2, extra - 2);
            switch(index)
            {
            case 0: // '\0'
                GameView.instance.imageLayers.setViewWindow(0, 0, amount, extra);
                while(spr.getY() > -h) 
                {
                    GameView.instance.imageLayers.paint(GameView.instance.graphics, x, y);
                    spr.move(0, -1);
                    TitleScreen.pause(speed);
                    canvas.refresh();
                }
                break;

            case 1: // '\001'
                GameView.instance.imageLayers.setViewWindow(0, h, amount, extra);
                while(spr.getY() < h) 
                {
                    GameView.instance.imageLayers.paint(GameView.instance.graphics, x, y);
                    spr.move(0, 1);
                    TitleScreen.pause(speed);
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

    final void showCenteredText()
    {
        int p1 = amount;
        int p2 = extra;
        int duration = this.duration;
        int p3 = offset;
        int i = duration;
        // alpha of one overlay layer; the layers are stacked to fade in
        int j = (255 / i) << 24;
        int k = p1 << 16 | p2 << 8 | p3;
        int l = 0;
        for(fillPixels(GameView.instance.overlayPixels, j | k); l < i; l++)
        {
            GameView.instance.paintWorld();
            for(int i1 = l; i1 < i; i1++)
                drawOverlay(TitleScreen.originX, TitleScreen.originY, GameView.instance.graphics, GameView.instance.overlayPixels);

            GameView.instance.canvas.refresh();
            TitleScreen.pause(30);
        }

    }

    final void playOpening()
    {
        int i = index;
        int j = amount;
        int k = extra;
        int l = offset;
        int i1 = duration;
        int aint[] = new int[GameView.instance.overlayPixels.length];
        int j1 = j << 16 | k << 8 | l;
        int k1 = (i / i1) << 24 | j1;
        int l1 = i << 24 | j1;
        fillPixels(GameView.instance.overlayPixels, k1);
        fillPixels(aint, l1);
        for(int i2 = 0; i2 < i1; i2++)
        {
            drawOverlay(TitleScreen.originX, TitleScreen.originY, GameView.instance.graphics, GameView.instance.overlayPixels);
            GameView.instance.canvas.refresh();
            TitleScreen.pause(100);
        }

        GameView.instance.savedPixels = aint;
    }

    final void showSaveScreen()
    {
        if(BattleCanvas.isEffectDisabled())
        {
            return;
        }
        int index = this.index;
        int amount = this.amount;
        int weather = (GameView.instance.weatherType = extra);
        try
        {
            if(weather == 0)
            {
                GameView.instance.snowSprite = null;
                GameView.instance.rainSprite = null;
                GameView.instance.particleFrame = null;
                GameView.instance.particleSpeedStep = null;
                GameView.instance.particleSpeed = null;
                GameView.instance.particleX = null;
                GameView.instance.particleY = null;
                return;
            }
            if(weather == 1)
            {
                Image img = Image.createImage("/images/effect/snow.png");
                GameView.instance.snowSprite = new Sprite(img, 16, 16);
                int i = (GameView.instance.particleCount = index);
                GameView.instance.weatherLevel = amount;
                GameView.instance.particleFrame = new int[i];
                GameView.instance.particleSpeed = new float[i];
                GameView.instance.particleSpeedStep = new int[i];
                GameView.instance.particleX = new int[i];
                GameView.instance.particleY = new int[i];
                for(int i4 = 0; i4 < i; i4++)
                {
                    GameView.instance.particleSpeedStep[i4] = Math.abs(GridSprite.random.nextInt() % 3) + 1;
                    GameView.instance.particleSpeed[i4] = GridSprite.random.nextInt() % 20;
                    GameView.instance.particleX[i4] = GridSprite.random.nextInt() % GameView.instance.map.pixelWidth + TitleScreen.originX;
                    GameView.instance.particleY[i4] = Math.abs(GridSprite.random.nextInt() % GameView.instance.map.pixelHeight);
                    GameView.instance.particleFrame[i4] = Math.abs(GridSprite.random.nextInt() % 3);
                }

                return;
            }
            if(weather == 2)
            {
                Image img1 = Image.createImage("/images/effect/rain.png");
                GameView.instance.rainSprite = new Sprite(img1, 16, 16);
                GameView.instance.particleCount = index;
                GameView.instance.weatherLevel = amount;
                GameView.instance.particleFrame = new int[index];
                GameView.instance.particleSpeedStep = new int[index];
                GameView.instance.particleX = new int[index];
                GameView.instance.particleY = new int[index];
                for(int i5 = 0; i5 < index; i5++)
                {
                    GameView.instance.particleX[i5] = GridSprite.random.nextInt() % GameView.instance.map.pixelWidth + TitleScreen.originX;
                    GameView.instance.particleY[i5] = GridSprite.random.nextInt() % GameView.instance.map.pixelHeight;
                    GameView.instance.particleSpeedStep[i5] = amount;
                }

                return;
            }
            if(weather == 3)
            {
                for(int i1 = 0; i1 < GameView.instance.overlayPixels.length; i1++)
                    GameView.instance.overlayPixels[i1] = 0x88ffffff;

                Image img2 = Image.createImage("/images/effect/rain.png");
                GameView.instance.rainSprite = new Sprite(img2, 16, 16);
                GameView.instance.particleCount = index;
                GameView.instance.weatherLevel = amount;
                GameView.instance.particleFrame = new int[index];
                float f[] = {
                    amount / 2
                };
                GameView.instance.particleSpeed = f;
                GameView.instance.particleSpeedStep = new int[index];
                GameView.instance.particleX = new int[index];
                GameView.instance.particleY = new int[index];
                for(int j1 = 0; j1 < index; j1++)
                {
                    GameView.instance.particleX[j1] = GridSprite.random.nextInt() % GameView.instance.map.pixelWidth + TitleScreen.originX;
                    GameView.instance.particleY[j1] = GridSprite.random.nextInt() % GameView.instance.map.pixelHeight;
                    GameView.instance.particleSpeedStep[j1] = amount;
                }

            }
        }
        catch(IOException e)
        {
            return;
        }
    }

    final void setSelectable()
    {
        boolean flag1 = flag;
        GameView.instance.selectable = flag1;
    }

    final void setRunning()
    {
        boolean flag1 = flag;
        GameView.instance.paused = flag1;
    }

    final void vibrate2()
    {
        int i = index;
        Display.getDisplay(RPGMIDlet.app).vibrate(i);
    }

    final void shakeScreen()
    {
        int i = index;
        int j = amount;
        int k = extra;
        boolean flag1 = true;
        int l = GameView.instance.shakeX;
        for(int i1 = 0; i1 < k; i1 += j)
        {
            if(flag1)
            {
                GameView.instance.shakeX -= i;
                flag1 = false;
            } else
            {
                GameView.instance.shakeX += i;
                flag1 = true;
            }
            TitleScreen.clearScreen(GameView.instance.graphics, 0);
            GameView.instance.paintWorld();
            GameView.instance.canvas.refresh();
            TitleScreen.pause(j);
            GameView.instance.shakeX = l;
        }

    }

    final void reloadScene()
    {
        int i = index;
        int j = amount;
        int k = extra;
        int l = offset;
        boolean flag = this.flag;
        boolean flag2 = this.flag2;
        if(flag2)
        {
            fadeOut(5);
            TitleScreen.clearScreen(GameView.instance.graphics, 0);
            GameView.instance.canvas.refresh();
        }
        if(flag)
            MapData.fadeOutSound(false, 0);
        GameView.instance.map = null;
        GameView.instance.savedPixels = null;
        GameView.instance.imageSprite = null;
        GameView.instance.imageLayers = null;
        GameView.instance.effectSprite = null;
        GameView.instance.effectSteps = null;
        GameView.instance.actorList.clear();
        GameView.instance.weatherType = 0;
        GameView.instance.snowSprite = null;
        GameView.instance.rainSprite = null;
        GameView.instance.particleFrame = null;
        GameView.instance.particleSpeedStep = null;
        GameView.instance.particleSpeed = null;
        GameView.instance.particleX = null;
        GameView.instance.particleY = null;
        System.gc();
        GameView.instance.mapStream = GameView.instance.openText(i);
        GameView.instance.map = new MapData(i);
        GameView.instance.player.stage = GameView.instance.map;
        GameView.instance.player.resetState();
        GameView.instance.map.tiles = GameView.instance.gameState.loadTiles(i);
        GameView.instance.map.arrange(GameView.instance.player);
        GameView.instance.player.setGridPosition(j, k);
        if(l >= 0)
            switch(l)
            {
            case 0: // '\0'
                GameView.instance.player.faceUp();
                break;

            case 1: // '\001'
                GameView.instance.player.faceDown();
                break;

            case 2: // '\002'
                GameView.instance.player.faceLeft();
                break;

            case 3: // '\003'
                GameView.instance.player.faceRight();
                break;
            }
        try
        {
            GameView.instance.mapStream.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        GameView.instance.mapStream = null;
        GameView.instance.initScene();
        if(flag)
            MapData.playSound(GameView.instance.map.mapName, -1);
        GameView.instance.showScene();
        if(flag2)
            fadeIn(5);
        GameView.instance.sceneReady = true;
    }

    final void showMessage()
    {
        int index = this.index;
        String text = this.text;
        String text2 = this.text2;
        long lastTime = 0L;
        int elapsed = 10000;
        int pageStart = 0;
        Image face = null;
        int faceWidth = 0;
        if(text2 != null && !text2.equals(""))
        {
            strb.delete(0, strb.length());
            strb.append("/images/speak/");
            strb.append(text2);
            face = GameView.instance.loadImage(strb.toString());
            faceWidth = face.getWidth();
        }
        int charWidth = TitleScreen.charWidth;
        int perLine = (GameView.instance.speakFrame.getWidth() - faceWidth - 8) / charWidth;
        int left = TitleScreen.originX + faceWidth + (GameView.instance.speakFrame.getWidth() - faceWidth - perLine * charWidth) / 2;
        int boxY = GameView.instance.textBoxY;
        int arrowX = (perLine * charWidth + left) - 10;
        int arrowY = (boxY + GameView.instance.speakFrame.getHeight()) - 13;
        int shown = 0;
        while(shown < text.length())
        {
            // index is the delay between two characters
            if(elapsed < index)
            {
                long now = BattleCanvas.currentTimeMillis();
                long delta = now - lastTime;
                if(delta < 33L)
                {
                    try
                    {
                        Thread.sleep((int)(33L - delta));
                    }
                    catch(Exception e) { }
                    continue;
                }
                elapsed = (int)(elapsed + delta);
                continue;
            }
            shown++;
            elapsed = 0;
            lastTime = BattleCanvas.currentTimeMillis();
            GameView.instance.graphics.setColor(50, 60, 39);
            boolean pageFull = drawMessage(text, GameView.instance.graphics, face, left, pageStart, shown, perLine);
            GameView.instance.canvas.refresh();
            if(shown >= text.length())
                break;
            if(pageFull)
            {
                int blink = 0;
                TitleScreen.waitForRelease(GameView.instance.canvas);
                int blinkY = arrowY;
                if(!GameView.instance.autoText)
                {
                    while(GameScreen.keyToFlags() == 0)
                    {
                        if(++blink > 10)
                            blinkY = arrowY + 3;
                        if(blink > 20)
                        {
                            blink = 0;
                            blinkY = arrowY;
                        }
                        lastTime = BattleCanvas.currentTimeMillis();
                        GameView.instance.graphics.setColor(50, 60, 39);
                        drawMessage(text, GameView.instance.graphics, face, left, pageStart, shown, perLine);
                        GameView.instance.graphics.drawImage(GameView.instance.moreArrow, arrowX, blinkY, 0);
                        GameView.instance.canvas.refresh();
                        waitFrame(lastTime);
                    }
                }
                pageStart = shown;
                TitleScreen.waitForRelease(GameView.instance.canvas);
            } else
            {
                waitFrame(lastTime);
            }
            // the fire key jumps to the end of the current page
            if(!GameView.instance.autoText && GameScreen.keyToFlags() == 256)
            {
                shown = Math.min(pageStart + (perLine * TitleScreen.lineCount - 1) - 1, text.length() - 1);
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
        TitleScreen.waitForRelease(GameView.instance.canvas);
        if(!GameView.instance.autoText)
        {
            while(GameScreen.keyToFlags() == 0)
            {
                long start = BattleCanvas.currentTimeMillis();
                GameView.instance.graphics.setColor(50, 60, 39);
                drawMessage(text, GameView.instance.graphics, face, left, pageStart, text.length(), perLine);
                GameView.instance.canvas.refresh();
                long delta = BattleCanvas.currentTimeMillis() - start;
                if(delta < 33L)
                {
                    try
                    {
                        Thread.sleep((int)(33L - delta));
                    }
                    catch(Exception e) { }
                }
            }
        }
        TitleScreen.waitForRelease(GameView.instance.canvas);
    }

    static void flushScreen()
    {
        GameView.instance.flushScreen();
    }

    final void setBackgroundTone()
    {
        int i = index;
        boolean flag1 = flag;
        GameView.instance.placeTextBox(i);
        GameView.instance.speakBackdrop = flag1;
    }

    final boolean startBattle(ResultListener ic)
    {
        int ai[] = colorA;
        Vector vector = list;
        Vector vector1 = list2;
        Vector vector2 = list3;
        MapData.stopSound();
        BattleCanvas battle = new BattleCanvas(GameView.instance.canvas, GameView.instance.graphics, ai);
        battle.play();
        boolean flag = battle.finished;
        boolean flag2 = battle.escapeRequested;
        BattleCanvas.instance = null;
        System.gc();
        if(flag2)
        {
            if(vector2 != null)
            {
                ic.onResult(vector2);
            }
            MapData.playSound(MapData.currentSound, -1);
        }
        if(flag)
        {
            if(vector != null)
                ic.onResult(vector);
            MapData.playSound(MapData.currentSound, -1);
        } else
        {
            if(vector1 == null)
            {
                GameView.instance.gameOver();
                return true;
            }
            ic.onResult(vector1);
        }
        return false;
    }

    final void runMenu()
    {
        Vector vector = list;
        int index = this.index;
        int amount = this.amount;
        String text = this.text;
        String text2 = this.text2;
        String text3 = this.text3;
        String text4 = this.text4;
        String text5 = this.text5;
        String text6 = this.text6;
        MenuScreen menu = new MenuScreen(GameView.instance.canvas, GameView.instance.graphics, vector, index, amount, text, text2, text3, text4, text5, text6);
        MenuScreen menu2 = menu;
        MenuScreen menuscreen1 = menu;
        switch(menu.mode)
        {
        case 1: // '\001'
            menuscreen1.drawShopList(true);
            menu2.canvas.refresh();
            break;

        case 2: // '\002'
            menu2.entries = new Vector();
            Vector vector1 = RPGMIDlet.app.inventory.getEntries();
            int ai[] = null;
            for(int i = 0; i < RPGMIDlet.app.inventory.entryCount(); i++)
            {
                ai = (int[])vector1.elementAt(i);
                ItemEntry de = ItemLookup.lookupItem(ai[0]);
                if(!de.owned && de.purchasable)
                    menu2.entries.addElement(de);
            }

            menuscreen1.drawSaleList(true);
            menu2.canvas.refresh();
            break;
        }
        while(menu2.active)
        {
            switch(menu2.mode)
            {
            case 2: // '\002'
                MenuScreen menuscreen = menu2;
                switch(GameScreen.keyToFlags())
                {
                case 2: // '\002'
                    menuscreen.cursor--;
                    if(menuscreen.cursor < 0)
                        menuscreen.cursor = 0;
                    if(menuscreen.cursor < menuscreen.scrollTop)
                        menuscreen.scrollTop = menuscreen.cursor;
                    menuscreen.quantity = 0;
                    break;

                case 64: // '@'
                    menuscreen.cursor++;
                    if(menuscreen.cursor > menuscreen.entries.size() - 1)
                        menuscreen.cursor = menuscreen.entries.size() - 1;
                    if(menuscreen.cursor > (menuscreen.scrollTop + menuscreen.pageSize) - 1)
                        menuscreen.scrollTop++;
                    menuscreen.quantity = 0;
                    break;

                case 32: // ' '
                    menuscreen.quantity++;
                    if(menuscreen.quantity > 9)
                        menuscreen.quantity = 9;
                    if(menuscreen.limit[0] != 0 && menuscreen.quantity > menuscreen.limit[1])
                        menuscreen.quantity = menuscreen.limit[1];
                    break;

                case 4: // '\004'
                    menuscreen.quantity--;
                    if(menuscreen.quantity < 0)
                        menuscreen.quantity = 0;
                    break;

                case 256: // '\u0100'
                    if(menuscreen.quantity > 0)
                        menuscreen.sellSelected();
                    break;

                case 2048: // '\u0800'
                    menuscreen.active = false;
                    break;
                }
                menu.drawSaleList(true);
                break;

            case 1: // '\001'
                MenuScreen menuscreen2 = menu2;
                switch(GameScreen.keyToFlags())
                {
                case 2: // '\002'
                    menuscreen2.cursor--;
                    if(menuscreen2.cursor < 0)
                        menuscreen2.cursor = 0;
                    if(menuscreen2.cursor < menuscreen2.scrollTop)
                        menuscreen2.scrollTop = menuscreen2.cursor;
                    menuscreen2.quantity = 0;
                    break;

                case 64: // '@'
                    menuscreen2.cursor++;
                    if(menuscreen2.cursor > menuscreen2.entries.size() - 1)
                        menuscreen2.cursor = menuscreen2.entries.size() - 1;
                    if(menuscreen2.cursor > (menuscreen2.scrollTop + menuscreen2.pageSize) - 1)
                        menuscreen2.scrollTop++;
                    menuscreen2.quantity = 0;
                    break;

                case 32: // ' '
                    menuscreen2.quantity++;
                    if(menuscreen2.quantity > 9)
                        menuscreen2.quantity = 9;
                    break;

                case 4: // '\004'
                    menuscreen2.quantity--;
                    if(menuscreen2.quantity < 0)
                        menuscreen2.quantity = 0;
                    break;

                case 256: // '\u0100'
                    if(menuscreen2.quantity > 0)
                        menuscreen2.buySelected();
                    break;

                case 2048: // '\u0800'
                    menuscreen2.active = false;
                    break;
                }
                menuscreen1.drawShopList(true);
                break;
            }
            menu2.canvas.refresh();
            TitleScreen.pause(100);
        }

        System.gc();
        TitleScreen.waitForRelease(GameView.instance.canvas);
    }

    final void showEventSprite()
    {
        int index = this.index;
        int amount = this.amount;
        int delay[] = specInfo.frameDelays;
        boolean flag1 = flag;
        boolean flag2 = this.flag2;
        int i = 0;
        int j = 0;
        for(int k = 0; k < GameView.instance.map.groups.size(); k++)
        {
            ActorSlot actorgroup = (ActorSlot)GameView.instance.map.groups.elementAt(k);
            if(index == -1)
            {
                i = GameView.instance.player.getX() - (specInfo.originCol << 4);
                j = GameView.instance.player.getY() - (specInfo.originRow - 1 << 4);
                break;
            }
            if(actorgroup.id == index)
            {
                i = actorgroup.builder.getX() - (specInfo.originCol << 4);
                j = actorgroup.builder.getY() - (specInfo.originRow - 1 << 4);
                break;
            }
        }

        sprite.setPosition(i + GameView.instance.shakeX + TitleScreen.originX, j + GameView.instance.shakeY + TitleScreen.originY);
        for(int l = 0; l < specInfo.frameCount; l++)
        {
            GameView.instance.paintWorld();
            sprite.paint(GameView.instance.graphics);
            GameView.instance.canvas.refresh();
            sprite.nextFrame();
            TitleScreen.pause(delay[l]);
        }

        if(flag1)
        {
            sprite.setFrame(amount);
            GameView.instance.effectX = i;
            GameView.instance.effectY = j;
            GameView.instance.effectSprite = sprite;
        }
        if(flag2)
        {
            sprite.setFrame(amount);
            GameView.instance.effectX = i;
            GameView.instance.effectY = j;
            GameView.instance.effectLoop = flag2;
            GameView.instance.effectSprite = sprite;
            GameView.instance.effectSteps = delay;
        }
    }

    final void showPicture()
    {
        String s = text;
        String s1;
        if(s != null)
            s1 = s;
        else
            s1 = "";
        MapData.playSound(s1, -1);
    }

    final void changeItemCount()
    {
        MapData.fadeOutSound(flag, index);
    }

    final void playSound()
    {
        if(BattleCanvas.isEffectDisabled())
        {
            return;
        }
        int index = this.index;
        String s = text;
        int loop = index;
        String type = s;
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
        if(type.equals(""))
        {
            return;
        }
        String subtype = null;
        String format = type.substring(type.indexOf(".") + 1, type.length());
        if(format.toLowerCase().equals("mid"))
        {
            subtype = "audio/midi";
        } else
        if(format.toLowerCase().equals("wav"))
        {
            subtype = "audio/x-wav";
        }
        try
        {
            if(GameOptions.soundOn)
            {
                Class cls = "".getClass();
                String name = (new StringBuffer()).append("/voice/sound/").append(type).toString();
                InputStream inputstream = BattleCanvas.getResourceAsStream(cls, name);
                MapData.sfxPlayer = Manager.createPlayer(inputstream, subtype);
                MapData.sfxPlayer.realize();
                MapData.sfxPlayer.setLoopCount(loop);
                MapData.sfxPlayer.prefetch();
                MapData.sfxPlayer.start();
                VolumeControl control = (VolumeControl)MapData.bgmPlayer.getControl("VolumeControl");
                control.setLevel(GameOptions.getVolume());
                // blocks while the effect is still playing (400 = STARTED)
                while(MapData.sfxPlayer.getState() == 400) ;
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

    final void setSpriteFlip(ActorSlot actorgroup)
    {
        int i = index;
        boolean flag1 = flag;
        int j = GameView.instance.map.tiles[actorgroup.id];
        switch(i)
        {
        case 0: // '\0'
            if(flag1)
                j |= 1;
            else
                j &= 0x248;
            break;

        case 1: // '\001'
            if(flag1)
                j |= 8;
            else
                j &= 0x241;
            break;

        case 2: // '\002'
            if(flag1)
                j |= 0x40;
            else
                j &= 0x209;
            break;

        case 3: // '\003'
            if(flag1)
                j |= 0x200;
            else
                j &= 0x49;
            break;
        }
        GameView.instance.map.tiles[actorgroup.id] = j;
    }

    final void setupWeather()
    {
        int i = index;
        int j = amount;
        int k = extra;
        int l = offset;
        int i1 = duration;
        int j1 = 0;
        switch(k)
        {
        case 0: // '\0'
            j1 = l;
            break;

        case 1: // '\001'
            j1 = GameView.instance.gameState.variables[l];
            break;

        case 2: // '\002'
            int k1 = Math.abs(GridSprite.random.nextInt()) % (i1 - l + 1);
            j1 = l + k1;
            break;
        }
        switch(j)
        {
        case 0: // '\0'
            GameView.instance.gameState.variables[i] = j1;
            break;

        case 1: // '\001'
            GameView.instance.gameState.variables[i] += j1;
            break;

        case 2: // '\002'
            GameView.instance.gameState.variables[i] -= j1;
            break;

        case 3: // '\003'
            GameView.instance.gameState.variables[i] *= j1;
            break;

        case 4: // '\004'
            GameView.instance.gameState.variables[i] /= j1;
            break;

        case 5: // '\005'
            GameView.instance.gameState.variables[i] %= j1;
            break;
        }
    }

    final void applyVariable()
    {
        int i = index;
        boolean flag1 = flag;
        GameView.instance.gameState.switches[i] = flag1;
    }

    final void setEventImage()
    {
        int i = index;
        Vector vector = list;
        for(int j = 0; j < GameView.instance.map.groups.size(); j++)
        {
            ActorSlot actorgroup = (ActorSlot)GameView.instance.map.groups.elementAt(j);
            if(i == -1)
            {
                runEventList(GameView.instance.player, vector);
                return;
            }
            if(actorgroup.id != i)
                continue;
            if(actorgroup.builder.skinName != null)
                runEventList(actorgroup.builder, vector);
            return;
        }

    }

    final void changeParty()
    {
        int i = index;
        int j = amount;
        String s = text;
        for(int k = 0; k < GameView.instance.map.groups.size(); k++)
        {
            ActorSlot actorgroup = (ActorSlot)GameView.instance.map.groups.elementAt(k);
            if(i == -1)
            {
                if(s == null)
                {
                    GameView.instance.player.skinName = "";
                    GameView.instance.player.loadSkin(GameView.instance.player.skinName, 3, 4);
                    return;
                }
                GameView.instance.player.skinName = s;
                GameView.instance.player.loadSkin(GameView.instance.player.skinName, 3, 4);
                GameView.instance.player.setFrame(j);
                GameView.instance.player.snapDirection(j);
                return;
            }
            if(actorgroup.id != i)
                continue;
            if(s == null)
            {
                actorgroup.builder.skinName = s;
                actorgroup.builder.loadSkin(actorgroup.builder.skinName, 3, 4);
                return;
            }
            actorgroup.builder.skinName = s;
            actorgroup.builder.loadSkin(actorgroup.builder.skinName, 3, 4);
            actorgroup.builder.setFrame(j);
            actorgroup.builder.snapDirection(j);
            return;
        }

    }

    final void playFadeOutPlaceholder()
    {
        int i = 0;
        boolean flag1 = flag;
        int j = index;
        int k = amount;
        int l = extra;
        switch(k)
        {
        case 0: // '\0'
            i = l;
            break;

        case 1: // '\001'
            i = GameView.instance.gameState.variables[l];
            break;
        }
        if(flag1)
            RPGMIDlet.app.inventory.addItem(j, i);
        else
            RPGMIDlet.app.inventory.removeItem(j, i);
    }

    final void changeParty2()
    {
        int i = 0;
        boolean flag1 = flag;
        int j = index;
        int k = amount;
        switch(j)
        {
        case 0: // '\0'
            i = k;
            break;

        case 1: // '\001'
            i = GameView.instance.gameState.variables[k];
            break;
        }
        if(flag1)
            RPGMIDlet.app.inventory.addMember(i);
        else
            RPGMIDlet.app.inventory.removeMember(i);
    }

    final void showChoiceText()
    {
        String text = this.text;
        int i = index + TitleScreen.originX;
        int j = amount + TitleScreen.originY;
        Image image = null;
        try
        {
            image = Image.createImage((new StringBuffer()).append("/images/showimage/").append(text).toString());
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        GameView.instance.imageSprite = new Sprite(image, image.getWidth(), image.getHeight());
        GameView.instance.imageSprite.setPosition(i, j);
        GameView.instance.imageSprite.defineReferencePixel(image.getWidth() / 2, image.getHeight() / 2);
        GameView.instance.paintWorld();
        GameView.instance.canvas.refresh();
    }

    final void playSpriteAnimation(Sprite sprite)
    {
        int i = index;
        switch(i)
        {
        default:
            break;

        case 0: // '\0'
            for(int j = 0; j < GridSprite.leftFrames.length; j++)
            {
                sprite.setFrame(GridSprite.leftFrames[j]);
                GameView.instance.paintOverlay();
                TitleScreen.pause(50);
            }

            break;

        case 6: // '\006'
            for(int k = 0; k < GridSprite.rightFrames.length; k++)
            {
                sprite.setFrame(GridSprite.rightFrames[k]);
                GameView.instance.paintOverlay();
                TitleScreen.pause(50);
            }

            break;

        case 3: // '\003'
            for(int l = 0; l < GridSprite.downFrames.length; l++)
            {
                sprite.setFrame(GridSprite.downFrames[l]);
                GameView.instance.paintOverlay();
                TitleScreen.pause(50);
            }

            break;

        case 9: // '\t'
            for(int i1 = 0; i1 < GridSprite.upFrames.length; i1++)
            {
                sprite.setFrame(GridSprite.upFrames[i1]);
                GameView.instance.paintOverlay();
                TitleScreen.pause(50);
            }

            break;
        }
    }

    final void runOptionMenu(ResultListener ic)
    {
        Vector vector = list;
        Vector vector1 = list2;
        Vector vector2 = list3;
        String text1 = text;
        String text2 = this.text2;
        String text3 = this.text3;
        int index = this.index;
        int amount = this.amount;
        int cord = 0;
        int cordX = TitleScreen.originX;
        int cordYS = GameView.instance.textBoxY;
        int cordY1 = GameView.instance.line1Y;
        int cordY2 = GameView.instance.line2Y;
        int cordY3 = GameView.instance.line3Y;
        int recLeft = cordX + 4 + GameView.instance.cursor.getWidth();
        GameView.instance.graphics.setColor(0, 0, 0);
        while(true) 
        {
            GameView.instance.paintWorld();
            GameView.instance.graphics.drawImage(GameView.instance.speakFrame, cordX, cordYS, 0);
            int key = GameScreen.keyToFlags();
            GameView.instance.cursor.setVisible(true);
            if(!text1.equals(""))
            {
                if(cord == 0)
                {
                    GameView.instance.cursor.setPosition(cordX, cordY1);
                    GameView.instance.cursor.paint(GameView.instance.graphics);
                }
                GameView.instance.graphics.drawString(text1, recLeft, cordY1, 0);
            }
            if(!text2.equals(""))
            {
                if(cord == 1)
                {
                    GameView.instance.cursor.setPosition(cordX, cordY2);
                    GameView.instance.cursor.paint(GameView.instance.graphics);
                }
                GameView.instance.graphics.drawString(text2, recLeft, cordY2, 0);
            }
            if(!text3.equals(""))
            {
                if(cord == 2)
                {
                    GameView.instance.cursor.setPosition(cordX, cordY3);
                    GameView.instance.cursor.paint(GameView.instance.graphics);
                }
                GameView.instance.graphics.drawString(text3, recLeft, cordY3, 0);
            }
            // index is the number of choices
            switch(key)
            {
            case 2: // '\002'
                cord--;
                if(cord < 0)
                    cord = index - 1;
                break;

            case 64: // '@'
                cord++;
                cord = cord % index;
                break;
            }
            if(key == 256)
                break;
            TitleScreen.pause(100);
            GameView.instance.canvas.refresh();
        }
        TitleScreen.waitForRelease(GameView.instance.canvas);
        // amount is the choice that runs no branch
        if(cord != amount)
            switch(cord)
            {
            case 0: // '\0'
                if(vector != null)
                    ic.onResult(vector);
                break;

            case 1: // '\001'
                if(vector1 != null)
                    ic.onResult(vector1);
                break;

            case 2: // '\002'
                if(vector2 != null)
                    ic.onResult(vector2);
                break;
            }
    }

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
                    TitleScreen.clearScreen(GameView.instance.graphics, 0xffffff);
                    manager.paint(GameView.instance.graphics, TitleScreen.originX, TitleScreen.originY);
                    TitleScreen.maskBorders(GameView.instance.graphics);
                    GameView.instance.canvas.refresh();
                    if(GameScreen.keyToFlags() == 256)
                        break;
                    TitleScreen.pause(50);
                    picture.move(-1, 0);
                    caption.move(1, 0);
                }
            }
            catch(IOException e) { }
            TitleScreen.waitForRelease(GameView.instance.canvas);
            return;

        case 1: // '\001'
            showLogo();
            break;
        }
    }

    final void playEnding()
    {
        if(BattleCanvas.isSceneDisabled())
        {
            return;
        }
        Image image = TitleScreen.loadImage("/images/title/saveupdata.png");
        showTextPage(image, Texts.endingIntro());
        SaveManager saver = new SaveManager(GameView.instance.canvas, GameView.instance.graphics);
        if(saver.hasSaveData(true))
        {
            String lines[] = Texts.saveQuestion();
            TitleScreen.waitForRelease(GameView.instance.canvas);
            int x = 30 + TitleScreen.originX;
            int yesY = 172 + TitleScreen.originY;
            int noY = 189 + TitleScreen.originY;
            int choice = 0;
            GameView.instance.graphics.setColor(255, 255, 255);
            GameView.instance.graphics.drawImage(image, TitleScreen.originX, TitleScreen.originY, 0);
            GameView.instance.graphics.drawImage(GameView.instance.moreArrow, TitleScreen.originX + 162, TitleScreen.originY + 150, 0);
            for(int k = 0; k < lines.length; k++)
                GameView.instance.graphics.drawString(lines[k], 4 + TitleScreen.originX, TitleScreen.originY + 30 + TitleScreen.lineHeight * k, 0);

            GameView.instance.canvas.refresh();
            while(GameScreen.keyToFlags() == 0) ;
            TitleScreen.waitForRelease(GameView.instance.canvas);
            String yes = Texts.yesText();
            String no = Texts.noText();
choose:
            while(true)
            {
                GameView.instance.graphics.setColor(255, 255, 255);
                GameView.instance.graphics.drawImage(image, TitleScreen.originX, TitleScreen.originY, 0);
                GameView.instance.graphics.drawImage(GameView.instance.speakFrame, TitleScreen.originX, TitleScreen.originY + 158, 0);
                for(int k = 0; k < lines.length; k++)
                    GameView.instance.graphics.drawString(lines[k], 4 + TitleScreen.originX, TitleScreen.originY + 30 + TitleScreen.lineHeight * k, 0);

                GameView.instance.graphics.setColor(58, 60, 39);
                GameView.instance.graphics.drawString(yes, x, yesY, 0);
                GameView.instance.graphics.drawString(no, x, noY, 0);
                GameView.instance.graphics.setColor(255, 255, 0);
                if(choice != 0)
                {
                    GameView.instance.cursor.setPosition(8 + TitleScreen.originX, yesY);
                    GameView.instance.cursor.paint(GameView.instance.graphics);
                } else
                {
                    GameView.instance.cursor.setPosition(8 + TitleScreen.originX, noY);
                    GameView.instance.cursor.paint(GameView.instance.graphics);
                }
                GameView.instance.canvas.refresh();
                switch(GameScreen.keyToFlags())
                {
                case 2: // '\002'
                    choice = 1;
                    break;

                case 64: // '@'
                    choice = 0;
                    break;

                case 256: // '\u0100'
                    TitleScreen.waitForRelease(GameView.instance.canvas);
                    if(choice != 0)
                    {
                        saver.saveGame(false, true);
                        showTextPage(image, Texts.savedText());
                        showTextPage(image, Texts.closingText());
                        break choose;
                    }
                    showTextPage(image, Texts.notSavedText());
                    showTextPage(image, Texts.closingText());
                    break choose;
                }
                TitleScreen.pause(200);
            }
        } else
        {
            saver.saveGame(false, true);
            showTextPage(image, Texts.savedText());
            showTextPage(image, Texts.closingText());
        }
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
            GameView.instance.graphics.fillRect(TitleScreen.originX, TitleScreen.originY, 176, 220);
            GameView.instance.graphics.setColor(0xffffff);
            GameView.instance.graphics.drawImage(bgImage, TitleScreen.originX + 20, TitleScreen.originY + 10, 0);
            GameView.instance.graphics.drawImage(stateImage, TitleScreen.originX, TitleScreen.originY + selected * 14 + 10, 0);
            GameView.instance.graphics.drawImage(backImage, (TitleScreen.originX + 176) - backImage.getWidth() - 2, (TitleScreen.originY + 220) - backImage.getHeight() - 2, 0);
            handleMoreGamesInput();
            GameView.instance.canvas.refresh();
            TitleScreen.pause(100);
        }
        if(launched)
            RPGMIDlet.app.quit();
        String credits[] = Texts.creditsText();
        TitleScreen.waitForRelease(GameView.instance.canvas);
        int charWidth = TitleScreen.charWidth;
        int lineHeight = TitleScreen.lineHeight;
        int length = credits.length;
        int top = -lineHeight * length;
        int y = 220;
        while(y > top)
        {
            TitleScreen.clearScreen(GameView.instance.graphics, 0);
            GameView.instance.graphics.setColor(255, 255, 255);
            for(int k = 0; k < length; k++)
                GameView.instance.graphics.drawString(credits[k], TitleScreen.originX + charWidth, TitleScreen.originY + lineHeight * k + y, 0);

            GameView.instance.graphics.setColor(0, 0, 0);
            GameView.instance.graphics.fillRect(TitleScreen.originX, TitleScreen.originY, 176, lineHeight);
            GameView.instance.graphics.fillRect(TitleScreen.originX, (TitleScreen.originY + 220) - lineHeight, 176, lineHeight);
            TitleScreen.maskBorders(GameView.instance.graphics);
            y--;
            GameView.instance.canvas.refresh();
            if(GameScreen.keyToFlags() != 0)
                break;
            TitleScreen.pause(20);
        }
        MapData.fadeOutSound(false, 0);
        TitleScreen.pause(2000);
    }

    private void handleMoreGamesInput()
    {
        int key;
        if((key = GameScreen.keyToFlags()) == 2)
        {
            if(selected > 0)
                selected--;
            else
                selected = 0;
        }
        if(key == 64)
        {
            if(selected < 10)
                selected++;
            else
                selected = 10;
        }
        if(key == 2048)
            running = false;
        if(key == 256)
        {
            // opens the download page of the selected entry
            try
            {
                switch(selected)
                {
                case 0: // '\0'
                    RPGMIDlet.app.platformRequest("http://wap.publisher.example/g/1008664");
                    break;

                case 1: // '\001'
                    RPGMIDlet.app.platformRequest("http://wap.publisher.example/g/1008665");
                    break;

                case 2: // '\002'
                    RPGMIDlet.app.platformRequest("http://wap.publisher.example/g/1008627");
                    break;

                case 3: // '\003'
                    RPGMIDlet.app.platformRequest("http://wap.publisher.example/g/1008628");
                    break;

                case 4: // '\004'
                    RPGMIDlet.app.platformRequest("http://wap.publisher.example/g/1008634");
                    break;

                case 5: // '\005'
                    RPGMIDlet.app.platformRequest("http://wap.publisher.example/g/1008635");
                    break;

                case 6: // '\006'
                    RPGMIDlet.app.platformRequest("http://wap.publisher.example/g/1008636");
                    break;

                case 7: // '\007'
                    RPGMIDlet.app.platformRequest("http://wap.publisher.example/g/1008663");
                    break;

                case 8: // '\b'
                    RPGMIDlet.app.platformRequest("http://wap.publisher.example/g/1008695");
                    break;

                case 9: // '\t'
                    RPGMIDlet.app.platformRequest("http://wap.publisher.example/g/1008700");
                    break;

                case 10: // '\n'
                    RPGMIDlet.app.platformRequest("http://wap.publisher.example/g/1008701");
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

    final void showCenteredNotice()
    {
        TitleScreen.clearScreen(GameView.instance.graphics, 0);
        String notice = Texts.noticeText();
        int x = (AnimationTable.screenWidth - notice.length() * TitleScreen.charWidth) / 2;
        int y = AnimationTable.screenHeight / 2;
        TitleScreen.waitForRelease(GameView.instance.canvas);
        while(GameScreen.keyToFlags() == 0)
        {
            GameView.instance.graphics.setColor(255, 255, 255);
            GameView.instance.graphics.drawString(notice, x, y, 0);
            GameView.instance.canvas.refresh();
            TitleScreen.pause(500);
        }
        GameView.instance.exitToTitle(true);
    }

    final void setAutoText()
    {
        boolean flag1 = flag;
        GameView.instance.autoText = flag1;
    }

    final void fadeOutIn()
    {
        fadeOut(5);
        fadeIn(5);
    }

    final void sleepFrames()
    {
        TitleScreen.pause(index);
    }

    public static void scrollImageUp(String s)
    {
        TitleScreen.waitForRelease(GameView.instance.canvas);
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
            TitleScreen.clearScreen(GameView.instance.graphics, 0);
            GameView.instance.graphics.drawImage(image, TitleScreen.originX, TitleScreen.originY + y, 0);
            GameView.instance.graphics.setColor(0, 0, 0);
            GameView.instance.graphics.fillRect(TitleScreen.originX, TitleScreen.originY, 176, 15);
            GameView.instance.graphics.fillRect(TitleScreen.originX, (TitleScreen.originY + 220) - 15, 176, 15);
            TitleScreen.maskBorders(GameView.instance.graphics);
            y--;
            GameView.instance.canvas.refresh();
            if(GameScreen.keyToFlags() != 0)
                break;
            TitleScreen.pause(33);
        }
        TitleScreen.pause(2000);
    }

    private void runEventList(GridSprite actor, Vector vector)
    {
        boolean flag2 = this.flag2;
        actor.stage.blockGrid[actor.tileY][actor.tileX] = 0;
        for(int k = 0; k < vector.size(); k++)
        {
            MoveStep step = (MoveStep)vector.elementAt(k);
            switch(step.code)
            {
            case 0: // '\0'
                if(actor.tryMoveUp(flag2))
                    walkUp(actor);
                break;

            case 1: // '\001'
                if(actor.tryMoveDown(flag2))
                    walkDown(actor);
                break;

            case 2: // '\002'
                if(actor.tryMoveLeft(flag2))
                    walkLeft(actor);
                break;

            case 3: // '\003'
                if(actor.tryMoveRight(flag2))
                    walkRight(actor);
                break;

            case 4: // '\004'
                moveOpposite(actor, GridSprite.random.nextInt() % 10);
                break;

            case 5: // '\005'
                // step towards the player
                if(actor instanceof NpcSprite)
                {
                    if(GameView.instance.player.tileY < actor.tileY)
                    {
                        if(actor.tryMoveUp(flag2))
                            walkUp(actor);
                        break;
                    }
                    if(GameView.instance.player.tileY > actor.tileY)
                    {
                        if(actor.tryMoveDown(flag2))
                            walkDown(actor);
                        break;
                    }
                    if(GameView.instance.player.tileX < actor.tileX)
                    {
                        if(actor.tryMoveLeft(flag2))
                            walkLeft(actor);
                        break;
                    }
                    if(GameView.instance.player.tileX > actor.tileX && actor.tryMoveRight(flag2))
                        walkRight(actor);
                }
                break;

            case 6: // '\006'
                // step away from the player
                if(actor instanceof NpcSprite)
                {
                    if(GameView.instance.player.tileY >= actor.tileY)
                    {
                        if(actor.tryMoveUp(flag2))
                            walkUp(actor);
                        break;
                    }
                    if(GameView.instance.player.tileY <= actor.tileY)
                    {
                        if(actor.tryMoveDown(flag2))
                            walkDown(actor);
                        break;
                    }
                    if(GameView.instance.player.tileX >= actor.tileX)
                    {
                        if(actor.tryMoveLeft(flag2))
                            walkLeft(actor);
                        break;
                    }
                    if(GameView.instance.player.tileX <= actor.tileX && actor.tryMoveRight(flag2))
                        walkRight(actor);
                }
                break;

            case 7: // '\007'
                moveOpposite(actor, actor.facing);
                break;

            case 8: // '\b'
                {
                    int facing = actor.facing;
                    actor.directionLocked = true;
                    switch(facing)
                    {
                    case 0: // '\0'
                        if(actor.tryMoveUp(flag2))
                            walkUp(actor);
                        break;

                    case 3: // '\003'
                        if(actor.tryMoveDown(flag2))
                            walkDown(actor);
                        break;

                    case 6: // '\006'
                        if(actor.tryMoveRight(flag2))
                            walkRight(actor);
                        break;

                    case 9: // '\t'
                        if(actor.tryMoveLeft(flag2))
                            walkLeft(actor);
                        break;
                    }
                    actor.directionLocked = false;
                    break;
                }

            case 9: // '\t'
                actor.jumpTo(step.targetX, step.targetY);
                break;

            case 10: // '\n'
                try
                {
                    Thread.sleep(step.param);
                }
                catch(Exception e) { }
                break;

            case 11: // '\013'
                actor.faceUp();
                break;

            case 12: // '\f'
                actor.faceDown();
                break;

            case 13: // '\r'
                actor.faceLeft();
                break;

            case 14: // '\016'
                actor.faceRight();
                break;

            case 15: // '\017'
                actor.setStepSize(step.param);
                break;

            case 16: // '\020'
                actor.setStepDelay(step.param);
                break;

            case 17: // '\021'
                actor.loadSkin(null, actor.frameColumns, actor.frameRows);
                break;
            }
            actor.updateAnimation();
            GameView.instance.paintOverlay();
        }

        actor.settleAt(actor.tileX, actor.tileY);
    }

    private static void walkUp(GridSprite actor)
    {
        while(actor.movingUp)
        {
            actor.stepUp();
            GameView.instance.paintOverlay();
        }
    }

    private static void walkDown(GridSprite actor)
    {
        while(actor.movingDown)
        {
            actor.stepDown();
            GameView.instance.paintOverlay();
        }
    }

    private static void walkLeft(GridSprite actor)
    {
        while(actor.movingLeft)
        {
            actor.stepLeft();
            GameView.instance.paintOverlay();
        }
    }

    private static void walkRight(GridSprite actor)
    {
        while(actor.movingRight)
        {
            actor.stepRight();
            GameView.instance.paintOverlay();
        }
    }

    // moves one step against the given facing without turning round
    private void moveOpposite(GridSprite actor, int facing)
    {
        boolean flag2 = this.flag2;
        actor.directionLocked = true;
        switch(facing)
        {
        case 0: // '\0'
            if(actor.tryMoveDown(flag2))
                walkDown(actor);
            break;

        case 3: // '\003'
            if(actor.tryMoveUp(flag2))
                walkUp(actor);
            break;

        case 6: // '\006'
            if(actor.tryMoveLeft(flag2))
                walkLeft(actor);
            break;

        case 9: // '\t'
            if(actor.tryMoveRight(flag2))
                walkRight(actor);
            break;
        }
        actor.directionLocked = false;
    }

    public static void fadeIn(int i)
    {
        fillPixels(GameView.instance.overlayPixels, GameView.instance.fadeColor);
        for(int k = 0; k < 5; k++)
        {
            GameView.instance.paintWorld();
            for(int l = k; l < 5; l++)
                drawOverlay(TitleScreen.originX, TitleScreen.originY, GameView.instance.graphics, GameView.instance.overlayPixels);

            GameView.instance.canvas.refresh();
            TitleScreen.pause(33);
        }

        GameView.instance.paintWorld();
        GameView.instance.canvas.refresh();
    }

    public static void fadeInColor(int i, int color)
    {
        fillPixels(GameView.instance.overlayPixels, color);
        for(int k = 0; k < 10; k++)
        {
            GameView.instance.paintWorld();
            for(int l = k; l < 10; l++)
                drawOverlay(TitleScreen.originX, TitleScreen.originY, GameView.instance.graphics, GameView.instance.overlayPixels);

            GameView.instance.canvas.refresh();
            TitleScreen.pause(33);
        }

        GameView.instance.paintWorld();
        GameView.instance.canvas.refresh();
    }

    public static void fadeOut(int i)
    {
        fillPixels(GameView.instance.overlayPixels, GameView.instance.fadeColor);
        for(int k = 0; k < 5; k++)
        {
            for(int l = 0; l < k; l++)
                drawOverlay(TitleScreen.originX, TitleScreen.originY, GameView.instance.graphics, GameView.instance.overlayPixels);

            GameView.instance.canvas.refresh();
            TitleScreen.pause(33);
        }

        TitleScreen.clearScreen(GameView.instance.graphics, 0);
        GameView.instance.canvas.refresh();
    }

    private void showLogo()
    {
        int top = TitleScreen.originY;
        try
        {
            Image image = Image.createImage("/images/title/cloud.png");
            Sprite cloud = new Sprite(image);
            cloud.setPosition(TitleScreen.originX, top + 42);
            Sprite cloud2 = new Sprite(image);
            cloud2.setPosition(cloud.getX() + cloud.getWidth(), top + 42);
            Image frame = Image.createImage("/images/title/frame.png");
            Image logo = Image.createImage("/images/title/logo.png");
            fillPixels(GameView.instance.overlayPixels, 0x15000000);
            TitleScreen.waitForRelease(GameView.instance.canvas);
            for(int k = 0; k < 5; k++)
            {
                TitleScreen.clearScreen(GameView.instance.graphics, 0xffffff);
                drawTitleFrame(cloud, cloud2, frame, logo, top + 42);
                for(int l = k; l < 5; l++)
                    drawOverlay(TitleScreen.originX, TitleScreen.originY, GameView.instance.graphics, GameView.instance.overlayPixels);

                GameView.instance.canvas.refresh();
                TitleScreen.pause(100);
            }

            TitleScreen.clearScreen(GameView.instance.graphics, 0xffffff);
            drawTitleFrame(cloud, cloud2, frame, logo, top + 42);
            GameView.instance.canvas.refresh();
            TitleScreen.waitForKey(GameView.instance.canvas, 256);
            fillPixels(GameView.instance.overlayPixels, 0x55000000);
            for(int k = 0; k < 5; k++)
            {
                for(int l = 0; l < k; l++)
                    drawOverlay(TitleScreen.originX, TitleScreen.originY, GameView.instance.graphics, GameView.instance.overlayPixels);

                GameView.instance.canvas.refresh();
                TitleScreen.pause(33);
            }

        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        System.gc();
        TitleScreen.waitForRelease(GameView.instance.canvas);
    }

    // the two clouds scroll right and wrap round behind each other
    private static void drawTitleFrame(Sprite cloud, Sprite cloud2, Image frame, Image logo, int y)
    {
        if(cloud.getX() > 176 + TitleScreen.originX)
            cloud.setPosition(cloud2.getX() - cloud.getWidth(), y);
        if(cloud2.getX() > 176 + TitleScreen.originX)
            cloud2.setPosition(cloud.getX() - cloud2.getWidth(), y);
        cloud.move(1, 0);
        cloud2.move(1, 0);
        cloud.paint(GameView.instance.graphics);
        cloud2.paint(GameView.instance.graphics);
        GameView.instance.graphics.drawImage(frame, TitleScreen.originX, TitleScreen.originY, 0);
        GameView.instance.graphics.drawImage(logo, TitleScreen.originX + 3, y + 18, 0);
        TitleScreen.maskBorders(GameView.instance.graphics);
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

    public static void drawOverlay(int x, int y, Graphics graphics, int pixels[])
    {
        graphics.drawRGB(pixels, 0, 1, x, y, 176, 220, true);
    }

    // draws the characters from..to of a message; returns true once the box is full
    private boolean drawMessage(String s, Graphics graphics, Image face, int left, int from, int to, int perLine)
    {
        int line = 0;
        int col = 0;
        int y1 = GameView.instance.line1Y;
        int y2 = GameView.instance.line2Y;
        int y3 = GameView.instance.line3Y;
        int max1 = perLine;
        int max2 = perLine;
        int max3 = perLine - 1;
        if(TitleScreen.lineCount == 2)
        {
            max1 = perLine;
            max2 = perLine - 1;
        }
        int charWidth = TitleScreen.charWidth;
        boolean full = false;
        GameView.instance.paintWorld();
        int boxX = TitleScreen.originX;
        int boxY = GameView.instance.textBoxY;
        if(GameView.instance.speakBackdrop)
            GameView.instance.graphics.drawImage(GameView.instance.speakFrame, boxX, boxY, 0);
        if(face != null)
            GameView.instance.graphics.drawImage(face, TitleScreen.originX + 4, GameView.instance.textBoxY + 3, 0);
        for(int k = from; k < to; k++)
        {
            // '/' starts a control code: a colour letter or 'e' for a line break
            if(s.charAt(k) == '/')
            {
                k++;
                if(s.charAt(k) == 'r')
                {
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
                    line++;
                    col = 0;
                }
            } else
            if(line < TitleScreen.lineCount)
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
                if(line >= TitleScreen.lineCount)
                    full = true;
            }
        }

        return full;
    }

    private static void showTextPage(Image image, String lines[])
    {
        TitleScreen.waitForRelease(GameView.instance.canvas);
        GameView.instance.graphics.drawImage(image, TitleScreen.originX, TitleScreen.originY, 0);
        GameView.instance.graphics.setColor(255, 255, 255);
        for(int k = 0; k < lines.length; k++)
            GameView.instance.graphics.drawString(lines[k], TitleScreen.originX + 4, TitleScreen.originY + 30 + TitleScreen.lineHeight * k, 0);

        GameView.instance.graphics.drawImage(GameView.instance.moreArrow, TitleScreen.originX + 162, TitleScreen.originY + 150, 0);
        GameView.instance.canvas.refresh();
        while(GameScreen.keyToFlags() == 0) ;
        TitleScreen.waitForRelease(GameView.instance.canvas);
    }

    // sleeps for the rest of a 33 ms frame
    private static void waitFrame(long start)
    {
        long elapsed = System.currentTimeMillis() - start;
        if(elapsed < 33L)
            TitleScreen.pause((int)(33L - elapsed));
    }

    int commandType;
    private int index;
    private int amount;
    private int extra;
    private int offset;
    private int duration;
    private int speed;
    private boolean flag;
    private boolean flag2;
    private String text;
    private String text2;
    private String text3;
    private String text4;
    private String text5;
    private String text6;
    private int colorA[];
    private Vector list;
    private Vector list2;
    private Vector list3;
    private Sprite sprite;
    private AnimationSpec specInfo;
    private ItemData itemData;
    private static StringBuffer strb = new StringBuffer();
    private boolean running;
    private int selected;
    private boolean launched;

}
