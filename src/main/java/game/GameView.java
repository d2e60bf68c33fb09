/*
 * Runs the field map of the game: the constructor loads the map, hero and dialog images for the
 * map id held in the AnimationTable, and mainLoop then repeats one frame about every 33 ms until
 * showMenu clears running. Each frame renders the scene, carries on a hero step or handles one
 * key, and dispatches every map group. Rendering goes through render and drawScene, which advance
 * tile and effect animations and paint the layers against the scroll offsets kept by updateView.
 * The weather and gold-particle code share the same position, speed and frame arrays. A static
 * instance points at the most recently built view, and getImage and save read their state through
 * it.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import battle.BattleCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import layout.LayoutView;

/**
 * Keeps field-map state in package-visible fields; most drawing positions assume a 176 by 220 view
 * shifted by TitleScreen.offsetX and offsetY.
 */
public final class GameView {

    int textRed    = 58;
    int textGreen = 60;
    int textBlue    = 39;

    public int fadeColor = 0x70000000;

    public boolean paused   = false;
    boolean autoText;
    boolean speakBackdrop;
    /**
     * Cleared only by showMenu; mainLoop tests it before each frame and ends once it is false.
     */
    private boolean running = true;

    public GameView(GameScreen screen, Graphics g, Sprite cursor, int[] screenBuffer, AnimationTable state) {
        // The static instance is set first, since getImage and save read the cache and hero
        // through instance rather than this.
        instance = this;
        this.screen     = screen;
        this.graphics   = g;
        this.cursorSprite = cursor;
        this.backBuffer = screenBuffer;
        this.table    = state;

        // Clear the screen to black, then flush
        TitleScreen.fillScreen(graphics, 0);
        screen.refresh();

        // speakFrame must be loaded before setAnchorY is called with mode 1 or 2, which read its
        // height.
        GridSprite.defaultImage = TitleScreen.loadImage("/images/man/manempty.png");
        speakFrame  = TitleScreen.loadImage("/images/title/speakframe.png");
        speakWait   = TitleScreen.loadImage("/images/title/speakwait.png");

        setAnchorY(0);
        // The map's text stream stays open through MapData construction, hero setup and
        // initGroups, and is only closed and cleared after them.
        stream = openText(table.mapId);
        this.map    = new MapData(table.mapId);
        map.actorStates   = table.getActorStates(table.mapId);
        // The hero is restored from the table: skin, frame, step length, idle ticks and grid cell,
        // with its own cell marked blocked before the map arranges it.
        this.hero   = new SlidingSprite(map, table.heroSkin);
        hero.setFrame(table.heroFrame);
        hero.setDefaultStep(table.heroStep);
        hero.moveStep  = table.heroStep;
        hero.idleTicks = table.heroIdleTicks;
        hero.placeAt(table.heroCol, table.heroRow);
        hero.markCellBlocked(table.heroCol, table.heroRow);
        hero.snapDirection(table.heroFrame);
        map.arrange(hero);

        // Must follow hero placement, because the scroll offsets are computed from the hero's
        // pixel position and the map's pixel size.
        updateView();

        // Each group gets its first dispatch with false here; mainLoop later dispatches with true
        // every frame.
        initGroups();

        // Play the map's music
        MapData.playSound(MapData.currentSound, -1);

        // A failure to close is only printed; the field is nulled either way.
        try { stream.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
        stream = null;

        try {
            // Failures to load the two corner icons are ignored.
            meImage = Image.createImage("/images/service/me.png");
            inImage = Image.createImage("/images/service/in.png");
        } catch (Exception e) {}
    }

    /** Opens the map data stream "/text/N" of the given map. */
    final DataInputStream openText(int mapId) {
        // For map id 12 the resource path is /text/12.
        return new DataInputStream(BattleCanvas.openResource(getClass(), "/text/" + mapId));
    }

    /** Sets the base Y of the 3-line dialog box: 0 = top, 1 = center, 2 = bottom. */
    final void setAnchorY(int mode) {
        // Any mode other than 1 or 2 leaves this top position in place.
        baseY = TitleScreen.offsetY;

        switch (mode) {
            case 0: // top of screen
                baseY = TitleScreen.offsetY;
                break;
            case 1: // vertically centered
                // Example: if speakFrame is 60 px high, mode 1 gives offsetY + 80 and mode 2 gives
                // offsetY + 160, 220 being the view height.
                baseY = TitleScreen.offsetY + (220 - speakFrame.getHeight()) / 2;
                break;
            case 2: // bottom of screen
                baseY = TitleScreen.offsetY + (220 - speakFrame.getHeight());
                break;
        }

        // The three lines start 5 px below the box top, one lineHeight apart; with a lineHeight of
        // 14 they sit at baseY + 5, + 19 and + 33.
        lineY1 = baseY + 5 + TitleScreen.lineHeight * 0;
        lineY2 = baseY + 5 + TitleScreen.lineHeight * 1;
        lineY3 = baseY + 5 + TitleScreen.lineHeight * 2;
    }

    /** Renders the full game frame and the two corner icons, then flushes to screen. */
    final void render() {
        TitleScreen.fillScreen(graphics, 0xFFFFFF);
        drawScene();
        // The icons sit 2 px inside the bottom-left and bottom-right corners of the view, above
        // the scene, before refresh pushes the frame.
        graphics.drawImage(meImage, 2 + TitleScreen.offsetX, 220 + TitleScreen.offsetY - meImage.getHeight() - 2, 0);
        graphics.drawImage(inImage, 176 + TitleScreen.offsetX - inImage.getWidth() - 2, 220 + TitleScreen.offsetY - meImage.getHeight() - 2, 0);
        screen.refresh();
    }

    /** Draws the tile map layers, sprites, weather particles, pixel overlay and frame border. */
    final void drawScene() {
        MapData md = map;
        Graphics g = graphics;
        int ox = TitleScreen.offsetX;
        int oy = TitleScreen.offsetY;
        int sx = scrollX;
        int sy = scrollY;

        // --- Update animated tiles (4 frames per animation) ---
        int i;
        // Each animation row holds four tile indices in slots 0 to 3, a delay in slot 4, a tick
        // counter in slot 5 and the current slot in 6; -(i + 1) is the animated-tile handle for
        // row i. With a delay of 2 the counter goes 0, 1, 2 and the tile changes on the third
        // render, the slot wrapping from 3 back to 0.
        for (i = 0; i < md.layer1Anims.length; i++) {
            if (md.layer1Anims[i][5] >= md.layer1Anims[i][4]) {
                md.layer1Anims[i][5] = 0;
                md.groundLayer.setAnimatedTile(-(i + 1), md.layer1Anims[i][md.layer1Anims[i][6]]);
                md.layer1Anims[i][6]++;
                if (md.layer1Anims[i][6] > 3) md.layer1Anims[i][6] = 0;
            } else {
                md.layer1Anims[i][5] = md.layer1Anims[i][5] + 1;
            }
        }

        // Same stepping for the wall layer's animations.
        for (i = 0; i < md.layer2Anims.length; i++) {
            if (md.layer2Anims[i][5] >= md.layer2Anims[i][4]) {
                md.layer2Anims[i][5] = 0;
                md.wallLayer.setAnimatedTile(-(i + 1), md.layer2Anims[i][md.layer2Anims[i][6]]);
                md.layer2Anims[i][6]++;
                if (md.layer2Anims[i][6] > 3) md.layer2Anims[i][6] = 0;
            } else {
                md.layer2Anims[i][5] = md.layer2Anims[i][5] + 1;
            }
        }

        // And for the cover layer's.
        for (i = 0; i < md.layer3Anims.length; i++) {
            if (md.layer3Anims[i][5] >= md.layer3Anims[i][4]) {
                md.layer3Anims[i][5] = 0;
                md.coverLayer.setAnimatedTile(-(i + 1), md.layer3Anims[i][md.layer3Anims[i][6]]);
                md.layer3Anims[i][6]++;
                if (md.layer3Anims[i][6] > 3) md.layer3Anims[i][6] = 0;
            } else {
                md.layer3Anims[i][5] = md.layer3Anims[i][5] + 1;
            }
        }

        // The view window starts at the negated scroll, so a scrollX of -206 shows map pixels from
        // x 206; the background manager is painted before the foreground one.
        md.backgroundLayers.setViewWindow(-sx, -sy, 176, 220);
        md.backgroundLayers.paint(g, ox, oy);
        md.foregroundLayers.setViewWindow(-sx, -sy, 176, 220);
        md.foregroundLayers.paint(g, ox, oy);

        // The effect sprite is placed in map coordinates shifted by scroll and screen offset. Its
        // frame advances once the counter exceeds effectDelays[frame] / 30: a delay of 90 gives 3,
        // so the counter runs 0 to 4 and each frame is painted five times.
        if (effectSprite != null && effectActive) {
            effectSprite.setPosition(effectX + scrollX + TitleScreen.offsetX, effectY + scrollY + TitleScreen.offsetY);
            effectSprite.paint(graphics);
            if (effectDelays[effectSprite.getFrame()] / 30 < effectCounter) {
                effectCounter = 0;
                effectSprite.nextFrame();
            } else {
                effectCounter++;
            }
        }

        // The overlay sprite and the picture layers use their own positions, without scroll.
        if (overlaySprite != null)   overlaySprite.paint(graphics);

        if (layers != null)          layers.paint(graphics, pictureX, pictureY);

        // Weather spans the whole map in map coordinates and is shifted by the scroll.
        drawWeather(TitleScreen.offsetX, TitleScreen.offsetY,
                map.pixelWidth,
                map.pixelHeight, weatherCount, graphics, scrollX, scrollY, true);

        // The pixel overlay and then the frame border are drawn last, on top of everything else.
        if (pixels != null) {
            EventCommand.drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, graphics, pixels);
        }

        TitleScreen.drawFrame(graphics);
    }

    /** Recalculates scroll offsets so the hero sprite stays centred on screen. */
    final void updateView() {
        updateScrollY();
        updateScrollX();
    }

    /** Updates the vertical scroll axis to keep the hero centred. */
    final void updateScrollY() {
        // Puts the hero's y at 110, half of 220, less 16, then clamps: min stops the map's top
        // edge entering the view and max its bottom edge. Hero y 300 on a 640-px map gives -206,
        // inside [-420, 0]; hero y 20 gives 74, clamped to 0. On a map shorter than 220 px the max
        // bound is positive and wins.
        scrollY = 110 - hero.getY() - 16;
        scrollY = Math.min(scrollY, 0);
        scrollY = Math.max(scrollY, 220 - map.pixelHeight);
    }

    /** Updates the horizontal scroll axis to keep the hero centred. */
    final void updateScrollX() {
        // Same rule horizontally around x 88, half of 176: hero x 40 gives 32, clamped to 0.
        scrollX = 88 - hero.getX() - 16;
        scrollX = Math.min(scrollX, 0);
        scrollX = Math.max(scrollX, 176 - map.pixelWidth);
    }

    /**
     * Main game loop — runs at ~30 fps until {@code running} becomes false.
     * Processes hero movement, interaction with nearby groups, the menu and the shop.
     */
    final void mainLoop() {
        long frameStart  = 0;
        long frameEnd    = 0;
        long elapsed     = 0;

        // Each pass is one frame: render, hero step or input, group updates, then a sleep to fill
        // about 33 ms.
        while (running) {
            frameStart = BattleCanvas.currentMillis();

            render();

            // When active is false the hero is frozen and keys are ignored, but rendering and
            // group updates go on.
            if (active) {
                // A step already under way is carried on before any key is read, and only these
                // continued steps check for a random encounter.
                if (hero.movingUp) {
                    hero.stepUp();
                    hero.checkRandomEncounter();
                } else if (hero.movingDown) {
                    hero.stepDown();
                    hero.checkRandomEncounter();
                } else if (hero.movingLeft) {
                    hero.stepLeft();
                    hero.checkRandomEncounter();
                } else if (hero.movingRight) {
                    hero.stepRight();
                    hero.checkRandomEncounter();
                } else {
                    // Cleared on every idle frame, so an action requested by fire is seen by the
                    // group updates of that frame only.
                    hero.actionRequested = false;

                    // Only exact single values match; several keys at once, or no key, fall to
                    // default and show the stand frame.
                    switch (GameScreen.keyToFlags()) {
                        case GameCanvas.UP_PRESSED:
                            hero.stepUp();
                            break;
                        case GameCanvas.LEFT_PRESSED:
                            hero.stepLeft();
                            break;
                        case GameCanvas.RIGHT_PRESSED:
                            hero.stepRight();
                            break;
                        case GameCanvas.DOWN_PRESSED:
                            hero.stepDown();
                            break;
                        case GameCanvas.FIRE_PRESSED: {
                            ResourceReader target = null;
                            // Finds the first grabbable group whose sprite is in the cell the hero
                            // faces: direction 0 looks one row down, 3 one row up, 6 one column
                            // left and 9 one column right.
                            search:
                            for (int ii = 0; ii < hero.stage.groups.size(); ii++) {
                                ResourceReader group = (ResourceReader) hero.stage.groups.elementAt(ii);
                                if (!group.sprite.grabbable) continue;
                                switch (hero.direction) {
                                    case 0:
                                        if ((hero.row + 1) == group.sprite.row && hero.col == group.sprite.col) {
                                            target = group;
                                            hero.heldBelow = true;
                                            break search;
                                        }
                                        break;
                                    case 3:
                                        if ((hero.row - 1) == group.sprite.row && hero.col == group.sprite.col) {
                                            target = group;
                                            hero.heldAbove = true;
                                            break search;
                                        }
                                        break;
                                    case 6:
                                        if ((hero.col - 1) == group.sprite.col && hero.row == group.sprite.row) {
                                            target = group;
                                            hero.heldToLeft = true;
                                            break search;
                                        }
                                        break;
                                    case 9:
                                        if ((hero.col + 1) == group.sprite.col && hero.row == group.sprite.row) {
                                            target = group;
                                            hero.heldToRight = true;
                                            break search;
                                        }
                                        break;
                                }
                            }
                            // Fire toggles: with empty hands and a target the group is held;
                            // otherwise anything held is dropped, every side flag cleared and an
                            // action requested.
                            if (hero.heldActor == null && target != null) {
                                hero.heldActor = target;
                            } else {
                                hero.heldActor    = null;
                                hero.heldAbove   = false;
                                hero.heldBelow = false;
                                hero.heldToLeft = false;
                                hero.heldToRight = false;
                                hero.actionRequested    = true;
                            }
                            // Waiting for release keeps one press from toggling again on the next
                            // frame.
                            do {
                                // spin wait until the key is released
                            } while (GameScreen.keyToFlags() != 0);
                            break;
                        }
                        // Value 512 opens the layout view when the menu is enabled; release is
                        // awaited before and after so the opening and closing keys are not read
                        // again.
                        case 512:
                            if (menuEnabled) {
                                LayoutView layout = new LayoutView(screen, graphics);
                                TitleScreen.waitForRelease(screen);
                                layout.run();
                                TitleScreen.waitForRelease(screen);
                                System.gc();
                            }
                            break;
                        // Value 2048 opens the shop; pressedKey is cleared first so the shop does
                        // not see the opening key.
                        case 2048:
                            if (menuEnabled) {
                                GameScreen.pressedKey = 0;
                                ShopScreen shop = new ShopScreen(screen, graphics);
                                shop.runLoop();
                                System.gc();
                            }
                            break;
                        default:
                            hero.showStandFrame();
                            break;
                    }
                }
            }

            // Update the groups again as long as another pass was requested
            do {
                // The condition clears pendingRedraw while testing it, so each request raised
                // during dispatch buys exactly one more pass in the same frame.
                updateGroups();
            } while (pendingRedraw && (pendingRedraw = false) == false);

            frameEnd = BattleCanvas.currentMillis();
            elapsed  = frameEnd - frameStart;

            // A frame taking 20 ms sleeps 13 ms; one taking 40 ms does not sleep and delayMs
            // records 40.
            if (elapsed < 33L) {
                delayMs = (int) (33L - elapsed);
                TitleScreen.pause(delayMs);
            } else {
                delayMs = (int) elapsed;
            }
        }
        // After running is cleared the screen fades out and holds for two seconds before
        // returning.
        EventCommand.fadeOut(5);
        TitleScreen.pause(2000);
    }

    /** Calls dispatch(false) on every group of the map. */
    final void initGroups() {
        for (int i = 0; i < map.groups.size(); i++) {
            ((ResourceReader) map.groups.elementAt(i)).dispatch(false);
        }
    }

    /** Calls dispatch(true) on every group of the map. */
    private void updateGroups() {
        // Per-frame dispatch in list order; size is re-read each iteration, so a group appended
        // during the pass is reached too.
        for (int i = 0; i < map.groups.size(); i++) {
            ((ResourceReader) map.groups.elementAt(i)).dispatch(true);
        }
    }

    /** Plays the game-over music and shows the over screen until any key is pressed. */
    final void gameOver() {
        Image overImage = null;
        // The current music fades out before the game-over tune starts.
        MapData.fadeOutSound(false, 0);
        MapData.playSound("2205005.mid", -1);
        try {
            overImage = Image.createImage("/images/title/gold.png");
            // The gold image is cut into 16 by 16 frames and the particles seeded before overImage
            // is replaced by the over image.
            goldSprite = new Sprite(overImage, 16, 16);
            initParticles(15);
            overImage = Image.createImage("/images/title/over.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Waiting for release keeps a held key from skipping the screen; the loop redraws about
        // every 300 ms until any key is set, then showMenu(true) stops the main loop.
        TitleScreen.waitForRelease(screen);
        while (GameScreen.keyToFlags() == 0) {
            TitleScreen.fillScreen(graphics, 0);
            graphics.drawImage(overImage, (176 - overImage.getWidth()) / 2 + TitleScreen.offsetX, (220 - overImage.getHeight()) / 2 + TitleScreen.offsetY, 0);
            drawGold(0, 0, 176, 220, 0xF, TitleScreen.offsetX, TitleScreen.offsetY);
            screen.refresh();
            try { Thread.sleep(300L); } catch (Exception e) {}
        }

        showMenu(true);
    }

    // ======= Particle state =======
    float[] speeds;
    int[]   speedsX;
    int[]   xs;
    int[]   ys;
    int     weatherSpeed;
    private int delayMs;
    Sprite cursorSprite;
    // ======= Map data state =======
    MapData map;
    // ======= Text state =======
    DataInputStream stream;

    /** Initialises the gold-particle arrays with randomised values. */
    private void initParticles(int count) {
        // The arrays hold 15 entries, the same count drawGold walks.
        speeds  = new float[15];
        speedsX = new int[15];
        xs      = new int[15];
        ys      = new int[15];
        frames  = new int[15];
        transforms = new int[15];

        for (int i = 0; i < 15; i++) {
            // Speeds are 1 to 3, y 0 to 219, frames 0 to 4 and transforms 0 to 7, the eight Sprite
            // transform values; Math.abs is needed since nextInt can be negative, while x keeps
            // its sign and spans -175 to 175 plus offsetX.
            speedsX[i]  = Math.abs(GridSprite.random.nextInt() % 3) + 1;
            speeds[i] = Math.abs(GridSprite.random.nextInt() % 3) + 1;
            xs[i]     = GridSprite.random.nextInt() % 176 + TitleScreen.offsetX;
            ys[i]     = Math.abs(GridSprite.random.nextInt() % 220);
            frames[i] = Math.abs(GridSprite.random.nextInt() % 5);
            transforms[i] = Math.abs(GridSprite.random.nextInt() % 8);
        }
    }

    // ======= Gold particle renderer =======
    /**
     * Moves and draws the 15 gold particles, offset by {@code destX}/{@code destY};
     * now and then a particle gets a new transform and speed.
     */
    private void drawGold(int bufX, int bufY, int bufW, int bufH, int count, int destX, int destY) {
        // Particles drift down and right, y by a float speed truncated on each add; one that
        // passes x 176 is reseeded with fresh position, speeds and frame.
        for (int i = 0; i < 15; i++) {
            ys[i] = (int) (ys[i] + speeds[i]);
            xs[i] += speedsX[i];

            if (xs[i] > 176) {
                xs[i]     = GridSprite.random.nextInt() % 176;
                ys[i]     = GridSprite.random.nextInt() % 220;
                speedsX[i]  = Math.abs(GridSprite.random.nextInt() % 3) + 1;
                speeds[i] = Math.abs(GridSprite.random.nextInt() % 3) + 1;
                frames[i] = Math.abs(GridSprite.random.nextInt() % 5);
            }

            // Each case 0 to 7 has roughly a 1 in 200 chance per particle per frame; cases 1 to 3
            // also add 1, 2 or 3 to both speeds, which only a reseed resets.
            switch (Math.abs(GridSprite.random.nextInt() % 200)) {
                case 0: transforms[i] = 0; break;
                case 1: transforms[i] = 1; speedsX[i]++; speeds[i] += 1.0f; break;
                case 2: transforms[i] = 2; speedsX[i] += 2; speeds[i] += 2.0f; break;
                case 3: transforms[i] = 3; speedsX[i] += 3; speeds[i] += 3.0f; break;
                case 4: transforms[i] = 4; break;
                case 5: transforms[i] = 5; break;
                case 6: transforms[i] = 6; break;
                case 7: transforms[i] = 7; break;
            }

            // One sprite serves every particle, so transform, position and frame are set right
            // before each paint.
            goldSprite.setTransform(transforms[i]);
            goldSprite.setPosition(xs[i] + destX, ys[i] + destY);
            goldSprite.setFrame(frames[i]);
            goldSprite.paint(graphics);
        }
    }

    // ======= Particle arrays =======
    private Sprite goldSprite;
    private int[] transforms;
    int[] frames;
    // ======= Effect sprite state =======
    Sprite effectSprite;
    /**
     * One delay per sprite frame, indexed by getFrame(), in the units drawScene divides by 30.
     */
    int[]  effectDelays;
    boolean effectActive;
    int    effectCounter;
    int    effectX;
    int    effectY;
    // ======= Scroll/layer state =======
    int    scrollX;
    int    scrollY;
    Sprite overlaySprite;
    // ======= Weather mode =======
    int    weatherMode;
    // ======= Weather sprites =======
    Sprite snowSprite;
    Sprite rainSprite;
    /**
     * Number of weather particles; it must not exceed the length of the shared xs, ys, speeds,
     * speedsX and frames arrays.
     */
    int     weatherCount;
    // ======= Hero sprite =======
    SlidingSprite hero;
    // ======= Animation table =======
    public AnimationTable table;
    boolean active = true;
    /**
     * Gates the keys 512 and 2048; when false they do nothing.
     */
    boolean menuEnabled = true;
    /**
     * Set to ask mainLoop for one more updateGroups pass this frame.
     */
    boolean pendingRedraw;

    // ======= Dialog box / text state =======
    boolean ready      = true;
    Image   speakFrame;
    Image   speakWait;
    /**
     * Top of the dialog box and the baselines of its three lines, all set by setAnchorY.
     */
    int     baseY;
    int     lineY1;
    int     lineY2;
    int     lineY3;

    // ======= Image cache =======
    Hashtable imageCache = new Hashtable();

    /**
     * Renders the weather particles inside the given area; {@code weatherMode} selects
     * snow (1), rain (2) or rain with an occasional back-buffer flash (3).
     */
    public final void drawWeather(int areaX, int areaY, int areaW, int areaH, int count, Graphics g, int destX, int destY, boolean enabled) {
        switch (weatherMode) {
            case 1:
                for (int i = 0; i < count; i++) {
                    // Snow falls by speedsX and sways by 5 * sin(speeds[i]), the phase growing 0.5
                    // per frame; a flake below the area bottom restarts on the top edge at a
                    // random x.
                    ys[i] += speedsX[i];
                    if (ys[i] > areaH + areaY) {
                        xs[i]      = GridSprite.random.nextInt() % areaW + areaX;
                        ys[i]      = areaY;
                        speedsX[i] = Math.abs(GridSprite.random.nextInt() % 3) + 1;
                        speeds[i]  = GridSprite.random.nextInt() % 20;
                        frames[i]  = Math.abs(GridSprite.random.nextInt() % 3);
                    }
                    speeds[i] = (float) (speeds[i] + 0.5);
                    snowSprite.setPosition((int) (xs[i] + 5.0 * Math.sin(speeds[i])) + destX, ys[i] + destY);
                    snowSprite.setFrame(frames[i]);
                    snowSprite.paint(g);
                }
                return;
            case 2:
                for (int i = 0; i < count; i++) {
                    // Rain falls by speedsX while every drop drifts left by speeds[0], one value
                    // shared by all; a drop leaving the bottom restarts at a random height with
                    // weatherSpeed as its fall speed.
                    ys[i] += speedsX[i];
                    xs[i] = (int) (xs[i] - speeds[0]);
                    if (ys[i] > areaH + areaY) {
                        xs[i]      = GridSprite.random.nextInt() % areaW + areaX;
                        ys[i]      = Math.abs(GridSprite.random.nextInt() % areaH) + areaY;
                        speedsX[i] = weatherSpeed;
                        frames[i]  = Math.abs(GridSprite.random.nextInt() % 3);
                    }
                    rainSprite.setPosition(xs[i] + destX, ys[i] + destY);
                    rainSprite.setFrame(frames[i]);
                    rainSprite.paint(g);
                }
                return;
            case 3:
                for (int i = 0; i < count; i++) {
                    ys[i] += speedsX[i];
                    xs[i] = (int) (xs[i] - speeds[0]);
                    if (ys[i] > areaH + areaY) {
                        // Mode 3 reseeds drops half an area further right, and each drawn drop has
                        // about a 1 in 10000 chance of painting backBuffer over the view area,
                        // clipped to 176 by 220.
                        xs[i]      = GridSprite.random.nextInt() % areaW + areaX + areaW / 2;
                        ys[i]      = Math.abs(GridSprite.random.nextInt() % areaH) + areaY;
                        speedsX[i] = weatherSpeed;
                        frames[i]  = Math.abs(GridSprite.random.nextInt() % 3);
                    }
                    rainSprite.setPosition(xs[i] + destX, ys[i] + destY);
                    rainSprite.setFrame(frames[i]);
                    rainSprite.paint(g);
                    if (GridSprite.random.nextInt() % 10000 == 0) {
                        g.drawRGB(backBuffer, 0, 1, areaX + TitleScreen.offsetX, areaY + TitleScreen.offsetY,
                                Math.min(areaW, 176), Math.min(areaH, 220), true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /** Looks up (or creates and caches) an Image from resource path. */
    public final Image getImage(String path) {
        // The cache belongs to instance, not this, so each path is decoded once and later lookups
        // reuse it.
        Image img = (Image) instance.imageCache.get(path);
        if (img == null) {
            img = readImage(path);
            instance.imageCache.put(path, img);
        }
        return img;
    }

    /** Opens a resource path and decodes it as an Image. */
    private Image readImage(String path) {
        // The stream is closed in finally on both success and failure; a decode error returns
        // null.
        InputStream is = BattleCanvas.openResource(getClass(), path);
        try {
            return Image.createImage(is);
        } catch (IOException e) {
            return null;
        } finally {
            try { is.close(); } catch (Exception e) {}
        }
    }
    // ======= Static singleton =======
    public static GameView instance;
    // ======= Screen & view state =======
    GameScreen     screen;
    LayerManager   layers;
    int            pictureY;
    int            pictureX;
    Graphics       graphics;
    int[]          pixels;
    int[]          backBuffer;

    // ======= Corner icons =======
    private Image meImage;
    private Image inImage;

    /** Saves the hero's position, frame, map and music through the save screen. */
    public final void save() {
        // The record packs the hero's skin, map stage, cell, frame, step, idle ticks and the
        // current music; its serialized form goes to saveAll with the table.
        SaveManager saveManager = new SaveManager(screen, graphics);
        saveManager.saveAll(
                table,
                new SaveRecord(instance.hero.skinName,
                        instance.map.stage,
                        instance.hero.col,
                        instance.hero.row,
                        instance.hero.getFrame(),
                        instance.hero.defaultStep,
                        instance.hero.idleTicks,
                        MapData.currentSound).serialize(),
                false, true);
    }

    /**
     * Unless {@code exit} is set, shows a yes/no prompt; choosing "no" returns,
     * choosing "yes" (or passing {@code exit}) stops the main loop.
     */
    public final void showMenu(boolean exit) {
        // Passing exit skips the prompt and stops the game at once, as gameOver does.
        if (!exit) {
            String msg = GameStrings.exitGameLabel();
            int messageX;
            int messageY;
            int selection = 0;

            TitleScreen.waitForRelease(screen);
            // The message is centred from its character count: with a width of 176, 10 characters
            // and a charWidth of 12 it starts at x 28; the yes and no labels start one charWidth
            // either side of the centre, one line lower.
            messageX = (AnimationTable.screenWidth  - msg.length() * TitleScreen.charWidth) / 2;
            messageY = (AnimationTable.screenHeight - TitleScreen.lineHeight) / 2;

            int option1X = AnimationTable.screenWidth  / 2 - TitleScreen.charWidth;
            int option2X = AnimationTable.screenWidth  / 2 + TitleScreen.charWidth;
            int labelY   = messageY + TitleScreen.lineHeight;

            confirm:
            while (true) {
                // Both labels are drawn in white, then the chosen one again in red: selection 1 is
                // yes, and 0, the default, is no.
                TitleScreen.fillScreen(graphics, 0);
                graphics.setColor(255, 255, 255);
                graphics.drawString(msg, messageX, messageY, 0);
                graphics.drawString(GameStrings.yes(), option1X, labelY, 0);
                graphics.drawString(GameStrings.no(),  option2X, labelY, 0);

                if (selection != 0) {
                    graphics.setColor(255, 0, 0);
                    graphics.drawString(GameStrings.yes(), option1X, labelY, 0);
                } else {
                    graphics.setColor(255, 0, 0);
                    graphics.drawString(GameStrings.no(),  option2X, labelY, 0);
                }

                screen.refresh();
                // Left picks yes and right picks no; fire on yes leaves the loop to stop the game,
                // fire on no returns with it still running. Keys are polled every 200 ms.
                switch (GameScreen.keyToFlags()) {
                    case GameCanvas.LEFT_PRESSED:  selection = 1; break;
                    case GameCanvas.RIGHT_PRESSED: selection = 0; break;
                    case GameCanvas.FIRE_PRESSED:
                        if (selection != 0) break confirm;
                        return;
                }
                TitleScreen.pause(200);
            }
        }
        // Clearing running ends mainLoop after its current frame, which then fades out.
        TitleScreen.confirmActive = false;
        running = false;
    }

}
