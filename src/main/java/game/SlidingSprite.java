package game;

import battle.BattleCanvas;

public final class SlidingSprite extends GridSprite {
    boolean active;
    public boolean movesUp;
    public boolean movesDown;
    public boolean movesLeft;
    public boolean movesRight;
    // Linked sprite that is moved along with this one
    ResourceReader holder;
    private int randomDelay;
    private int stepCount;

    public SlidingSprite(MapData md, String flags) {
        super(md, flags);
        this.active = false;
        this.chooseRandomMove();
    }

    final void chooseRandomMove() {
        this.stepCount = 0;
        if (super.stage.spawnY != 0) {
            this.randomDelay = super.stage.spawnX + random.nextInt() % super.stage.spawnY;
        } else {
            this.randomDelay = super.stage.spawnX;
        }
    }

    public final boolean startMoveUp(final boolean fastMove) {
        super.moveStep = super.defaultStep;
        super.nextRow = super.row - 1;
        boolean started = false;
        if (this.movesUp) {
            final int holderRow = super.nextRow - 1;
            if (holderRow >= 0 && (this.holder.builder.fastMove || this.isCellFree(super.col, holderRow))) {
                this.markCellBlocked(super.col, holderRow);
                if (!fastMove) {
                    super.stage.cellFlags[super.row][super.col] = 0;
                }
                super.movingUp = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (this.movesDown) {
            final int holderRow = super.row + 1;
            if (super.nextRow >= 0 && (fastMove || this.isCellFree(super.col, super.nextRow))) {
                this.markCellBlocked(super.col, super.nextRow);
                if (!this.holder.builder.fastMove) {
                    super.stage.cellFlags[holderRow][super.col] = 0;
                }
                super.movingUp = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (this.movesLeft) {
            final int holderCol = super.col - 1;
            if ((fastMove || this.isCellFree(super.col, super.nextRow)) && (this.holder.builder.fastMove || this.isCellFree(holderCol, super.nextRow))) {
                this.markCellBlocked(super.col, super.nextRow);
                this.markCellBlocked(holderCol, super.nextRow);
                if (!fastMove) {
                    super.stage.cellFlags[super.row][super.col] = 0;
                }
                if (!this.holder.builder.fastMove) {
                    super.stage.cellFlags[super.row][holderCol] = 0;
                }
                super.movingUp = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (this.movesRight) {
            final int holderCol = super.col + 1;
            if ((fastMove || this.isCellFree(super.col, super.nextRow)) && (this.holder.builder.fastMove || this.isCellFree(holderCol, super.nextRow))) {
                this.markCellBlocked(super.col, super.nextRow);
                this.markCellBlocked(holderCol, super.nextRow);
                if (!fastMove) {
                    super.stage.cellFlags[super.row][super.col] = 0;
                }
                if (!this.holder.builder.fastMove) {
                    super.stage.cellFlags[super.row][holderCol] = 0;
                }
                super.movingUp = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (super.nextRow >= 0 && (fastMove || this.isCellFree(super.col, super.nextRow))) {
            if (!fastMove) {
                this.markCellBlocked(super.col, super.nextRow);
            }
            super.movingUp = true;
            super.stepRemaining = 16;
            started = true;
        }
        return started;
    }

    public final boolean startMoveDown(final boolean fastMove) {
        super.moveStep = super.defaultStep;
        super.nextRow = super.row + 1;
        boolean started = false;
        if (this.movesUp) {
            final int holderRow = super.row - 1;
            if (super.nextRow < super.stage.rows && (fastMove || this.isCellFree(super.col, super.nextRow))) {
                this.markCellBlocked(super.col, super.nextRow);
                if (!this.holder.builder.fastMove) {
                    super.stage.cellFlags[holderRow][super.col] = 0;
                }
                super.movingDown = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (this.movesDown) {
            final int holderRow = super.nextRow + 1;
            if (holderRow < super.stage.rows && (this.holder.builder.fastMove || this.isCellFree(super.col, holderRow))) {
                this.markCellBlocked(super.col, holderRow);
                if (!fastMove) {
                    super.stage.cellFlags[super.row][super.col] = 0;
                }
                super.movingDown = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (this.movesLeft) {
            if (super.nextRow < super.stage.rows) {
                final int holderCol = super.col - 1;
                if ((fastMove || this.isCellFree(super.col, super.nextRow)) && (this.holder.builder.fastMove || this.isCellFree(holderCol, super.nextRow))) {
                    this.markCellBlocked(super.col, super.nextRow);
                    this.markCellBlocked(holderCol, super.nextRow);
                    if (!fastMove) {
                        super.stage.cellFlags[super.row][super.col] = 0;
                    }
                    if (!this.holder.builder.fastMove) {
                        super.stage.cellFlags[super.row][holderCol] = 0;
                    }
                    super.movingDown = true;
                    super.stepRemaining = 16;
                    started = true;
                }
            }
        } else if (this.movesRight) {
            if (super.nextRow < super.stage.rows) {
                final int holderCol = super.col + 1;
                if ((fastMove || this.isCellFree(super.col, super.nextRow)) && (this.holder.builder.fastMove || this.isCellFree(holderCol, super.nextRow))) {
                    this.markCellBlocked(super.col, super.nextRow);
                    this.markCellBlocked(holderCol, super.nextRow);
                    if (!fastMove) {
                        super.stage.cellFlags[super.row][super.col] = 0;
                    }
                    if (!this.holder.builder.fastMove) {
                        super.stage.cellFlags[super.row][holderCol] = 0;
                    }
                    super.movingDown = true;
                    super.stepRemaining = 16;
                    started = true;
                }
            }
        } else if (super.nextRow < super.stage.rows && (fastMove || this.isCellFree(super.col, super.nextRow))) {
            if (!fastMove) {
                this.markCellBlocked(super.col, super.nextRow);
            }
            super.movingDown = true;
            super.stepRemaining = 16;
            started = true;
        }
        return started;
    }

    public final boolean startMoveLeft(final boolean fastMove) {
        super.moveStep = super.defaultStep;
        super.nextCol = super.col - 1;
        boolean started = false;
        if (this.movesUp) {
            if (super.nextCol >= 0) {
                final int holderRow = super.row - 1;
                if ((fastMove || this.isCellFree(super.nextCol, super.row)) && (this.holder.builder.fastMove || this.isCellFree(super.nextCol, holderRow))) {
                    this.markCellBlocked(super.nextCol, super.row);
                    this.markCellBlocked(super.nextCol, holderRow);
                    if (!fastMove) {
                        super.stage.cellFlags[super.row][super.col] = 0;
                    }
                    if (!this.holder.builder.fastMove) {
                        super.stage.cellFlags[holderRow][super.col] = 0;
                    }
                    super.movingLeft = true;
                    super.stepRemaining = 16;
                    started = true;
                }
            }
        } else if (this.movesDown) {
            final int holderRow = super.row + 1;
            if (super.nextCol >= 0 && (fastMove || this.isCellFree(super.nextCol, super.row)) && (this.holder.builder.fastMove || this.isCellFree(super.nextCol, holderRow))) {
                this.markCellBlocked(super.nextCol, super.row);
                this.markCellBlocked(super.nextCol, holderRow);
                if (!fastMove) {
                    super.stage.cellFlags[super.row][super.col] = 0;
                }
                if (!this.holder.builder.fastMove) {
                    super.stage.cellFlags[holderRow][super.col] = 0;
                }
                super.movingLeft = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (this.movesLeft) {
            final int holderCol = super.nextCol - 1;
            if (holderCol >= 0 && (this.holder.builder.fastMove || this.isCellFree(holderCol, super.row))) {
                this.markCellBlocked(holderCol, super.row);
                if (!fastMove) {
                    super.stage.cellFlags[super.row][super.col] = 0;
                }
                super.movingLeft = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (this.movesRight) {
            if (super.nextCol >= 0) {
                final int holderCol = super.col + 1;
                if (fastMove || this.isCellFree(super.nextCol, super.row)) {
                    this.markCellBlocked(super.nextCol, super.row);
                    if (!this.holder.builder.fastMove) {
                        super.stage.cellFlags[super.row][holderCol] = 0;
                    }
                    super.movingLeft = true;
                    super.stepRemaining = 16;
                    started = true;
                }
            }
        } else if (super.nextCol >= 0 && (fastMove || this.isCellFree(super.nextCol, super.row))) {
            if (!fastMove) {
                this.markCellBlocked(super.nextCol, super.row);
            }
            super.movingLeft = true;
            super.stepRemaining = 16;
            started = true;
        }
        return started;
    }

    public final boolean startMoveRight(final boolean fastMove) {
        super.moveStep = super.defaultStep;
        super.nextCol = super.col + 1;
        boolean started = false;
        if (this.movesUp) {
            if (super.nextCol < super.stage.columns) {
                final int holderRow = super.row - 1;
                if ((fastMove || this.isCellFree(super.nextCol, super.row)) && (this.holder.builder.fastMove || this.isCellFree(super.nextCol, holderRow))) {
                    this.markCellBlocked(super.nextCol, super.row);
                    this.markCellBlocked(super.nextCol, holderRow);
                    if (!fastMove) {
                        super.stage.cellFlags[super.row][super.col] = 0;
                    }
                    if (!this.holder.builder.fastMove) {
                        super.stage.cellFlags[holderRow][super.col] = 0;
                    }
                    super.movingRight = true;
                    super.stepRemaining = 16;
                    started = true;
                }
            }
        } else if (this.movesDown) {
            if (super.nextCol < super.stage.columns) {
                final int holderRow = super.row + 1;
                if ((fastMove || this.isCellFree(super.nextCol, super.row)) && (this.holder.builder.fastMove || this.isCellFree(super.nextCol, holderRow))) {
                    this.markCellBlocked(super.nextCol, super.row);
                    this.markCellBlocked(super.nextCol, holderRow);
                    if (!fastMove) {
                        super.stage.cellFlags[super.row][super.col] = 0;
                    }
                    if (!this.holder.builder.fastMove) {
                        super.stage.cellFlags[holderRow][super.col] = 0;
                    }
                    super.movingRight = true;
                    super.stepRemaining = 16;
                    started = true;
                }
            }
        } else if (this.movesLeft) {
            final int holderCol = super.col - 1;
            if (super.nextCol < super.stage.columns && (fastMove || this.isCellFree(super.nextCol, super.row))) {
                this.markCellBlocked(super.nextCol, super.row);
                if (!this.holder.builder.fastMove) {
                    super.stage.cellFlags[super.row][holderCol] = 0;
                }
                super.movingRight = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (this.movesRight) {
            final int holderCol = super.nextCol + 1;
            if (holderCol < super.stage.columns && (this.holder.builder.fastMove || this.isCellFree(holderCol, super.row))) {
                this.markCellBlocked(holderCol, super.row);
                if (!fastMove) {
                    super.stage.cellFlags[super.row][super.col] = 0;
                }
                super.movingRight = true;
                super.stepRemaining = 16;
                started = true;
            }
        } else if (super.nextCol < super.stage.columns && (fastMove || this.isCellFree(super.nextCol, super.row))) {
            if (!fastMove) {
                this.markCellBlocked(super.nextCol, super.row);
            }
            super.movingRight = true;
            super.stepRemaining = 16;
            started = true;
        }
        return started;
    }

    public final boolean stepUp() {
        super.faceDown();
        if (!super.movingUp && !this.startMoveUp(super.fastMove)) {
            return false;
        }
        this.updateDepthOrder();
        this.move(0, -super.moveStep);
        if (this.holder != null) {
            this.holder.builder.move(0, -super.moveStep);
        }
        if (super.stepRemaining % 8 == 0 && super.animate) {
            super.animateFrame();
        }
        super.stepRemaining -= super.moveStep;
        if (super.stepRemaining <= 0) {
            ++this.stepCount;
            super.stage.cellFlags[super.row][super.col] = 0;
            super.row = super.nextRow;
            if (this.holder != null) {
                this.syncHolderPosition();
            }
            if (super.pushing) {
                super.pushing = false;
                super.busy = false;
            }
            super.movingUp = false;
        }
        GameView.instance.updateScrollY();
        return true;
    }

    public final boolean stepDown() {
        super.faceLeft();
        if (!super.movingDown && !this.startMoveDown(super.fastMove)) {
            return false;
        }
        this.updateDepthOrder();
        this.move(0, super.moveStep);
        if (this.holder != null) {
            this.holder.builder.move(0, super.moveStep);
        }
        if (super.stepRemaining % 8 == 0 && super.animate) {
            super.animateFrame();
        }
        super.stepRemaining -= super.moveStep;
        if (super.stepRemaining <= 0) {
            ++this.stepCount;
            super.stage.cellFlags[super.row][super.col] = 0;
            super.row = super.nextRow;
            if (this.holder != null) {
                this.syncHolderPosition();
            }
            if (super.pushing) {
                super.pushing = false;
                super.busy = false;
            }
            super.movingDown = false;
        }
        GameView.instance.updateScrollY();
        return true;
    }

    public final boolean stepLeft() {
        super.faceRight();
        if (!super.movingLeft && !this.startMoveLeft(super.fastMove)) {
            return false;
        }
        this.updateDepthOrder();
        this.move(-super.moveStep, 0);
        if (this.holder != null) {
            this.holder.builder.move(-super.moveStep, 0);
        }
        if (super.stepRemaining % 8 == 0 && super.animate) {
            super.animateFrame();
        }
        super.stepRemaining -= super.moveStep;
        if (super.stepRemaining <= 0) {
            ++this.stepCount;
            super.stage.cellFlags[super.row][super.col] = 0;
            super.col = super.nextCol;
            if (this.holder != null) {
                this.syncHolderPosition();
            }
            if (super.pushing) {
                super.pushing = false;
                super.busy = false;
            }
            super.movingLeft = false;
        }
        GameView.instance.updateScrollX();
        return true;
    }

    public final boolean stepRight() {
        super.faceUp();
        if (!super.movingRight && !this.startMoveRight(super.fastMove)) {
            return false;
        }
        this.updateDepthOrder();
        this.move(super.moveStep, 0);
        if (this.holder != null) {
            this.holder.builder.move(super.moveStep, 0);
        }
        if (super.stepRemaining % 8 == 0 && super.animate) {
            super.animateFrame();
        }
        super.stepRemaining -= super.moveStep;
        if (super.stepRemaining <= 0) {
            ++this.stepCount;
            super.stage.cellFlags[super.row][super.col] = 0;
            super.col = super.nextCol;
            if (this.holder != null) {
                this.syncHolderPosition();
            }
            if (super.pushing) {
                super.pushing = false;
                super.busy = false;
            }
            super.movingRight = false;
        }
        GameView.instance.updateScrollX();
        return true;
    }

    private void syncHolderPosition() {
        if (this.movesUp) {
            this.holder.builder.col = super.col;
            this.holder.builder.row = super.row - 1;
        } else if (this.movesDown) {
            this.holder.builder.col = super.col;
            this.holder.builder.row = super.row + 1;
        } else if (this.movesLeft) {
            this.holder.builder.col = super.col - 1;
            this.holder.builder.row = super.row;
        } else if (this.movesRight) {
            this.holder.builder.col = super.col + 1;
            this.holder.builder.row = super.row;
        }
    }

    public final void updateDepthOrder() {
        if (!super.fixedDepth) {
            this.sortDepthAgainstActors();
        }
    }

    // Starts a battle once enough steps have been taken since the last one
    public final void chasePlayer() {
        if (AnimationTable.soundEnabled && super.stepRemaining <= 0 && super.stage.eventIds != null && super.stage.eventIds.length > 0 && this.stepCount > this.randomDelay) {
            this.chooseRandomMove();
            MapData.stopSound();
            final BattleCanvas battle = new BattleCanvas(GameView.instance.screen, GameView.instance.graphics, super.stage.eventIds, super.stage.eventParams);
            battle.play();
            final boolean finished = battle.partyStanding;
            BattleCanvas.instance = null;
            System.gc();
            if (!finished) {
                GameView.instance.gameOver();
            } else {
                MapData.playSound(MapData.currentSound, -1);
            }
        }
    }
}
