/*
 * Runs the game's title session: it loads images, sprites and the stored sound settings, plays a
 * logo intro, then loops over a six-entry menu drawn over drifting gold particles. Menu entries
 * can start a game, continue from saved records, open a link list, open dialogs or the options
 * screen, or exit. Continuing reads the profile, flag, variable and per-map records into a fresh
 * AnimationTable and hands them to a GameView. When GameView.mainLoop returns, the screen rebuilds
 * itself with initialize(), replays the splash and resumes the menu loop. All drawing targets one
 * shared buffer Graphics inside a 176x220 logical area shifted by the static offsetX and offsetY.
 */
package game;

import current.PartyState;
import current.Inventory;
import current.RPGMIDlet;
import battle.BattleCanvas;
import dialog.Dialogs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Canvas whose run() drives the whole title flow and blocks inside nested loops for each
 * sub-screen. Its static helpers for pausing, waiting on keys, loading images and drawing the
 * frame do not depend on an instance.
 */
public final class TitleScreen extends GameScreen implements Runnable {
    /**
     * Menu entry under the cursor, kept in 0..5 by wrap-around in run() and used as the text
     * sprite frame.
     */
    private int selectedIndex = 0;
    private Sprite titleSprite;
    private Sprite selectSprite;
    private Sprite textSprite;
    private Sprite stateSprite;
    private Sprite pushKeySprite;
    private Sprite goldSprite;
    /**
     * Flipped on every updateMenuCursor call so the cursor sits one pixel right or left of its
     * base spot on alternate calls.
     */
    private boolean blinkPhase;
    /**
     * Condition of the menu loop in run(); the loop repeats while this is true.
     */
    private boolean running = true;
    /**
     * Set to 15 in initialize(); it sizes all six particle arrays, which are indexed in parallel.
     */
    private int particleCount;
    private LayerManager layers;
    /**
     * Loaded only when the screen is larger than 176x220 in both dimensions; while null, drawFrame
     * draws nothing.
     */
    static Image frameImage;
    /**
     * Centers the 176x220 logical area. On a 240x320 screen, offsetX = (240-176)/2 = 32 and
     * offsetY = (320-220)/2 = 50.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * Shared buffer graphics; each frame drawn into it is followed by a refresh() call in this
     * class.
     */
    private Graphics graphics = GameScreen.getBufferGraphics();
    private int[] particleFrames;
    /**
     * Vertical speeds are floats while positions are ints. The compound += in run() casts the sum
     * back to int, so fractional parts are dropped on every step.
     */
    private float[] particleSpeedY;
    private int[] particleSpeedX;
    private int[] particleX;
    private int[] particleY;
    private int[] particleTransforms;
    static int charWidth;
    static int lineHeight;
    /**
     * 1760/4 = 440 ints, cleared by playSplash and passed to GameView and to the overlay routine.
     */
    private int[] pixelBuffer;
    /**
     * Replaced by resetGameState() before every load. The loaders and loadGame() write into
     * whichever instance is current.
     */
    private AnimationTable gameData;
    private SaveManager saveStore;
    /**
     * Answer highlighted in the continue prompt: LEFT sets yes, RIGHT sets no. It starts false, so
     * no is highlighted first.
     */
    private boolean confirmYes;
    private boolean creditsActive;
    /**
     * Row of the link list cursor, clamped to 0..10 by handleLinkInput.
     */
    private int creditsIndex = 0;
    /**
     * The continue prompt loop in run() repeats while this is true.
     */
    public static boolean confirmActive;
    static int textBoxLines;
    private Image backgroundImage = null;
    private Image stateImage = null;
    private Image footerImage = null;
    /**
     * Name of the record store holding the sound settings.
     */
    private static String settingsStoreName = "soundrms";
    /**
     * Default settings record: byte 0 is the sound flag (1 means on) and byte 1 is the volume.
     * initialize() replaces it with the stored copy, and saveSettings() writes into it.
     */
    private static byte[] settingsRecord = new byte[] { 1, 30 };

    /**
     * Switches to full screen and makes this canvas current before initialize() sizes and
     * positions everything.
     */
    public TitleScreen() {
        super();
        this.setFullScreenMode(true);
        Display.getDisplay(RPGMIDlet.instance).setCurrent(this);
        this.initialize();
    }

    /**
     * Builds every resource the menu needs. It runs once from the constructor and again after each
     * game session to rebuild what releaseResources() cleared.
     */
    private void initialize() {
        try {
            this.footerImage = Image.createImage("/images/service/back.png");
            this.stateImage = Image.createImage("/images/title/state.png");
            this.backgroundImage = Image.createImage("/images/title/downloadbg.png");
        } catch (final IOException ex) {}
        textBoxLines = 3;
        this.graphics.setClip(0, 0, AnimationTable.screenWidth, AnimationTable.screenHeight);
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.graphics.setFont(font);
        // Fixed line spacing used by showMessage, independent of the font's real height.
        TitleScreen.lineHeight = 17;
        // Width of one full-width glyph; it is used to roughly center text by multiplying it by
        // the string length.
        TitleScreen.charWidth = font.charWidth(GameStrings.fullWidthZero);
        try {
            // Offsets change only when both dimensions exceed 176x220. Otherwise they keep their
            // previous values, which start at 0.
            if (176 < AnimationTable.screenWidth && 220 < AnimationTable.screenHeight) {
                TitleScreen.frameImage = Image.createImage("/images/title/frame320.png");
                TitleScreen.offsetX = (AnimationTable.screenWidth - 176) / 2;
                TitleScreen.offsetY = (AnimationTable.screenHeight - 220) / 2;
            }
        } catch (final IOException ex2) {
            ex2.printStackTrace();
        }
        this.pixelBuffer = new int[1760 / 4];
        this.particleCount = 15;
        this.saveStore = new SaveManager(this, this.graphics);
        this.titleSprite = createSprite("/images/title/title.png", 1, 1);
        this.selectSprite = createSprite("/images/title/select.png", 1, 1);
        this.selectSprite.setPosition(109, 147);
        // Six rows give six frames, one per menu entry, selected by selectedIndex.
        this.textSprite = createSprite("/images/title/text.png", 1, 6);
        this.stateSprite = createSprite("/images/title/state.png", 1, 1);
        this.pushKeySprite = createSprite("/images/title/pushanykey.png", 1, 1);
        this.pushKeySprite.setPosition(109, 110);
        this.pushKeySprite.setVisible(false);
        // Five columns give frames 0..4, matching the particleFrames range set below.
        this.goldSprite = createSprite("/images/title/gold.png", 5, 1);
        this.particleSpeedY = new float[this.particleCount];
        this.particleSpeedX = new int[this.particleCount];
        this.particleX = new int[this.particleCount];
        this.particleY = new int[this.particleCount];
        this.particleFrames = new int[this.particleCount];
        this.particleTransforms = new int[this.particleCount];
        for (int i = 0; i < this.particleCount; ++i) {
            // Math.abs of nextInt()%3 is in 0..2, so the starting horizontal speed is 1..3.
            this.particleSpeedX[i] = Math.abs(GridSprite.random.nextInt() % 3) + 1;
            this.particleSpeedY[i] = Math.abs(GridSprite.random.nextInt() % 3) + 1;
            // There is no abs here, so x may be anywhere in -175..175, and particles starting left
            // of the area drift into view.
            this.particleX[i] = GridSprite.random.nextInt() % 176;
            // Start rows stay in 0..219 because of the abs.
            this.particleY[i] = Math.abs(GridSprite.random.nextInt() % 220);
            this.particleFrames[i] = Math.abs(GridSprite.random.nextInt() % 5);
            // Values 0..7 match the eight Sprite transform constants of MIDP, so any of them is
            // valid for setTransform.
            this.particleTransforms[i] = Math.abs(GridSprite.random.nextInt() % 8);
        }
        // LayerManager treats index 0 as topmost, so pushKeySprite is drawn above the cursor, text
        // and select image, and titleSprite lies at the bottom.
        this.layers = new LayerManager();
        // The view window covers only the logical 176x220 area; run() paints it at offsetX and
        // offsetY.
        this.layers.setViewWindow(0, 0, 176, 220);
        this.layers.append(this.pushKeySprite);
        this.layers.append(this.stateSprite);
        this.layers.append(this.textSprite);
        this.layers.append(this.selectSprite);
        this.layers.append(this.titleSprite);
        ShopScreen.loadFlags();
        RecordStore settingsStore = null;
        try {
            // Passing true creates the store on first launch.
            settingsStore = RecordStore.openRecordStore(TitleScreen.settingsStoreName, true);
            // An empty store gets the default record. In a fresh record store the first added
            // record has ID 1, which getRecord(1) relies on.
            if (settingsStore.getNumRecords() == 0) {
                settingsStore.addRecord(TitleScreen.settingsRecord, 0, TitleScreen.settingsRecord.length);
            }
            // The stored bytes replace the static defaults, so saveSettings later edits this
            // array.
            TitleScreen.settingsRecord = settingsStore.getRecord(1);
            if (TitleScreen.settingsRecord[0] == 1) {
                OptionsScreen.soundOn = true;
            }
            else {
                OptionsScreen.soundOn = false;
            }
            OptionsScreen.volume = TitleScreen.settingsRecord[1];
        }
        catch (final Exception ex3) {
            ex3.printStackTrace();
        }
        // Runs after the try block whether or not opening or reading succeeded.
        SaveManager.closeStore(settingsStore);
    }

    /**
     * Plays the logo intro, then runs the menu loop; the whole method is skipped when
     * BattleCanvas.checkHash17() returns true.
     */
    public final void run() {
        if (BattleCanvas.checkHash17()) {
            return;
        }
        // The strip has 19 frames in one row, and the 19-step loop below advances one frame per
        // step.
        final Sprite sprite = createSprite("/images/title/e7play.png", 19, 1);
        Image image = null;
        try {
            image = Image.createImage("/images/title/logo2.png");
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        sprite.setPosition(30 + TitleScreen.offsetX, 87 + TitleScreen.offsetY);
        // Holds the logo for 15 x 100 ms. Its anchor ((offsetX<<1)+176)/2 equals offsetX+88, the
        // center of the logical area.
        for (int i = 0; i < 15; ++i) {
            this.graphics.drawImage(image, ((TitleScreen.offsetX << 1) + 176) / 2, ((TitleScreen.offsetY << 1) + 220) / 2, Graphics.VCENTER | Graphics.HCENTER);
            this.refresh();
            pause(100);
        }
        MapData.playSound("logo.mid", 1);
        // Each step clears a 240x320 white rectangle and paints the current frame before moving to
        // the next one.
        for (int j = 0; j < 19; ++j) {
            this.graphics.setColor(16777215);
            this.graphics.fillRect(0, 0, 240, 320);
            sprite.paint(this.graphics);
            this.refresh();
            sprite.nextFrame();
            pause(100);
        }
        // After a one-second hold, the logo sound is faded out and the title track is started with
        // -1 where the logo sound used 1.
        pause(1000);
        MapData.fadeOutSound(false, 0);
        MapData.playSound("2205001.mid", -1);
        // Keys still held from the intro are drained so they cannot trigger a menu entry.
        waitForRelease(this);
        this.pushKeySprite.setVisible(false);
        this.selectSprite.setVisible(true);
        this.textSprite.setVisible(true);
        this.stateSprite.setVisible(true);
        // Places the cursor and text on entry 0 before the first frame.
        this.updateMenuCursor();
        while (this.running) {
            // Each pass clears, paints the layers, moves and paints particles, draws the frame,
            // refreshes, and then handles one key reading.
            this.graphics.setColor(255, 255, 255);
            this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            this.layers.paint(this.graphics, TitleScreen.offsetX, TitleScreen.offsetY);
            // drifting gold particles; respawn once they leave the right edge
            for (int i = 0; i < this.particleCount; ++i) {
                // The float speed is truncated when the sum is cast back to int.
                this.particleY[i] += this.particleSpeedY[i];
                this.particleX[i] += this.particleSpeedX[i];
                // Only the right edge triggers a respawn. Horizontal speed is at least 1 and only
                // ever grows, so every particle eventually passes x 176 and respawns. The
                // respawned y has no abs and may be -219..219.
                if (this.particleX[i] > 176) {
                    this.particleX[i] = GridSprite.random.nextInt() % 176;
                    this.particleY[i] = GridSprite.random.nextInt() % 220;
                    this.particleSpeedX[i] = Math.abs(GridSprite.random.nextInt() % 3) + 1;
                    this.particleSpeedY[i] = Math.abs(GridSprite.random.nextInt() % 3) + 1;
                    this.particleFrames[i] = Math.abs(GridSprite.random.nextInt() % 5);
                }
                // Each tick has an 8 in 200 chance (4%) to change the particle's transform. Cases
                // 1, 2 and 3 also add 1, 2 or 3 to both speeds. These speed-ups accumulate until
                // the next respawn resets them to 1..3.
                switch (Math.abs(GridSprite.random.nextInt() % 200)) {
                    case 0: {
                        this.particleTransforms[i] = 0;
                        break;
                    }
                    case 1: {
                        this.particleTransforms[i] = 1;
                        ++this.particleSpeedX[i];
                        ++this.particleSpeedY[i];
                        break;
                    }
                    case 2: {
                        this.particleTransforms[i] = 2;
                        this.particleSpeedX[i] += 2;
                        this.particleSpeedY[i] += 2.0f;
                        break;
                    }
                    case 3: {
                        this.particleTransforms[i] = 3;
                        this.particleSpeedX[i] += 3;
                        this.particleSpeedY[i] += 3.0f;
                        break;
                    }
                    case 4: {
                        this.particleTransforms[i] = 4;
                        break;
                    }
                    case 5: {
                        this.particleTransforms[i] = 5;
                        break;
                    }
                    case 6: {
                        this.particleTransforms[i] = 6;
                        break;
                    }
                    case 7: {
                        this.particleTransforms[i] = 7;
                        break;
                    }
                }
                // One gold sprite is reused for every particle, so transform, position and frame
                // must all be set before each paint.
                this.goldSprite.setTransform(this.particleTransforms[i]);
                this.goldSprite.setPosition(this.particleX[i] + TitleScreen.offsetX, this.particleY[i] + TitleScreen.offsetY);
                this.goldSprite.setFrame(this.particleFrames[i]);
                this.goldSprite.paint(this.graphics);
            }
            // The frame is drawn after the particles so it covers anything they paint outside the
            // logical area.
            drawFrame(this.graphics);
            this.refresh();
            int key;
            // Up and down wrap around: up from 0 goes to 5 and down from 5 goes to 0, and the
            // cursor is moved after each change.
            if ((key = keyToFlags()) == UP_PRESSED) {
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 5;
                }
                this.updateMenuCursor();
            }
            if (key == DOWN_PRESSED) {
                ++this.selectedIndex;
                if (this.selectedIndex > 5) {
                    this.selectedIndex = 0;
                }
                this.updateMenuCursor();
            }
            // Fire runs the selected entry in place and blocks until that sub-screen ends.
            // updateMenuCursor then restores the text sprite that some entries hide.
            if (key == FIRE_PRESSED) {
                switch (this.selectedIndex) {
                    // Unless ShopScreen.flags[2] is 1, the entry proceeds only when
                    // ShopScreen.tryBuy succeeds, and the flags are then saved; otherwise it
                    // returns to the menu.
                    case 0: {
                        if (ShopScreen.flags[2] != 1) {
                            if (!ShopScreen.tryBuy(this, "", ShopScreen.payCodeFive, 400)) {
                                break;
                            }
                            ShopScreen.saveFlags();
                        }
                        // Opens the continue prompt; the menu sprites are hidden so only the
                        // prompt shows.
                        confirmActive = true;
                        waitForRelease(this);
                        this.pushKeySprite.setVisible(false);
                        this.selectSprite.setVisible(false);
                        this.textSprite.setVisible(false);
                        this.stateSprite.setVisible(false);
                        while (confirmActive) {
                            this.graphics.setColor(0);
                            this.graphics.fillRect(TitleScreen.offsetX, TitleScreen.offsetY, 176, 220);
                            this.graphics.setColor(16777215);
                            // The question sits just above the vertical middle. Yes is
                            // right-aligned 5 px left of center and no is left-aligned 5 px right
                            // of center.
                            this.graphics.drawString("是否继承上回存档?", TitleScreen.offsetX + 88, TitleScreen.offsetY + 110 - 5, Graphics.BASELINE | Graphics.HCENTER);
                            this.graphics.drawString(GameStrings.yes(), TitleScreen.offsetX + 88 - 5, TitleScreen.offsetY + 110 + 5, Graphics.TOP | Graphics.RIGHT);
                            this.graphics.drawString(GameStrings.no(), TitleScreen.offsetX + 88 + 5, TitleScreen.offsetY + 110 + 5, Graphics.TOP | Graphics.LEFT);
                            // The chosen answer is drawn again in red over its white copy.
                            if (this.confirmYes) {
                                this.graphics.setColor(16711680);
                                this.graphics.drawString(GameStrings.yes(), TitleScreen.offsetX + 88 - 5, TitleScreen.offsetY + 110 + 5, Graphics.TOP | Graphics.RIGHT);
                            }
                            else {
                                this.graphics.setColor(16711680);
                                this.graphics.drawString(GameStrings.no(), TitleScreen.offsetX + 88 + 5, TitleScreen.offsetY + 110 + 5, Graphics.TOP | Graphics.LEFT);
                            }
                            final int confirmKey;
                            if ((confirmKey = keyToFlags()) == LEFT_PRESSED) {
                                this.confirmYes = true;
                            }
                            if (confirmKey == RIGHT_PRESSED) {
                                this.confirmYes = false;
                            }
                            // Both answers start a game through loadGame; the only difference is
                            // AnimationTable.debugMode, which loadGame reads to decide whether to
                            // import earlier data.
                            if (confirmKey == FIRE_PRESSED) {
                                if (this.confirmYes) {
                                    AnimationTable.debugMode = true;
                                    this.loadGame();
                                }
                                else {
                                    AnimationTable.debugMode = false;
                                    this.loadGame();
                                }
                            }
                            this.refresh();
                            pause(100);
                        }
                        break;
                    }
                    // Same gate as entry 0. After it, a fresh state is built and the game is
                    // continued from the save slot if one exists.
                    case 1: {
                        if (ShopScreen.flags[2] != 1) {
                            if (!ShopScreen.tryBuy(this, "", ShopScreen.payCodeFive, 400)) {
                                break;
                            }
                            ShopScreen.saveFlags();
                        }
                        // This must run before the loaders, because they write into the new
                        // gameData.
                        this.resetGameState();
                        final SaveManager saveManager = new SaveManager(this, this.graphics);
                        if (saveManager.hasSaveSlot(true)) {
                            this.releaseResources();
                            MapData.fadeOutSound(false, 0);
                            // All data is loaded from one opened store, then the store is opened
                            // again to read records 8, 9, 10 and the per-map records from 11
                            // upward.
                            saveManager.loadAll(saveManager.openSaveStore());
                            final RecordStore store = saveManager.openSaveStore();
                            this.loadProfile(store, 8);
                            this.loadStoryFlags(store, 9);
                            this.loadVariables(store, 10);
                            this.loadMapStates(store, 11);
                            SaveManager.closeStore(store);
                            // GameView is built only after loading; mainLoop blocks until the
                            // session ends.
                            final GameView gameView = new GameView(this, this.graphics, this.stateSprite, this.pixelBuffer, this.gameData);
                            EventCommand.fadeIn(5);
                            gameView.mainLoop();
                            GameView.instance = null;
                            // releaseResources cleared the sprites and particle arrays, so
                            // initialize() must rebuild them before playSplash and the menu loop
                            // use them.
                            this.initialize();
                            MapData.fadeOutSound(false, 0);
                            MapData.playSound("2205001.mid", -1);
                            this.playSplash();
                        }
                        else {
                            // Waiting for release first stops the same fire press from dismissing
                            // the message. The x of offsetX + 88 - length*charWidth/2 centers it
                            // roughly; for 10 characters at width 12 it starts 60 px left of
                            // center.
                            waitForRelease(this);
                            while (keyToFlags() == 0) {
                                this.graphics.setColor(255, 0, 0);
                                this.graphics.drawString(GameStrings.recordMissingMessage(), TitleScreen.offsetX + 88 - GameStrings.recordMissingMessage().length() * TitleScreen.charWidth / 2, TitleScreen.offsetY + 100, 0);
                                this.refresh();
                            }
                        }
                        break;
                    }
                    // Link list screen; its loop repeats until handleLinkInput clears
                    // creditsActive.
                    case 2: {
                        this.creditsActive = true;
                        waitForRelease(this);
                        while (this.creditsActive) {
                            this.graphics.setColor(0);
                            this.graphics.fillRect(TitleScreen.offsetX, TitleScreen.offsetY, 176, 220);
                            this.graphics.setColor(16777215);
                            this.graphics.drawImage(this.backgroundImage, TitleScreen.offsetX + 20, TitleScreen.offsetY + 10, 0);
                            // The state image is the row cursor, 14 px per row from y+10; row 10
                            // sits at y+150.
                            this.graphics.drawImage(this.stateImage, TitleScreen.offsetX, TitleScreen.offsetY + this.creditsIndex * 14 + 10, 0);
                            // Anchored bottom-right of the logical area with a 2 px margin.
                            this.graphics.drawImage(this.footerImage, TitleScreen.offsetX + 176 - this.footerImage.getWidth() - 2, TitleScreen.offsetY + 220 - this.footerImage.getHeight() - 2, 0);
                            this.handleLinkInput();
                            this.refresh();
                            pause(100);
                        }
                        break;
                    }
                    case 3: {
                        // Entries 3 and 5 call Dialogs.show with the same arguments; entry 5 then
                        // exits the application.
                        Dialogs.show(RPGMIDlet.instance, this, ShopScreen.payCodeThree, "", "", AnimationTable.screenWidth, AnimationTable.screenHeight, -21, -22);
                        break;
                    }
                    case 4: {
                        // The options screen runs synchronously on this thread and shares the
                        // state sprite and graphics.
                        new OptionsScreen(this.stateSprite, this, this.graphics).run();
                        break;
                    }
                    case 5: {
                        Dialogs.show(RPGMIDlet.instance, this, ShopScreen.payCodeThree, "", "", AnimationTable.screenWidth, AnimationTable.screenHeight, -21, -22);
                        RPGMIDlet.instance.exit();
                        break;
                    }
                }
                this.updateMenuCursor();
            }
            // Clearing the stored key after each frame makes one press act only once.
            GameScreen.pressedKey = 0;
            pause(100);
        }
    }

    /**
     * Handles one key reading on the link list. Up and down move the row within 0..10, raw key
     * value 2048 closes the list, and fire sends a platform request for the row and then exits.
     */
    private void handleLinkInput() {
        final int key;
        if ((key = keyToFlags()) == UP_PRESSED) {
            // The else branches only reassign the bound, so the row stays clamped at 0 and 10.
            if (this.creditsIndex > 0) {
                --this.creditsIndex;
            }
            else {
                this.creditsIndex = 0;
            }
        }
        if (key == DOWN_PRESSED) {
            if (this.creditsIndex < 10) {
                ++this.creditsIndex;
            }
            else {
                this.creditsIndex = 10;
            }
        }
        if (key == 2048) {
            this.creditsActive = false;
        }
        if (key == FIRE_PRESSED) {
            try {
                switch (this.creditsIndex) {
                    case 0: {
                        RPGMIDlet.instance.platformRequest("");
                        break;
                    }
                    case 1: {
                        RPGMIDlet.instance.platformRequest("");
                        break;
                    }
                    case 2: {
                        RPGMIDlet.instance.platformRequest("");
                        break;
                    }
                    case 3: {
                        RPGMIDlet.instance.platformRequest("");
                        break;
                    }
                    case 4: {
                        RPGMIDlet.instance.platformRequest("");
                        break;
                    }
                    case 5: {
                        RPGMIDlet.instance.platformRequest("");
                        break;
                    }
                    case 6: {
                        RPGMIDlet.instance.platformRequest("");
                        break;
                    }
                    case 7: {
                        RPGMIDlet.instance.platformRequest("");
                        break;
                    }
                    case 8: {
                        RPGMIDlet.instance.platformRequest("");
                        break;
                    }
                    case 9: {
                        RPGMIDlet.instance.platformRequest("");
                        break;
                    }
                    case 10: {
                        RPGMIDlet.instance.platformRequest("");
                        break;
                    }
                }
                // Reached only when platformRequest returns normally; on
                // ConnectionNotFoundException the list stays open.
                this.creditsActive = false;
                RPGMIDlet.instance.exit();
            }
            catch (final ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * All six cases do the same thing. The text frame becomes the index, and both sprites move
     * down 12 px per entry from the select image. For index 3 with the select image at (109,147),
     * the row y is 147 + 36 = 183, and the cursor sits just left of x 109.
     */
    private void updateMenuCursor() {
        this.textSprite.setVisible(true);
        switch (this.selectedIndex) {
            case 0: {
                this.textSprite.setFrame(this.selectedIndex);
                this.stateSprite.setPosition(this.selectSprite.getX() - this.stateSprite.getWidth(), this.selectSprite.getY() + this.selectedIndex * 12);
                this.textSprite.setPosition(this.selectSprite.getX(), this.selectSprite.getY() + this.selectedIndex * 12);
                break;
            }
            case 1: {
                this.textSprite.setFrame(this.selectedIndex);
                this.stateSprite.setPosition(this.selectSprite.getX() - this.stateSprite.getWidth(), this.selectSprite.getY() + this.selectedIndex * 12);
                this.textSprite.setPosition(this.selectSprite.getX(), this.selectSprite.getY() + this.selectedIndex * 12);
                break;
            }
            case 2: {
                this.textSprite.setFrame(this.selectedIndex);
                this.stateSprite.setPosition(this.selectSprite.getX() - this.stateSprite.getWidth(), this.selectSprite.getY() + this.selectedIndex * 12);
                this.textSprite.setPosition(this.selectSprite.getX(), this.selectSprite.getY() + this.selectedIndex * 12);
                break;
            }
            case 3: {
                this.textSprite.setFrame(this.selectedIndex);
                this.stateSprite.setPosition(this.selectSprite.getX() - this.stateSprite.getWidth(), this.selectSprite.getY() + this.selectedIndex * 12);
                this.textSprite.setPosition(this.selectSprite.getX(), this.selectSprite.getY() + this.selectedIndex * 12);
                break;
            }
            case 4: {
                this.textSprite.setFrame(this.selectedIndex);
                this.stateSprite.setPosition(this.selectSprite.getX() - this.stateSprite.getWidth(), this.selectSprite.getY() + this.selectedIndex * 12);
                this.textSprite.setPosition(this.selectSprite.getX(), this.selectSprite.getY() + this.selectedIndex * 12);
                break;
            }
            case 5: {
                this.textSprite.setFrame(this.selectedIndex);
                this.stateSprite.setPosition(this.selectSprite.getX() - this.stateSprite.getWidth(), this.selectSprite.getY() + this.selectedIndex * 12);
                this.textSprite.setPosition(this.selectSprite.getX(), this.selectSprite.getY() + this.selectedIndex * 12);
                break;
            }
        }
        // Positions were reset above, so the one-pixel move alternates the cursor between base-1
        // and base+1 on successive calls.
        if (this.blinkPhase) {
            this.blinkPhase = false;
            this.stateSprite.move(1, 0);
        }
        else {
            this.blinkPhase = true;
            this.stateSprite.move(-1, 0);
        }
    }

    /**
     * Starts a game from the continue prompt. It builds a fresh state and makes sure the up slot,
     * save slot and init data exist, creating them if needed. When debugMode is set, it imports
     * earlier data, then runs GameView until the session ends.
     */
    private void loadGame() {
        this.resetGameState();
        final Image messageImage = loadImage("/images/title/saveupdata.png");
        boolean ok = true;
        final SaveManager saveManager = new SaveManager(this, this.graphics);
        // Gives SaveRecord a non-null name when no skin is set.
        if (this.gameData.heroSkin == null) {
            this.gameData.heroSkin = "";
        }
        // The profile is serialized from the fresh default state and used only if the save slot
        // must be created.
        final byte[] profileBytes = new SaveRecord(this.gameData.heroSkin, this.gameData.mapId, this.gameData.heroCol, this.gameData.heroRow, this.gameData.heroFrame, this.gameData.heroStep, this.gameData.heroIdleTicks, "").serialize();
        if (!saveManager.hasUpSlot(false)) {
            saveManager.saveUpSlot(true, false);
        }
        if (!saveManager.hasSaveSlot(false)) {
            saveManager.saveAll(this.gameData, profileBytes, true, false);
        }
        if (!saveManager.hasInitData(false)) {
            saveManager.copyToInitStore(saveManager.openUpStore(), true);
        }
        // If any of the three still does not exist after the creation attempts, the player sees
        // the memory-full message and the application exits.
        if (!(saveManager.hasUpSlot(false) && saveManager.hasSaveSlot(false) && saveManager.hasInitData(false))) {
            showMessage(messageImage, GameStrings.memoryFullMessage());
            RPGMIDlet.instance.exit();
        }
        // Import order: upgrade data first, then existing init data, otherwise two messages and no
        // game start.
        if (AnimationTable.debugMode) {
            if (saveManager.isUpgradeAvailable()) {
                if (saveManager.copyToInitStore(saveManager.openSharedUpStore(), false)) {
                    showMessage(messageImage, GameStrings.readSuccessMessage());
                    saveManager.loadAll(saveManager.openInitStore());
                }
                else {
                    showMessage(messageImage, GameStrings.readFailedMessage());
                    ok = false;
                }
            }
            else if (saveManager.hasInitData(true)) {
                saveManager.loadAll(saveManager.openInitStore());
            }
            else {
                showMessage(messageImage, GameStrings.noPreviousRecordMessage());
                showMessage(messageImage, GameStrings.readFailureReasons());
                ok = false;
            }
        }
        // When ok is false, the method returns to the continue prompt loop, which is still active.
        if (ok) {
            this.releaseResources();
            MapData.fadeOutSound(false, 0);
            final GameView gameView = new GameView(this, this.graphics, this.stateSprite, this.pixelBuffer, this.gameData);
            // Reads from the store kept in saveStore, which initialize() created, not from the
            // local saveManager.
            final RecordStore store = this.saveStore.openSaveStore();
            try {
                // Record 9 holds one byte per flag, but a zero byte sets a flag only if its index
                // appears in defaultIds. For example, if byte 4 is 0 and defaultIds contains 4,
                // flags[4] becomes true. A short record ends reading with an exception, and the
                // flags already set are kept.
                final byte[] record = store.getRecord(9);
                final ByteArrayInputStream in = new ByteArrayInputStream(record);
                final DataInputStream dataInputStream = new DataInputStream(in);
                for (int i = 0; i < this.gameData.flags.length; ++i) {
                    if (dataInputStream.readByte() == 0) {
                        for (int j = 0; j < this.gameData.defaultIds.length; ++j) {
                            if (i == this.gameData.defaultIds[j]) {
                                this.gameData.flags[i] = true;
                            }
                        }
                    }
                }
                dataInputStream.close();
                in.close();
            }
            catch (final Exception ex) {
                ex.printStackTrace();
            }
            SaveManager.closeStore(store);
            // The story image scrolls and the screen fades in before the main loop starts.
            // Afterwards the screen is rebuilt as in menu entry 1.
            EventCommand.scrollImageUp("/images/title/story.png");
            EventCommand.fadeInColor(10, 587202560);
            gameView.mainLoop();
            GameView.instance = null;
            this.initialize();
            MapData.fadeOutSound(false, 0);
            MapData.playSound("2205001.mid", -1);
            this.playSplash();
        }
    }

    /**
     * Replaces the inventory, game data and party, then adds heroes 2 and 3. Any load must come
     * after this.
     */
    private void resetGameState() {
        TriggerEvent.halted = false;
        RPGMIDlet.instance.inventory = new Inventory();
        this.gameData = new AnimationTable();
        RPGMIDlet.instance.heroPool = new PartyState();
        RPGMIDlet.instance.heroPool.createHero(2);
        RPGMIDlet.instance.heroPool.createHero(3);
    }

    /**
     * Drops title-only references and asks for a collection before a game starts. The state
     * sprite, pixel buffer and game data are kept because GameView receives them. Nothing is
     * cleared when BattleCanvas.checkHash3() returns true.
     */
    private void releaseResources() {
        if (BattleCanvas.checkHash3()) {
            return;
        }
        this.layers = null;
        this.titleSprite = null;
        this.selectSprite = null;
        this.textSprite = null;
        this.pushKeySprite = null;
        this.goldSprite = null;
        this.particleFrames = null;
        this.particleSpeedY = null;
        this.particleSpeedX = null;
        this.particleX = null;
        this.particleY = null;
        this.particleTransforms = null;
        this.backgroundImage = null;
        this.stateImage = null;
        this.footerImage = null;
        System.gc();
    }

    /**
     * Shows the title over five frames of 200 ms. Frame i applies the overlay 5-i times, from five
     * passes at i=0 down to one at i=4.
     */
    private void playSplash() {
        EventCommand.fillPixels(this.pixelBuffer, 0);
        this.titleSprite.setPosition(TitleScreen.offsetX, TitleScreen.offsetY);
        for (int i = 0; i < 5; ++i) {
            drawFrame(this.graphics);
            this.titleSprite.paint(this.graphics);
            for (int j = i; j < 5; ++j) {
                EventCommand.drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, this.graphics, this.pixelBuffer);
            }
            this.refresh();
            pause(200);
        }
        // Reset to (0,0) because the layer manager already adds the offsets when painting.
        this.titleSprite.setPosition(0, 0);
    }

    /**
     * Reads record 8, whatever recordId is: a UTF skin name, six ints and a UTF sound name, in the
     * order they were serialized. If parsing fails midway, the fields read so far and defaults for
     * the rest are still copied into gameData.
     */
    private void loadProfile(final RecordStore recordStore, final int recordId) {
        final SaveRecord saveRecord = new SaveRecord();
        try {
            final byte[] record = recordStore.getRecord(8);
            DataInputStream dataInputStream = null;
            try {
                final ByteArrayInputStream in = new ByteArrayInputStream(record);
                dataInputStream = new DataInputStream(in);
                saveRecord.skinName = dataInputStream.readUTF();
                saveRecord.mapId = dataInputStream.readInt();
                saveRecord.col = dataInputStream.readInt();
                saveRecord.row = dataInputStream.readInt();
                saveRecord.frame = dataInputStream.readInt();
                saveRecord.step = dataInputStream.readInt();
                saveRecord.idleTicks = dataInputStream.readInt();
                saveRecord.soundName = dataInputStream.readUTF();
                dataInputStream.close();
                in.close();
            }
            catch (final Exception ex2) {
                ex2.printStackTrace();
            }
            this.gameData.heroSkin = saveRecord.skinName;
            this.gameData.heroFrame = saveRecord.frame;
            this.gameData.mapId = saveRecord.mapId;
            this.gameData.heroCol = saveRecord.col;
            this.gameData.heroRow = saveRecord.row;
            this.gameData.heroStep = saveRecord.step;
            this.gameData.heroIdleTicks = saveRecord.idleTicks;
            MapData.currentSound = saveRecord.soundName;
        }
        catch (final RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        }
        catch (final InvalidRecordIDException ex2) {
            ex2.printStackTrace();
        }
        catch (final RecordStoreException ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Record 9 holds one byte per flag; a zero byte sets the flag true and any other value leaves
     * it unchanged. Unlike loadGame, this does not consult defaultIds.
     */
    private void loadStoryFlags(final RecordStore recordStore, final int recordId) {
        try {
            final byte[] record = recordStore.getRecord(9);
            final ByteArrayInputStream in = new ByteArrayInputStream(record);
            final DataInputStream dataInputStream = new DataInputStream(in);
            for (int i = 0; i < this.gameData.flags.length; ++i) {
                if (dataInputStream.readByte() == 0) {
                    this.gameData.flags[i] = true;
                }
            }
            dataInputStream.close();
            in.close();
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Record 10 holds one 4-byte int per variable, in index order. A short record stops reading
     * with the earlier values kept; the method is skipped when BattleCanvas.checkHash17() is true.
     */
    private void loadVariables(final RecordStore recordStore, final int recordId) {
        DataInputStream dataInputStream = null;
        if (BattleCanvas.checkHash17()) {
            return;
        }
        try {
            final byte[] record = recordStore.getRecord(10);
            final ByteArrayInputStream in = new ByteArrayInputStream(record);
            dataInputStream = new DataInputStream(in);
            for (int i = 0; i < this.gameData.variables.length; ++i) {
                this.gameData.variables[i] = dataInputStream.readInt();
            }
            dataInputStream.close();
            in.close();
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only maps whose state array is non-null use a record, numbered one after another from 11.
     * For order [a,b,c] with b null, a reads record 11 and c reads record 12.
     */
    private void loadMapStates(final RecordStore recordStore, final int recordId) {
        DataInputStream dataInputStream = null;
        if (BattleCanvas.checkHash17()) {
            return;
        }
        int loadedMaps = 0;
        try {
            for (int i = 0; i < this.gameData.order.length; ++i) {
                final int[] mapState = this.gameData.getActorStates(this.gameData.order[i]);
                if (mapState != null) {
                    final byte[] record = recordStore.getRecord(loadedMaps + 11);
                    final ByteArrayInputStream in = new ByteArrayInputStream(record);
                    dataInputStream = new DataInputStream(in);
                    for (int j = 0; j < mapState.length; ++j) {
                        mapState[j] = dataInputStream.readInt();
                    }
                    ++loadedMaps;
                    dataInputStream.close();
                    in.close();
                }
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the image with one line every lineHeight (17 px) from y+30. It blocks until fire is
     * pressed and released, so pressing fire on the previous screen does not dismiss it.
     */
    private void showMessage(final Image image, final String[] lines) {
        waitForRelease(this);
        this.graphics.drawImage(image, TitleScreen.offsetX, TitleScreen.offsetY, 0);
        this.graphics.setColor(255, 255, 255);
        for (int i = 0; i < lines.length; ++i) {
            this.graphics.drawString(lines[i], TitleScreen.offsetX, TitleScreen.offsetY + 30 + TitleScreen.lineHeight * i, 0);
        }
        this.refresh();
        waitForKey(this, FIRE_PRESSED);
        waitForRelease(this);
    }

    /**
     * Reports the size stored in AnimationTable instead of the canvas size, so layout and clearing
     * follow that value.
     */
    public final int getWidth() {
        return AnimationTable.screenWidth;
    }

    public final int getHeight() {
        return AnimationTable.screenHeight;
    }

    /**
     * Draws the frame over the whole screen from (0,0).
     */
    public static void drawFrame(final Graphics graphics) {
        if (TitleScreen.frameImage != null) {
            graphics.drawImage(TitleScreen.frameImage, 0, 0, 0);
        }
    }

    /**
     * Returns null when the resource cannot be read.
     */
    public static Image loadImage(final String name) {
        try {
            return Image.createImage(name);
        }
        catch (final IOException ex) {
            return null;
        }
    }

    /**
     * Frame size is the image size divided by the grid; a 5-column strip gives frames one fifth of
     * the image width.
     */
    private static Sprite createSprite(final String name, final int frameColumns, final int frameRows) {
        final Image image = loadImage(name);
        return new Sprite(image, image.getWidth() / frameColumns, image.getHeight() / frameRows);
    }

    /**
     * Spins without sleeping until no key flags remain.
     */
    public static void waitForRelease(final GameScreen gameScreen) {
        while (keyToFlags() != 0) {}
    }

    /**
     * Releasing first means a fire press already held does not count; it then polls every 100 ms
     * until fire is read.
     */
    public static void waitForKey(final GameScreen gameScreen, final int n) {
        waitForRelease(gameScreen);
        while (keyToFlags() != FIRE_PRESSED) {
            pause(100);
        }
    }

    /**
     * If the sleep is interrupted, the trace is printed and the method returns early.
     */
    public static void pause(final int millis) {
        try {
            Thread.sleep(millis);
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills only the logical 176x220 area at the current offsets.
     */
    public static void fillScreen(final Graphics graphics, final int color) {
        graphics.setColor(color);
        graphics.fillRect(TitleScreen.offsetX, TitleScreen.offsetY, 176, 220);
    }

    /**
     * Updates the shared settings array, then overwrites record 1. The store is opened without
     * create, so it relies on initialize() having made it, and failures are ignored.
     */
    public static void saveSettings(final boolean soundOn, final byte volume) {
        RecordStore settingsStore = null;
        if (soundOn) {
            TitleScreen.settingsRecord[0] = 1;
        }
        else {
            TitleScreen.settingsRecord[0] = 0;
        }
        TitleScreen.settingsRecord[1] = volume;
        try {
            settingsStore = RecordStore.openRecordStore(TitleScreen.settingsStoreName, false);
            settingsStore.setRecord(1, TitleScreen.settingsRecord, 0, TitleScreen.settingsRecord.length);
        }
        catch (final Exception ex) {}
        SaveManager.closeStore(settingsStore);
    }
}
