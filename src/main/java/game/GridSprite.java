/*
 * Moves a map character one 16-pixel grid cell at a time, keeping its pixel position, its cell
 * coordinates and the map's cellFlags occupancy table in step. A startMove method checks bounds
 * and the cell tables, reserves the target cell, and sets a direction flag with 16 pixels
 * remaining. The matching step method then advances moveStep pixels per call until the cell is
 * reached, frees the old cell and commits the new row or column. update drives this each frame
 * and, after enough idle frames, runs random walking, hero chasing or one script step. While
 * moving, layer order against other actors and the hero is swapped by y coordinate.
 */
package game;

import battle.BattleCanvas;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

/**
 * 地图上按格移动的角色精灵。
 * 朝向码：0 = 下，3 = 上，6 = 左，9 = 右。
 */
public class GridSprite extends Sprite {
    // 全局随机数，供随机行走使用
    static Random random = new Random(System.currentTimeMillis());

    /**
     * 精灵在场景图层管理器中的索引。
     */
    int zIndex;
    /**
     * 弧形滑动的进度（0 到 10）。
     */
    private double animProgress = 0.0;
    /**
     * Last point computed by slideBy on its arc; used only while one slide is running.
     */
    private int animX;
    private int animY;
    /**
     * 当前所在格位列。
     */
    int col;
    /**
     * 当前所在格位行。
     */
    int row;
    /**
     * 精灵所在的地图。
     */
    MapData stage;
    /**
     * 朝向码为 3 时的行走帧序列。
     */
    static int[] upFrames = { 3, 4, 5, 4 };
    /**
     * 朝向码为 0 时的行走帧序列。
     */
    static int[] downFrames = { 0, 1, 2, 1 };
    /**
     * 朝向码为 6 时的行走帧序列。
     */
    static int[] leftFrames = { 6, 7, 8, 7 };
    /**
     * 朝向码为 9 时的行走帧序列。
     */
    static int[] rightFrames = { 9, 10, 11, 10 };
    /**
     * 行走帧序列中的当前位置。
     */
    private int frameIndex;
    /**
     * AI 模式：1 = 随机行走，2 = 追踪玩家，3 = 执行脚本。
     */
    int aiMode;
    /**
     * 当前朝向码：0 = 下，3 = 上，6 = 左，9 = 右。
     */
    int direction = 0;
    /**
     * 每帧的像素移动步长。
     */
    int moveStep = 8;
    /**
     * 开始移动时使用的步长；脚本可修改此值。
     */
    int defaultStep = 8;
    /**
     * 空闲时累计的帧数。
     */
    int idleTicks;
    /**
     * 空闲帧数超过该值后才逻辑更新一次（AI 与脚本推进）。
     */
    int ticksPerAction = 4;
    /**
     * 目标移动列。
     */
    int nextCol;
    /**
     * 目标移动行。
     */
    int nextRow;
    /**
     * 是否正在向上移动。
     */
    boolean movingUp;
    /**
     * 是否正在向下移动。
     */
    boolean movingDown;
    /**
     * 是否正在向左移动。
     */
    boolean movingLeft;
    /**
     * 是否正在向右移动。
     */
    boolean movingRight;
    /**
     * 当前移动至目标格位时的剩余像素。
     */
    int stepRemaining;
    /**
     * 当前使用的精灵条。
     */
    private Image skinImage;
    /**
     * 精灵皮肤资源文件名。
     */
    String skinName;
    /**
     * 精灵条的帧列数。
     */
    int frameCols;
    /**
     * 精灵条的帧行数。
     */
    int frameRows;
    /**
     * 移动时是否播放行走动画。
     */
    boolean animate = true;
    /**
     * 空闲时是否仍播放行走动画。
     */
    boolean idleAnimated;
    /**
     * 精灵是否没有皮肤（此时不占用格位）。
     */
    boolean noSkin;
    /**
     * 为 true 时朝向不会改变。
     */
    boolean facingLocked;
    boolean grabbable;
    /**
     * 精灵是否不参与深度排序。
     */
    boolean fixedDepth;
    /**
     * 脚本等待的剩余次数。
     */
    private int waitTicks = 0;
    /**
     * 当前执行到的脚本步索引。
     */
    private int scriptIndex = 0;
    /**
     * 脚本步（ScriptStep）列表。
     */
    Vector script;
    /**
     * 脚本执行完后是否从头循环。
     */
    boolean loopScript;
    /**
     * 为 true 时移动不检测也不占用格位。
     */
    boolean passThrough;
    /**
     * 为 true 时，本格移动结束后解除 facingLocked。
     */
    boolean pushing = false;
    /**
     * 无皮肤时使用的默认图片。
     */
    static Image defaultImage;
    boolean pendingUpdate;

    /**
     * 创建默认状态精灵。
     *
     * @param map 精灵所在的地图。
     */
    GridSprite(MapData map) {
        // Sprite needs an image before loadSkin runs, so defaultImage is passed first. It must
        // already be loaded, because the Sprite constructor rejects a null image. The 3 by 4 grid
        // matches frame numbers 0 to 11 used by the walk sequences.
        super(GridSprite.defaultImage, 3, 4);
        frameCols = 3;
        frameRows = 4;
        stage = map;
        // col and row are still 0 here, so any cellFlags write made by loadSkin lands on cell 0,0.
        loadSkin("", frameCols, frameRows);
    }

    /**
     * 创建已加载精灵皮肤的精灵。
     *
     * @param map 精灵所在的地图。
     * @param sprite 要使用的精灵条文件名。
     */
    GridSprite(MapData map, String sprite) {
        super(GridSprite.defaultImage, 3, 4);
        frameCols = 3;
        frameRows = 4;
        stage = map;
        loadSkin(sprite, frameCols, frameRows);
    }

    /**
     * 根据场景图层中的当前顺序重新设置所有精灵的 zIndex。
     */
    public static void updateLayerIndices() {
        // zIndex must mirror the LayerManager position, because the depth methods reinsert sprites
        // at these indices. Refresh it whenever the layer list changes.
        for (int i = 0; i < GameView.instance.map.backgroundLayers.getSize(); i++) {
            Layer l;
            if ((l = GameView.instance.map.backgroundLayers.getLayerAt(i)) instanceof GridSprite) {
                ((GridSprite) l).zIndex = i;
            }
        }
    }

    /**
     * 加载指定的精灵条。如果 spriteName 为空字符串，则使用 defaultImage。
     *
     * @param spriteName 资源文件名（位于 /images/man/ 下）。
     * @param cols 动画列数。
     * @param rows 动画行数。
     */
    public final void loadSkin(String spriteName, int cols, int rows) {
        // An empty name means no skin. The sprite shows defaultImage and clears its cell flag, and
        // markCellBlocked skips skinless sprites from then on.
        if (spriteName.equals("")) {
            skinImage = defaultImage;
            noSkin = true;
            if (GameView.instance.map != null)
                GameView.instance.map.cellFlags[row][col] = 0;
        } else {
            StringBuffer src = new StringBuffer("/images/man/");
            noSkin = false;
            skinImage = GameView.instance.getImage(src.append(spriteName).toString());
            // The map check allows building sprites before GameView has a map; in that case no
            // cell is touched.
            if (GameView.instance.map != null)
                markCellBlocked(col, row);
        }
        skinName = spriteName;
        // Frame size is the strip size divided by cols and rows; for example, a 48x64 strip with 3
        // by 4 gives 16x16 frames. The reference pixel is then put at the frame centre.
        setImage(skinImage, skinImage.getWidth() / cols, skinImage.getHeight() / rows);
        defineReferencePixel(getWidth() / 2, getHeight() / 2);
    }

    /**
     * 将精灵直接移动到指定的地图格位，跳过动画。
     *
     * @param col 目标格位列（左起，0 起）。
     * @param row 目标格位行（上起，0 起）。
     */
    public final void placeAt(int col, int row) {
        Object map = null;
        if (BattleCanvas.checkHash17()) {
            return;
        }
        this.col = col;
        this.row = row;
        movingUp = false;
        movingDown = false;
        movingLeft = false;
        movingRight = false;
        stepRemaining = 0;
        // Cells are 16 pixels; the frame is centred horizontally on the cell and bottom-aligned to
        // it. Example: a 24x32 frame at col 2, row 3 goes to x = 32 - 4 = 28, y = 48 - 16 = 32.
        setPosition((col << 4) - (getWidth() - 16) / 2, (row << 4) - (getHeight() - 16));
    }

    /**
     * 将数值归整为 0、3、6、9 之一作为当前朝向。
     *
     * @param direction 朝向数值。
     */
    public final void snapDirection(int direction) {
        // Rounds down to a multiple of three, capped at 9: 7 becomes 6 and 12 becomes 9. A
        // negative value leaves the direction unchanged.
        if (direction >= 9) {
            this.direction = 9;
        } else if (direction >= 6) {
            this.direction = 6;
        } else if (direction >= 3) {
            this.direction = 3;
        } else if (direction >= 0) {
            this.direction = 0;
        }
    }

    /**
     * 尝试让精灵向上移动一格。
     *
     * @param forceMove 为 true 时强制移动，忽略占用检测。
     * @return 移动已登记则返回 true，否则返回 false。
     */
    public boolean startMoveUp(boolean forceMove) {
        // loadSkin sets skinName, to an empty string for skinless sprites, so this test only stops
        // sprites whose skinName is null.
        if (skinName != null) {
            nextRow = row - 1;
            // Row 0 is the top edge. With forceMove the tables are not consulted and the target is
            // not reserved, which lets passThrough sprites overlap others.
            if (nextRow >= 0 && (forceMove || isCellFree(col, nextRow))) {
                if (!forceMove) {
                    markCellBlocked(col, nextRow);
                }
                // The target is reserved for the whole move; the old cell is freed only when
                // stepUp finishes. 16 pixels is one cell, so at step 8 a move takes two step
                // calls.
                moveStep = defaultStep;
                movingUp = true;
                stepRemaining = 16;
                return true;
            }
        }
        return false;
    }

    /**
     * 尝试让精灵向下移动一格。
     *
     * @param forceMove 为 true 时强制移动，忽略占用检测。
     * @return 移动已登记则返回 true，否则返回 false。
     */
    public boolean startMoveDown(boolean forceMove) {
        if (skinName != null) {
            nextRow = row + 1;
            // stage.rows bounds the bottom edge; otherwise this follows startMoveUp.
            if (nextRow < stage.rows && (forceMove || isCellFree(col, nextRow))) {
                if (!forceMove) {
                    markCellBlocked(col, nextRow);
                }
                moveStep = defaultStep;
                movingDown = true;
                stepRemaining = 16;
                return true;
            }
        }
        return false;
    }

    /**
     * 尝试让精灵向左移动一格。
     *
     * @param forceMove 为 true 时强制移动，忽略占用检测。
     * @return 移动已登记则返回 true，否则返回 false。
     */
    public boolean startMoveLeft(boolean forceMove) {
        if (skinName != null) {
            nextCol = col - 1;
            // Column 0 is the left edge; otherwise this follows startMoveUp.
            if (nextCol >= 0 && (forceMove || isCellFree(nextCol, row))) {
                if (!forceMove) {
                    markCellBlocked(nextCol, row);
                }
                moveStep = defaultStep;
                movingLeft = true;
                stepRemaining = 16;
                return true;
            }
        }
        return false;
    }

    /**
     * 尝试让精灵向右移动一格。
     *
     * @param forceMove 为 true 时强制移动，忽略占用检测。
     * @return 移动已登记则返回 true，否则返回 false。
     */
    public boolean startMoveRight(boolean forceMove) {
        if (skinName != null) {
            nextCol = col + 1;
            // stage.columns bounds the right edge; otherwise this follows startMoveUp.
            if (nextCol < stage.columns && (forceMove || isCellFree(nextCol, row))) {
                if (!forceMove) {
                    markCellBlocked(nextCol, row);
                }
                moveStep = defaultStep;
                movingRight = true;
                stepRemaining = 16;
                return true;
            }
        }
        return false;
    }

    /**
     * 将指定格位标记为阻塞（无皮肤时不标记）。
     *
     * @param col 目标格位列（左起，0 起）。
     * @param row 目标格位行（上起，0 起）。
     */
    public final void markCellBlocked(int col, int row) {
        // Only sprites with a skin write the table, so skinless sprites never block other movers.
        if (!noSkin) {
            stage.cellFlags[row][col] = 1;
        }
    }

    /**
     * 将朝向设为 3（向上移动时使用）。
     */
    public final void faceUp() {
        // Direction codes double as frame numbers: 0, 3, 6 and 9 are the first frame of each
        // facing's row in the 3-column strip. Skipping an unchanged facing keeps a running walk
        // cycle from being reset.
        if (!facingLocked && direction != 3) {
            direction = 3;
            setFrame(3);
        }
    }

    /**
     * 将朝向设为 0（向下移动时使用）。
     */
    public final void faceDown() {
        if (!facingLocked && direction != 0) {
            direction = 0;
            setFrame(0);
        }
    }

    /**
     * 将朝向设为 6（向左移动时使用）。
     */
    public final void faceLeft() {
        if (!facingLocked && direction != 6) {
            direction = 6;
            setFrame(6);
        }
    }

    /**
     * 将朝向设为 9（向右移动时使用）。
     */
    public final void faceRight() {
        if (!facingLocked && direction != 9) {
            direction = 9;
            setFrame(9);
        }
    }

    /**
     * 每帧更新精灵的逻辑：精灵当前正移动则执行移动，否则仅更新计时器并在空闲时执行 AI。
     */
    public final void update() {
        // Flags are checked up, down, left, right, so if several were set only the first would be
        // serviced. idleTicks does not grow while moving.
        if (movingUp) {
            stepUp();
        } else if (movingDown) {
            stepDown();
        } else if (movingLeft) {
            stepLeft();
        } else if (movingRight) {
            stepRight();
        } else if (idleTicks > ticksPerAction) {
            switch (aiMode) {
            case 1: // AI_RANDOM_WALK
                chooseRandomMove();
                break;
            case 2: // AI_CHASE_PLAYER
                chasePlayer();
                break;
            case 3: { // AI_SCRIPT
                // A wait step stores its value here. Each later logic tick consumes one count
                // instead of running a step, so a value of 3 skips three logic ticks.
                if (waitTicks > 0) {
                    waitTicks--;
                } else if (scriptIndex < script.size()) {
                    ScriptStep s = (ScriptStep) script.elementAt(scriptIndex);
                    switch (s.type) {
                    case 0: // 向上走
                        // Without passThrough, the step method starts the move itself under the
                        // normal occupancy check. With it, the move is forced first, which ignores
                        // both tables. Either way the step call moves only the first moveStep
                        // pixels; later frames finish the cell.
                        if (passThrough) { startMoveUp(true); stepUp(); } else stepUp();
                        break;
                    case 1: // 向下走
                        if (passThrough) { startMoveDown(true); stepDown(); } else stepDown();
                        break;
                    case 2: // 向左走
                        if (passThrough) { startMoveLeft(true); stepLeft(); } else stepLeft();
                        break;
                    case 3: // 向右走
                        if (passThrough) { startMoveRight(true); stepRight(); } else stepRight();
                        break;
                    case 4: // 随机走一步
                        chooseRandomMove();
                        break;
                    case 5: // 追踪玩家
                        chasePlayer();
                        break;
                    case 6: // 远离玩家
                        // Moves away from the hero, vertically first; when the hero shares the row
                        // the sprite moves up. A horizontal escape is tried only when the chosen
                        // vertical move cannot start.
                        if (GameView.instance.hero.row < row
                                && startMoveDown(passThrough)) stepDown();
                        else if (GameView.instance.hero.row >= row
                                && startMoveUp(passThrough)) stepUp();
                        else if (GameView.instance.hero.col < col
                                && startMoveRight(passThrough)) stepRight();
                        else if (GameView.instance.hero.col >= col
                                && startMoveLeft(passThrough)) stepLeft();
                        break;
                    case 7: // 保持朝向前进一格
                        // The lock is held only for the first step call. Later frames continue the
                        // move through update without it.
                        facingLocked = true;
                        switch (direction) {
                        case 0: stepDown(); break;
                        case 3: stepUp(); break;
                        case 6: stepLeft(); break;
                        case 9: stepRight(); break;
                        }
                        facingLocked = false;
                        break;
                    case 8: // 保持朝向反向移动一格
                        // Steps backwards while keeping the current facing. facingLocked stops the
                        // step's face call from turning the sprite, and pushing makes the step
                        // method lift the lock once the cell is reached.
                        pushing = true;
                        facingLocked = true;
                        switch (direction) {
                        case 0: stepUp(); break;
                        case 3: stepDown(); break;
                        case 6: stepRight(); break;
                        case 9: stepLeft(); break;
                        }
                        break;
                    case 9: // 弧形滑动
                        // slideBy runs its whole animation before returning, so this script tick
                        // lasts about half a second.
                        slideBy(s.dx, s.dy);
                        break;
                    case 10: // 等待
                        waitTicks = s.value;
                        break;
                    case 11:
                        faceUp(); break;
                    case 12:
                        faceDown(); break;
                    case 13:
                        faceLeft(); break;
                    case 14:
                        faceRight(); break;
                    case 15: // 设置步长
                        // Takes effect on the next move started, because the startMove methods
                        // copy defaultStep into moveStep.
                        defaultStep = s.value;
                        break;
                    case 16: // 设置动作间隔
                        ticksPerAction = s.value;
                        break;
                    }
                    // The index advances after every step type, including a blocked move and a
                    // wait that has just been set. At the end of the list, loopScript rewinds to 0
                    // on the next logic tick without running a step; otherwise the sprite stays
                    // idle.
                    scriptIndex++;
                } else if (loopScript) {
                    scriptIndex = 0;
                }
                break;
            }
            }
            idleTicks = 0;
        } else {
            // The idle animation advances the current facing's walk sequence once per idle frame.
            if (idleAnimated) animateFrame();
            idleTicks++;
        }
    }

    /** 选择随机方向移动。 */
    private void chooseRandomMove() {
        // Math.abs turns negative remainders from nextInt into 0 to 9. Only 0 to 3 move, so about
        // four logic ticks in ten produce a step.
        switch (Math.abs(random.nextInt() % 10)) {
        case 0: stepUp(); break;
        case 1: stepDown(); break;
        case 2: stepLeft(); break;
        case 3: stepRight(); break;
        }
    }

    /** 朝向玩家移动一格（优先上下，再左右）。 */
    private void chasePlayer() {
        // Vertical distance is closed first. Horizontal moves are tried when the hero shares the
        // row or the vertical move cannot start; on the hero's own cell nothing happens.
        if (GameView.instance.hero.row < row && startMoveUp(passThrough)) stepUp();
        else if (GameView.instance.hero.row > row && startMoveDown(passThrough)) stepDown();
        else if (GameView.instance.hero.col < col && startMoveLeft(passThrough)) stepLeft();
        else if (GameView.instance.hero.col > col && startMoveRight(passThrough)) stepRight();
    }

    /**
     * 更新当前朝向的帧指针动画。
     */
    public final void animateFrame() {
        // frameIndex walks the four-entry sequence, and on the fifth call it shows the facing's
        // first frame and resets. For left this gives 6, 7, 8, 7, 6. The index is shared by all
        // facings, so after a turn the cycle continues from where it was.
        switch (direction) {
        case 3:
            if (frameIndex < upFrames.length) {
                setFrame(upFrames[frameIndex]);
                frameIndex++;
            } else {
                setFrame(3);
                frameIndex = 0;
            }
            break;
        case 0:
            if (frameIndex < downFrames.length) {
                setFrame(downFrames[frameIndex]);
                frameIndex++;
            } else {
                setFrame(0);
                frameIndex = 0;
            }
            break;
        case 6:
            if (frameIndex < leftFrames.length) {
                setFrame(leftFrames[frameIndex]);
                frameIndex++;
            } else {
                setFrame(6);
                frameIndex = 0;
            }
            break;
        case 9:
            if (frameIndex < rightFrames.length) {
                setFrame(rightFrames[frameIndex]);
                frameIndex++;
            } else {
                setFrame(9);
                frameIndex = 0;
            }
            break;
        }
    }

    /**
     * 若限制尚允许则进行一步移动。
     *
     * @return 移动已执行则返回 true，否则返回 false。
     */
    public boolean stepUp() {
        // The facing is set before the move check, so a blocked step still turns the sprite toward
        // the target.
        faceUp();
        // Continues the move already under way or tries to start one; each successful call moves
        // moveStep pixels.
        if (movingUp || startMoveUp(passThrough)) {
            updateDepthOrder();
            move(0, -moveStep);
            // The frame advances only when the remaining distance is a multiple of 8. At step 8
            // that is both calls (16, 8); at step 4 it is two of four calls (16, 8).
            if (stepRemaining % 8 == 0 && animate) {
                animateFrame();
            }
            stepRemaining -= moveStep;
            // Using <= 0 ends the move after as many calls as step 16 needs, rounded up; at step 6
            // the remaining distance goes 16, 10, 4 and then -2.
            if (stepRemaining <= 0) {
                // The old cell is freed and the target becomes current. startMoveUp reserved that
                // target unless the move was forced.
                stage.cellFlags[row][col] = 0;
                row = nextRow;
                if (pushing) { pushing = false; facingLocked = false; }
                movingUp = false;
            }
            return true;
        }
        return false;
    }

    /**
     * 若限制尚允许则进行一步移动。
     *
     * @return 移动已执行则返回 true，否则返回 false。
     */
    public boolean stepDown() {
        faceDown();
        if (movingDown || startMoveDown(passThrough)) {
            updateDepthOrder();
            move(0, moveStep);
            if (stepRemaining % 8 == 0 && animate) {
                animateFrame();
            }
            stepRemaining -= moveStep;
            if (stepRemaining <= 0) {
                stage.cellFlags[row][col] = 0;
                row = nextRow;
                if (pushing) { pushing = false; facingLocked = false; }
                movingDown = false;
            }
            return true;
        }
        return false;
    }

    /**
     * 若限制尚允许则进行一步移动。
     *
     * @return 移动已执行则返回 true，否则返回 false。
     */
    public boolean stepLeft() {
        Object map = null;
        if (BattleCanvas.checkHash17()) {
            return false;
        }
        faceLeft();
        if (movingLeft || startMoveLeft(passThrough)) {
            updateDepthOrder();
            // Same sequence as stepUp, moving along negative x and committing col.
            move(-moveStep, 0);
            if (stepRemaining % 8 == 0 && animate) {
                animateFrame();
            }
            stepRemaining -= moveStep;
            if (stepRemaining <= 0) {
                stage.cellFlags[row][col] = 0;
                col = nextCol;
                if (pushing) { pushing = false; facingLocked = false; }
                movingLeft = false;
            }
            return true;
        }
        return false;
    }

    /**
     * 若限制尚允许则进行一步移动。
     *
     * @return 移动已执行则返回 true，否则返回 false。
     */
    public boolean stepRight() {
        faceRight();
        if (movingRight || startMoveRight(passThrough)) {
            updateDepthOrder();
            // Same sequence as stepUp, moving along positive x and committing col.
            move(moveStep, 0);
            if (stepRemaining % 8 == 0 && animate) {
                animateFrame();
            }
            stepRemaining -= moveStep;
            if (stepRemaining <= 0) {
                stage.cellFlags[row][col] = 0;
                col = nextCol;
                if (pushing) { pushing = false; facingLocked = false; }
                movingRight = false;
            }
            return true;
        }
        return false;
    }

    /**
     * 将精灵沿弧形路径滑到相对偏移位置。
     *
     * @param dx 列偏移量。
     * @param dy 行偏移量。
     */
    public final void slideBy(int dx, int dy) {
        int targetCol = col + dx;
        int targetRow = row + dy;
        // Only bounds and cellFlags are checked; unlike isCellFree, the terrain table cells is not
        // consulted.
        if (targetCol < 0 || targetCol >= stage.columns || targetRow < 0 || targetRow >= stage.rows
                || stage.cellFlags[targetRow][targetCol] != 0) {
            return;
        }
        int initialX = getX();
        int initialY = getY();
        int targetX = targetCol << 4;
        int targetY = (targetRow << 4) - getHeight() / 2;
        // The position mixes start, target and peak with weights (1-t)^2, t^2 and t(1-t). At t =
        // 0.5 each weight is 0.25. Example on x: start 0, target 32, peak 32 gives 16.
        int peakX = targetX + initialX;
        int peakY = initialY + targetY - targetY / 4;
        // Ten iterations of 50 ms run on the calling thread, redrawing each time. animProgress is
        // reset afterwards so the next slide starts from 0.
        while (animProgress < 10.0) {
            animProgress += 1.0;
            double t = animProgress / 10.0;
            animX = (int) ((1.0 - t) * (1.0 - t) * initialX + t * t * targetX + t * (1.0 - t) * peakX);
            animY = (int) ((1.0 - t) * (1.0 - t) * initialY + t * t * targetY + t * (1.0 - t) * peakY);
            setPosition(animX, animY);
            GameView.instance.render();
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }
        // A zero offset leaves occupancy alone. Otherwise the target is reserved before the old
        // cell is cleared, which keeps both right even when they are the same row.
        if (dy != 0 || dx != 0) {
            markCellBlocked(targetCol, targetRow);
            stage.cellFlags[row][col] = 0;
            col = targetCol;
            row = targetRow;
        }
        animProgress = 0.0;
    }

    /**
     * 修改开始移动时使用的步长（速度）。
     *
     * @param speed 新的步长（像素）。
     */
    public final void setDefaultStep(int speed) {
        defaultStep = speed;
    }

    /**
     * 修改空闲帧数超过多少后才逻辑更新一次的门槛。
     *
     * @param ticks 新的门槛值（帧）。
     */
    public final void setTicksPerAction(int ticks) {
        ticksPerAction = ticks;
    }

    /**
     * 与场景中的其他角色及玩家比较 y 坐标，重叠时交换图层顺序。
     */
    public void updateDepthOrder() {
        // Fixed-depth sprites never reorder. When sprites overlap, the one lower on screen (larger
        // y) gets the smaller index. LayerManager draws index 0 nearest the viewer, so that sprite
        // appears in front. Actors are handled before the hero.
        if (!fixedDepth) {
            sortDepthAgainstActors();
            if (GameView.instance.hero.skinName != null
                    && collidesWith(GameView.instance.hero, false)) {
                // A swap happens only when the order is wrong. Example: this sprite at y 40
                // overlapping the hero at y 30, with indices 5 and 2, swaps to 2 and 5.
                if (getY() > GameView.instance.hero.getY()) {
                    if (!GameView.instance.hero.fixedDepth
                            && zIndex > GameView.instance.hero.zIndex) {
                        int tmp = zIndex;
                        zIndex = GameView.instance.hero.zIndex;
                        GameView.instance.hero.zIndex = tmp;
                        // insert moves a layer already in the LayerManager to the new index, so
                        // two inserts swap the pair.
                        GameView.instance.map.backgroundLayers.insert(this, zIndex);
                        GameView.instance.map.backgroundLayers.insert(GameView.instance.hero,
                                GameView.instance.hero.zIndex);
                        return;
                    }
                } else if (getY() < GameView.instance.hero.getY()
                        && !GameView.instance.hero.fixedDepth
                        && GameView.instance.hero.zIndex > zIndex) {
                    int tmp = zIndex;
                    zIndex = GameView.instance.hero.zIndex;
                    GameView.instance.hero.zIndex = tmp;
                    GameView.instance.map.backgroundLayers.insert(GameView.instance.hero,
                            GameView.instance.hero.zIndex);
                    GameView.instance.map.backgroundLayers.insert(this, zIndex);
                }
            }
        }
    }

    /** 根据 y 坐标与场景中的每个角色比较深度。 */
    public final void sortDepthAgainstActors() {
        // Each groups entry is a ResourceReader whose sprite field is an actor. Only actors with a
        // skinName that overlap this sprite are compared. If this sprite is itself listed, equal y
        // values cause no swap.
        for (int i = 0; i < GameView.instance.map.groups.size(); i++) {
            GridSprite other;
            if ((other = ((ResourceReader) GameView.instance.map.groups.elementAt(i)).sprite).skinName != null
                    && collidesWith(other, false)) {
                if (getY() > other.getY()) {
                    if (!other.fixedDepth && zIndex > other.zIndex) {
                        int tmp = zIndex;
                        zIndex = other.zIndex;
                        other.zIndex = tmp;
                        GameView.instance.map.backgroundLayers.insert(this, zIndex);
                        GameView.instance.map.backgroundLayers.insert(other, other.zIndex);
                    }
                } else if (getY() < other.getY()) {
                    if (!other.fixedDepth && other.zIndex > zIndex) {
                        int tmp = zIndex;
                        zIndex = other.zIndex;
                        other.zIndex = tmp;
                        GameView.instance.map.backgroundLayers.insert(other, other.zIndex);
                        GameView.instance.map.backgroundLayers.insert(this, zIndex);
                    }
                }
            }
        }
    }

    /**
     * 判断是否可以移动到指定格位。
     *
     * @param x 目标格位列（左起，0 起）。
     * @param y 目标格位行（上起，0 起）。
     * @return 两张格位表在该处均为 0 则返回 true，否则返回 false。
     */
    public final boolean isCellFree(int x, int y) {
        // Cells are indexed row first. Both the sprite occupancy table and the map's own table
        // must be 0. No bounds check is made, so callers check range first.
        if (stage.cellFlags[y][x] == 0 && stage.cells[y][x] == 0) {
            return true;
        }
        return false;
    }

    /**
     * 将精灵当前朝向切换到待机帧。
     */
    public final void showStandFrame() {
        // Stand frames are the middle entries of each walk sequence: 1, 4, 7 and 10.
        switch (direction) {
        case 3:
            setFrame(4);
            break;
        case 0:
            setFrame(1);
            break;
        case 6:
            setFrame(7);
            break;
        case 9:
            setFrame(10);
            break;
        }
    }
}
