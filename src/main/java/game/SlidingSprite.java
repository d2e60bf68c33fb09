/*
 * Moves a grid-bound hero one cell at a time by sliding, drags any actor he holds along beside
 * him, and counts finished steps to trigger random battles. A move begins in a startMove method,
 * which checks the target cells, reserves them in the stage's cellFlags grid and sets the moving
 * flag and stepRemaining. It then advances through repeated calls to the matching step method,
 * which shifts both sprites by moveStep per call. When stepRemaining is used up, the step method
 * commits the new row or column, clears the old cell and increments stepCount.
 * checkRandomEncounter compares that count with a randomly drawn threshold and runs a blocking
 * battle when it is exceeded.
 */
package game;

import battle.BattleCanvas;

/**
 * The hero sprite adds a held actor and an encounter step counter to GridSprite's cell movement.
 */
public final class SlidingSprite extends GridSprite {
    /**
     * Cleared on construction and not read by the code here.
     */
    boolean actionRequested;
    /**
     * Tells which side of the hero the held actor sits on; each startMove checks these in the
     * order above, below, left, right, so only the first set flag counts. While any of them is
     * set, heldActor must be non-null, because every held branch reads
     * heldActor.sprite.passThrough.
     */
    public boolean heldAbove;
    public boolean heldBelow;
    public boolean heldToLeft;
    public boolean heldToRight;
    // The actor the hero holds (grabbed with fire); it is moved along with him
    ResourceReader heldActor;
    /**
     * Number of completed steps that must be exceeded before checkRandomEncounter starts a battle.
     */
    private int encounterSteps;
    /**
     * Completed cell moves since the last resetEncounterSteps; it only grows when a step method
     * finishes a whole cell.
     */
    private int stepCount;

    /**
     * The encounter threshold is drawn here, so the first battle follows the same step rule as
     * later ones.
     */
    public SlidingSprite(MapData md, String flags) {
        super(md, flags);
        this.actionRequested = false;
        this.resetEncounterSteps();
    }

    /**
     * Restarts the count and draws a new threshold from the stage's encounter settings;
     * checkRandomEncounter calls it before every battle.
     */
    final void resetEncounterSteps() {
        this.stepCount = 0;
        // A zero range would make the % below throw ArithmeticException, so the fixed minimum is
        // used instead.
        if (super.stage.encounterStepRange != 0) {
            // Example: minimum 20, range 10 and a draw of 37 gives 20 + 37 % 10 = 27. Java's %
            // keeps the sign of the draw, so the result falls within range - 1 of
            // encounterMinSteps on either side.
            this.encounterSteps = super.stage.encounterMinSteps + random.nextInt() % super.stage.encounterStepRange;
        } else {
            this.encounterSteps = super.stage.encounterMinSteps;
        }
    }

    /**
     * Tries to begin a one-cell move up and returns true if it started, having already reserved
     * the target cells. When forceMove is true, the hero's own target cell is not tested. stepUp
     * passes the hero's passThrough flag as forceMove. A held actor whose sprite has passThrough
     * set is never tested, reserved or cleared on the grid.
     */
    public final boolean startMoveUp(final boolean forceMove) {
        // Every move starts at the default speed, whatever moveStep a previous slide used.
        super.moveStep = super.defaultStep;
        super.nextRow = super.row - 1;
        boolean started = false;
        // The held actor is ahead in the direction of travel, so the hero will step into its
        // current cell. Only the cell beyond it, two rows up, is tested and reserved. The held
        // actor's current cell keeps its flag and becomes the hero's.
        if (this.heldAbove) {
            final int heldRow = super.nextRow - 1;
            if (heldRow >= 0 && (this.heldActor.sprite.passThrough || this.isCellFree(super.col, heldRow))) {
                this.markCellBlocked(super.col, heldRow);
                if (!forceMove) {
                    // The hero's starting cell is released at once unless he moves with forceMove.
                    super.stage.cellFlags[super.row][super.col] = 0;
                }
                super.movingUp = true;
                // A slide lasts 16 units of travel, and each step call spends moveStep of them;
                // with moveStep 4 that is four calls per cell.
                super.stepRemaining = 16;
                started = true;
            }
        } else if (this.heldBelow) {
            final int heldRow = super.row + 1;
            if (super.nextRow >= 0 && (forceMove || this.isCellFree(super.col, super.nextRow))) {
                this.markCellBlocked(super.col, super.nextRow);
                if (!this.heldActor.sprite.passThrough) {
                    super.stage.cellFlags[heldRow][super.col] = 0;
                }
                super.movingUp = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (this.heldToLeft) {
            final int heldCol = super.col - 1;
            if ((forceMove || this.isCellFree(super.col, super.nextRow)) && (this.heldActor.sprite.passThrough || this.isCellFree(heldCol, super.nextRow))) {
                this.markCellBlocked(super.col, super.nextRow);
                this.markCellBlocked(heldCol, super.nextRow);
                if (!forceMove) {
                    super.stage.cellFlags[super.row][super.col] = 0;
                }
                if (!this.heldActor.sprite.passThrough) {
                    super.stage.cellFlags[super.row][heldCol] = 0;
                }
                super.movingUp = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (this.heldToRight) {
            final int heldCol = super.col + 1;
            if ((forceMove || this.isCellFree(super.col, super.nextRow)) && (this.heldActor.sprite.passThrough || this.isCellFree(heldCol, super.nextRow))) {
                this.markCellBlocked(super.col, super.nextRow);
                this.markCellBlocked(heldCol, super.nextRow);
                if (!forceMove) {
                    super.stage.cellFlags[super.row][super.col] = 0;
                }
                if (!this.heldActor.sprite.passThrough) {
                    super.stage.cellFlags[super.row][heldCol] = 0;
                }
                super.movingUp = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (super.nextRow >= 0 && (forceMove || this.isCellFree(super.col, super.nextRow))) {
            if (!forceMove) {
                this.markCellBlocked(super.col, super.nextRow);
            }
            super.movingUp = true;
            super.stepRemaining = 16;
            started = true;
        }
        // False means nothing changed except moveStep and nextRow; the moving flag stays clear, so
        // the next step call tries again.
        return started;
    }

    /**
     * Same scheme as startMoveUp, mirrored. Here heldBelow is the case where the held actor is
     * ahead, and the lower bound is stage.rows.
     */
    public final boolean startMoveDown(final boolean forceMove) {
        super.moveStep = super.defaultStep;
        super.nextRow = super.row + 1;
        boolean started = false;
        if (this.heldAbove) {
            final int heldRow = super.row - 1;
            if (super.nextRow < super.stage.rows && (forceMove || this.isCellFree(super.col, super.nextRow))) {
                this.markCellBlocked(super.col, super.nextRow);
                if (!this.heldActor.sprite.passThrough) {
                    super.stage.cellFlags[heldRow][super.col] = 0;
                }
                super.movingDown = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (this.heldBelow) {
            final int heldRow = super.nextRow + 1;
            // With the held actor ahead, only the cell two rows below the hero is tested and
            // reserved.
            if (heldRow < super.stage.rows && (this.heldActor.sprite.passThrough || this.isCellFree(super.col, heldRow))) {
                this.markCellBlocked(super.col, heldRow);
                if (!forceMove) {
                    super.stage.cellFlags[super.row][super.col] = 0;
                }
                super.movingDown = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (this.heldToLeft) {
            if (super.nextRow < super.stage.rows) {
                final int heldCol = super.col - 1;
                if ((forceMove || this.isCellFree(super.col, super.nextRow)) && (this.heldActor.sprite.passThrough || this.isCellFree(heldCol, super.nextRow))) {
                    this.markCellBlocked(super.col, super.nextRow);
                    this.markCellBlocked(heldCol, super.nextRow);
                    if (!forceMove) {
                        super.stage.cellFlags[super.row][super.col] = 0;
                    }
                    if (!this.heldActor.sprite.passThrough) {
                        super.stage.cellFlags[super.row][heldCol] = 0;
                    }
                    super.movingDown = true;
                    super.stepRemaining = 16;
                    started = true;
                }
            }
        } else if (this.heldToRight) {
            if (super.nextRow < super.stage.rows) {
                final int heldCol = super.col + 1;
                if ((forceMove || this.isCellFree(super.col, super.nextRow)) && (this.heldActor.sprite.passThrough || this.isCellFree(heldCol, super.nextRow))) {
                    this.markCellBlocked(super.col, super.nextRow);
                    this.markCellBlocked(heldCol, super.nextRow);
                    if (!forceMove) {
                        super.stage.cellFlags[super.row][super.col] = 0;
                    }
                    if (!this.heldActor.sprite.passThrough) {
                        super.stage.cellFlags[super.row][heldCol] = 0;
                    }
                    super.movingDown = true;
                    super.stepRemaining = 16;
                    started = true;
                }
            }
        } else if (super.nextRow < super.stage.rows && (forceMove || this.isCellFree(super.col, super.nextRow))) {
            if (!forceMove) {
                this.markCellBlocked(super.col, super.nextRow);
            }
            super.movingDown = true;
            super.stepRemaining = 16;
            started = true;
        }
        return started;
    }

    /**
     * Same scheme for a move left: heldToLeft has the held actor ahead, heldToRight has it
     * trailing, and the above and below cases move both sprites sideways together.
     */
    public final boolean startMoveLeft(final boolean forceMove) {
        super.moveStep = super.defaultStep;
        super.nextCol = super.col - 1;
        boolean started = false;
        if (this.heldAbove) {
            if (super.nextCol >= 0) {
                final int heldRow = super.row - 1;
                if ((forceMove || this.isCellFree(super.nextCol, super.row)) && (this.heldActor.sprite.passThrough || this.isCellFree(super.nextCol, heldRow))) {
                    this.markCellBlocked(super.nextCol, super.row);
                    this.markCellBlocked(super.nextCol, heldRow);
                    if (!forceMove) {
                        super.stage.cellFlags[super.row][super.col] = 0;
                    }
                    if (!this.heldActor.sprite.passThrough) {
                        super.stage.cellFlags[heldRow][super.col] = 0;
                    }
                    super.movingLeft = true;
                    super.stepRemaining = 16;
                    started = true;
                }
            }
        } else if (this.heldBelow) {
            final int heldRow = super.row + 1;
            if (super.nextCol >= 0 && (forceMove || this.isCellFree(super.nextCol, super.row)) && (this.heldActor.sprite.passThrough || this.isCellFree(super.nextCol, heldRow))) {
                this.markCellBlocked(super.nextCol, super.row);
                this.markCellBlocked(super.nextCol, heldRow);
                if (!forceMove) {
                    super.stage.cellFlags[super.row][super.col] = 0;
                }
                if (!this.heldActor.sprite.passThrough) {
                    super.stage.cellFlags[heldRow][super.col] = 0;
                }
                super.movingLeft = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (this.heldToLeft) {
            // Cell beyond the held actor; a negative value means it would leave the grid, so the
            // move is refused.
            final int heldCol = super.nextCol - 1;
            if (heldCol >= 0 && (this.heldActor.sprite.passThrough || this.isCellFree(heldCol, super.row))) {
                this.markCellBlocked(heldCol, super.row);
                if (!forceMove) {
                    super.stage.cellFlags[super.row][super.col] = 0;
                }
                super.movingLeft = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (this.heldToRight) {
            // The held actor trails on the right, so only the hero's target cell is tested; the
            // actor's cell is freed because it slides into the hero's.
            if (super.nextCol >= 0) {
                final int heldCol = super.col + 1;
                if (forceMove || this.isCellFree(super.nextCol, super.row)) {
                    this.markCellBlocked(super.nextCol, super.row);
                    if (!this.heldActor.sprite.passThrough) {
                        super.stage.cellFlags[super.row][heldCol] = 0;
                    }
                    super.movingLeft = true;
                    super.stepRemaining = 16;
                    started = true;
                }
            }
        } else if (super.nextCol >= 0 && (forceMove || this.isCellFree(super.nextCol, super.row))) {
            if (!forceMove) {
                this.markCellBlocked(super.nextCol, super.row);
            }
            super.movingLeft = true;
            super.stepRemaining = 16;
            started = true;
        }
        return started;
    }

    /**
     * Mirror of startMoveLeft, bounded by stage.columns; here heldToRight is the case with the
     * held actor ahead.
     */
    public final boolean startMoveRight(final boolean forceMove) {
        super.moveStep = super.defaultStep;
        super.nextCol = super.col + 1;
        boolean started = false;
        if (this.heldAbove) {
            if (super.nextCol < super.stage.columns) {
                final int heldRow = super.row - 1;
                if ((forceMove || this.isCellFree(super.nextCol, super.row)) && (this.heldActor.sprite.passThrough || this.isCellFree(super.nextCol, heldRow))) {
                    this.markCellBlocked(super.nextCol, super.row);
                    this.markCellBlocked(super.nextCol, heldRow);
                    if (!forceMove) {
                        super.stage.cellFlags[super.row][super.col] = 0;
                    }
                    if (!this.heldActor.sprite.passThrough) {
                        super.stage.cellFlags[heldRow][super.col] = 0;
                    }
                    super.movingRight = true;
                    super.stepRemaining = 16;
                    started = true;
                }
            }
        } else if (this.heldBelow) {
            if (super.nextCol < super.stage.columns) {
                final int heldRow = super.row + 1;
                if ((forceMove || this.isCellFree(super.nextCol, super.row)) && (this.heldActor.sprite.passThrough || this.isCellFree(super.nextCol, heldRow))) {
                    this.markCellBlocked(super.nextCol, super.row);
                    this.markCellBlocked(super.nextCol, heldRow);
                    if (!forceMove) {
                        super.stage.cellFlags[super.row][super.col] = 0;
                    }
                    if (!this.heldActor.sprite.passThrough) {
                        super.stage.cellFlags[heldRow][super.col] = 0;
                    }
                    super.movingRight = true;
                    super.stepRemaining = 16;
                    started = true;
                }
            }
        } else if (this.heldToLeft) {
            final int heldCol = super.col - 1;
            if (super.nextCol < super.stage.columns && (forceMove || this.isCellFree(super.nextCol, super.row))) {
                this.markCellBlocked(super.nextCol, super.row);
                if (!this.heldActor.sprite.passThrough) {
                    super.stage.cellFlags[super.row][heldCol] = 0;
                }
                super.movingRight = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (this.heldToRight) {
            // The hero takes the held actor's cell, and the cell beyond it must be inside the grid
            // and free.
            final int heldCol = super.nextCol + 1;
            if (heldCol < super.stage.columns && (this.heldActor.sprite.passThrough || this.isCellFree(heldCol, super.row))) {
                this.markCellBlocked(heldCol, super.row);
                if (!forceMove) {
                    super.stage.cellFlags[super.row][super.col] = 0;
                }
                super.movingRight = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (super.nextCol < super.stage.columns && (forceMove || this.isCellFree(super.nextCol, super.row))) {
            if (!forceMove) {
                this.markCellBlocked(super.nextCol, super.row);
            }
            super.movingRight = true;
            super.stepRemaining = 16;
            started = true;
        }
        return started;
    }

    /**
     * Advances one frame of an upward slide, starting a new one if needed. It returns false only
     * when no slide was running and none could start. Call it repeatedly until movingUp clears.
     */
    public final boolean stepUp() {
        // Facing changes even when the move is then refused, so the hero turns toward a blocked
        // cell.
        super.faceUp();
        // Once a slide is under way, later calls skip the start checks and just keep moving.
        if (!super.movingUp && !this.startMoveUp(super.passThrough)) {
            return false;
        }
        // Depth is re-sorted every frame so the hero draws correctly against other actors while
        // between cells.
        this.updateDepthOrder();
        this.move(0, -super.moveStep);
        if (this.heldActor != null) {
            // The held actor is shifted by the same amount so the two sprites keep their spacing
            // during the slide.
            this.heldActor.sprite.move(0, -super.moveStep);
        }
        // The test uses stepRemaining before subtraction. With moveStep 4 it sees 16, 12, 8, 4 and
        // animates at 16 and 8, which gives two frames per cell.
        if (super.stepRemaining % 8 == 0 && super.animate) {
            super.animateFrame();
        }
        super.stepRemaining -= super.moveStep;
        // A moveStep that does not divide 16 overshoots below zero, and the slide still ends here.
        if (super.stepRemaining <= 0) {
            ++this.stepCount;
            // Clears the cell being left before row is overwritten; the hero's new cell was
            // reserved by startMoveUp.
            super.stage.cellFlags[super.row][super.col] = 0;
            super.row = super.nextRow;
            if (this.heldActor != null) {
                // Grid coordinates of the held actor are only updated here, at the end of the
                // slide; during it, only its pixels move.
                this.syncHeldPosition();
            }
            if (super.pushing) {
                // A push lasts a single cell; afterwards facing is unlocked again.
                super.pushing = false;
                super.facingLocked = false;
            }
            super.movingUp = false;
        }
        // The camera follows on every frame, not only when the cell changes.
        GameView.instance.updateScrollY();
        return true;
    }

    /**
     * Downward counterpart of stepUp, with the same start, animation and completion rules.
     */
    public final boolean stepDown() {
        super.faceDown();
        if (!super.movingDown && !this.startMoveDown(super.passThrough)) {
            return false;
        }
        this.updateDepthOrder();
        this.move(0, super.moveStep);
        if (this.heldActor != null) {
            this.heldActor.sprite.move(0, super.moveStep);
        }
        if (super.stepRemaining % 8 == 0 && super.animate) {
            super.animateFrame();
        }
        super.stepRemaining -= super.moveStep;
        if (super.stepRemaining <= 0) {
            ++this.stepCount;
            super.stage.cellFlags[super.row][super.col] = 0;
            super.row = super.nextRow;
            if (this.heldActor != null) {
                this.syncHeldPosition();
            }
            if (super.pushing) {
                super.pushing = false;
                super.facingLocked = false;
            }
            super.movingDown = false;
        }
        GameView.instance.updateScrollY();
        return true;
    }

    /**
     * Leftward counterpart of stepUp; it commits col instead of row and scrolls horizontally.
     */
    public final boolean stepLeft() {
        super.faceLeft();
        if (!super.movingLeft && !this.startMoveLeft(super.passThrough)) {
            return false;
        }
        this.updateDepthOrder();
        this.move(-super.moveStep, 0);
        if (this.heldActor != null) {
            this.heldActor.sprite.move(-super.moveStep, 0);
        }
        if (super.stepRemaining % 8 == 0 && super.animate) {
            super.animateFrame();
        }
        super.stepRemaining -= super.moveStep;
        if (super.stepRemaining <= 0) {
            ++this.stepCount;
            super.stage.cellFlags[super.row][super.col] = 0;
            super.col = super.nextCol;
            if (this.heldActor != null) {
                this.syncHeldPosition();
            }
            if (super.pushing) {
                super.pushing = false;
                super.facingLocked = false;
            }
            super.movingLeft = false;
        }
        // Horizontal moves only need the horizontal scroll updated.
        GameView.instance.updateScrollX();
        return true;
    }

    /**
     * Rightward counterpart of stepLeft.
     */
    public final boolean stepRight() {
        super.faceRight();
        if (!super.movingRight && !this.startMoveRight(super.passThrough)) {
            return false;
        }
        this.updateDepthOrder();
        this.move(super.moveStep, 0);
        if (this.heldActor != null) {
            this.heldActor.sprite.move(super.moveStep, 0);
        }
        if (super.stepRemaining % 8 == 0 && super.animate) {
            super.animateFrame();
        }
        super.stepRemaining -= super.moveStep;
        if (super.stepRemaining <= 0) {
            ++this.stepCount;
            super.stage.cellFlags[super.row][super.col] = 0;
            super.col = super.nextCol;
            if (this.heldActor != null) {
                this.syncHeldPosition();
            }
            if (super.pushing) {
                super.pushing = false;
                super.facingLocked = false;
            }
            super.movingRight = false;
        }
        GameView.instance.updateScrollX();
        return true;
    }

    /**
     * Places the held actor in the cell next to the hero's new position on its held side, then
     * reserves that cell. Callers must ensure heldActor is non-null. If no held flag is set, the
     * actor's coordinates are left as they were, but its cell is still reserved.
     */
    private void syncHeldPosition() {
        if (this.heldAbove) {
            this.heldActor.sprite.col = super.col;
            this.heldActor.sprite.row = super.row - 1;
        } else if (this.heldBelow) {
            this.heldActor.sprite.col = super.col;
            this.heldActor.sprite.row = super.row + 1;
        } else if (this.heldToLeft) {
            this.heldActor.sprite.col = super.col - 1;
            this.heldActor.sprite.row = super.row;
        } else if (this.heldToRight) {
            this.heldActor.sprite.col = super.col + 1;
            this.heldActor.sprite.row = super.row;
        }
        // A pass-through actor never occupies grid cells, matching the startMove methods, which
        // never free or test its cells.
        if (!this.heldActor.sprite.passThrough) {
            this.markCellBlocked(this.heldActor.sprite.col, this.heldActor.sprite.row);
        }
    }

    /**
     * Sprites marked with fixedDepth keep their drawing order and are never re-sorted.
     */
    public final void updateDepthOrder() {
        if (!super.fixedDepth) {
            this.sortDepthAgainstActors();
        }
    }

    // Starts a battle once enough steps have been taken since the last one
    public final void checkRandomEncounter() {
        // The check only fires between slides (stepRemaining <= 0) and on stages that list
        // monsters. It needs strictly more steps than the threshold: a threshold of 27 triggers on
        // the 28th completed step.
        if (AnimationTable.encountersEnabled && super.stepRemaining <= 0 && super.stage.encounterMonsterIds != null && super.stage.encounterMonsterIds.length > 0 && this.stepCount > this.encounterSteps) {
            // The counter is reset before the battle, so a later call cannot trigger another
            // battle right after this one.
            this.resetEncounterSteps();
            MapData.stopSound();
            final BattleCanvas battle = new BattleCanvas(GameView.instance.screen, GameView.instance.graphics, super.stage.encounterMonsterIds, super.stage.encounterMaxCounts);
            // partyStanding is read as soon as play() returns.
            battle.play();
            final boolean finished = battle.partyStanding;
            // Clears the static battle reference so the finished battle can be collected by the gc
            // call that follows.
            BattleCanvas.instance = null;
            System.gc();
            // If the party did not survive, the game ends and the map music is not resumed;
            // otherwise the current map sound starts again.
            if (!finished) {
                GameView.instance.gameOver();
            } else {
                MapData.playSound(MapData.currentSound, -1);
            }
        }
    }
}
