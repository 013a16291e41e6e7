/**
 * Drives one enemy whose position is kept relative to the scrolling world and drawn at panel
 * origin plus world offset plus that position. Each update call refreshes the screen position. If
 * the monster is alive and overlaps the panel, it then decides whether to chase the player's
 * target point, steps toward it up to two pixels per axis with undo on blocked cells, costs the
 * player a shield on contact, and takes sword hits in Player's attack states 5 to 8 with a 14 px
 * knockback. attacksLeft doubles as health: reaching 0 drops a pickup and adds charge, and init
 * revives the monster after the idle count.
 */
public final class Monster extends Sprite {

    /**
     * Starts at -1, outside every state value, so the first setState call always takes effect and
     * picks a frame order.
     */
    public byte state = -1;
    /**
     * 0 means idle and 1 means chasing; update sets it on each acting tick and init resets it to
     * 0.
     */
    public byte phase;
    /**
     * Hits still needed to kill; 0 or less means dead, which is how a freshly built monster
     * starts.
     */
    public byte attacksLeft;
    /**
     * Counts dead ticks toward respawn; init clears it.
     */
    public short idleTicks;
    /**
     * relX and relY are world pixels, added to the world's scroll offset and the panel origin to
     * get the screen position.
     */
    public short relX;
    public short relY;
    /**
     * Last computed screen position, also passed to the collision checks as the monster's image
     * origin.
     */
    public short screenX;
    public short screenY;
    public boolean awake;
    public AngelSword game;
    /**
     * Set on each update that passes the HUD check, from overlapsRect against the panel; only
     * living monsters with this true move, hurt the player or get hit.
     */
    public boolean inRange;

    public Monster(AngelSword game) {
        // Shares the frame array of game.monsterSprite, so every monster draws the same images.
        super(game.monsterSprite.frames);
        this.game = game;
        this.relX = 0;
        this.relY = 0;
        this.awake = false;
        this.idleTicks = 0;
        this.attacksLeft = 0;
    }

    public final void setOffset(int x, int y) {
        this.relX = (short) x;
        this.relY = (short) y;
    }

    /**
     * Converts tile coordinates to world pixels; for example tileWidth 16 and x 3 give relX 48.
     * The product is cut to a short.
     */
    public final void setScaledOffset(int x, int y, TileLayer layer) {
        this.relX = (short) (layer.tileWidth * x);
        this.relY = (short) (layer.tileHeight * y);
    }

    /**
     * Does nothing while the HUD box is visible. Otherwise the screen position is refreshed even when
     * the world animator runs, so the sprite follows scrolling. Movement and combat run only
     * while the animator is idle.
     */
    public final void update(Player player) {
        if (game.hud.visible) {
            return;
        }
        inRange = false;
        // Example: panelX 0, world offsetX -32 and relX 100 give screenX 68.
        this.screenX = (short) (game.panelX + game.world.offsetX + this.relX);
        this.screenY = (short) (game.panelY + game.world.offsetY + this.relY);
        setPosition(this.screenX, this.screenY);
        inRange = this.overlapsRect(game.panelX, game.panelY, game.panelWidth, game.panelHeight);
        if (game.world.animator.active) {
            return;
        }
        // Dead monsters go to the respawn branch below; living ones outside the panel skip the
        // rest of the tick.
        if (this.attacksLeft > 0 && inRange) {
            // With level 16 the monster always chases, and the dead branch below never
            // respawns it.
            if (game.slots[game.selectedSlot].level == 16) {
                this.phase = 1;
            } else {
                // The chase has hysteresis: it starts when the target is within 55 px on both axes
                // and continues while it stays within 75. With relX 100, a target at 140 starts
                // it, 160 keeps it and 180 stops it. Each box is half-open, including relX - 75
                // but not relX + 75.
                if (this.phase == 1 && player.targetX < this.relX + 75 && player.targetX >= this.relX - 75 && player.targetY < this.relY + 75 && player.targetY >= this.relY - 75) {
                    this.phase = 1;
                } else {
                    this.phase = 0;
                }
                if (player.targetX < this.relX + 55 && player.targetX >= this.relX - 55 && player.targetY < this.relY + 55 && player.targetY >= this.relY - 55) {
                    this.phase = 1;
                }
            }
            // Saved so that a step landing on a blocked cell can be undone per axis.
            short relXSnap = this.relX;
            short relYSnap = this.relY;
            switch (this.phase) {
                default: {
                    break;
                }
                case 0: {
                    this.setState((byte) 0);
                    break;
                }
                case 1: {
                    boolean didMove = false;
                    // These aim offsets match the +8 and +12 probe offsets, so when relX reaches
                    // targetX the probe point relX + 8 sits exactly on player.targetX.
                    final int targetX = player.targetX - 8;
                    final int targetY = player.targetY - 12;
                    if (targetX < this.relX) {
                        // Moves 2 px, or snaps when closer, so it never overshoots: relX 101 with
                        // targetX 100 ends at 100, not 99.
                        if (this.relX - targetX < 2) {
                            this.relX = (short) targetX;
                        } else {
                            this.relX -= 2;
                        }
                        this.screenX = (short) (game.panelX + game.world.offsetX + this.relX);
                        this.setPosition(this.screenX, this.screenY);
                        didMove = true;
                        this.setState((byte) 1);
                        // Checks the cell under the probe point after the step. If it is blocked,
                        // only the X step is undone, so the monster can still slide along a wall
                        // on Y. didMove and the walk state stay set even when the step is undone.
                        byte blockedTile = game.world.activeSheet.getCell(game.world.activeSheet.pixelToTileX(this.relX + 8), game.world.activeSheet.pixelToTileY(this.relY + 12));
                        if (game.world.isBlocked(blockedTile, this)) {
                            this.relX = relXSnap;
                            this.screenX = (short) (game.panelX + game.world.offsetX + this.relX);
                            this.setPosition(this.screenX, this.screenY);
                        }
                    } else if (targetX > this.relX) {
                        if (targetX - this.relX < 2) {
                            this.relX = (short) targetX;
                        } else {
                            this.relX += 2;
                        }
                        this.screenX = (short) (game.panelX + game.world.offsetX + this.relX);
                        this.setPosition(this.screenX, this.screenY);
                        didMove = true;
                        this.setState((byte) 2);
                        byte blockedTile = game.world.activeSheet.getCell(game.world.activeSheet.pixelToTileX(this.relX + 8), game.world.activeSheet.pixelToTileY(this.relY + 12));
                        if (game.world.isBlocked(blockedTile, this)) {
                            this.relX = relXSnap;
                            this.screenX = (short) (game.panelX + game.world.offsetX + this.relX);
                            this.setPosition(this.screenX, this.screenY);
                        }
                    }
                    if (targetY < this.relY) {
                        if (this.relY - targetY < 2) {
                            this.relY = (short) targetY;
                        } else {
                            this.relY -= 2;
                        }
                        this.screenY = (short) (game.panelY + game.world.offsetY + this.relY);
                        this.setPosition(this.screenX, this.screenY);
                        // Horizontal walk animations take priority; up or down frames show only
                        // when no X step was tried this tick.
                        if (!didMove) {
                            this.setState((byte) 3);
                        }
                        byte blockedTile = game.world.activeSheet.getCell(game.world.activeSheet.pixelToTileX(this.relX + 8), game.world.activeSheet.pixelToTileY(this.relY + 12));
                        if (game.world.isBlocked(blockedTile, this)) {
                            this.relY = relYSnap;
                            this.screenY = (short) (game.panelY + game.world.offsetY + this.relY);
                            this.setPosition(this.screenX, this.screenY);
                        }
                    } else if (targetY > this.relY) {
                        if (targetY - this.relY < 2) {
                            this.relY = (short) targetY;
                        } else {
                            this.relY += 2;
                        }
                        this.screenY = (short) (game.panelY + game.world.offsetY + this.relY);
                        this.setPosition(this.screenX, this.screenY);
                        if (!didMove) {
                            this.setState((byte) 4);
                        }
                        byte blockedTile = game.world.activeSheet.getCell(game.world.activeSheet.pixelToTileX(this.relX + 8), game.world.activeSheet.pixelToTileY(this.relY + 12));
                        if (game.world.isBlocked(blockedTile, this)) {
                            this.relY = relYSnap;
                            this.screenY = (short) (game.panelY + game.world.offsetY + this.relY);
                            this.setPosition(this.screenX, this.screenY);
                        }
                    }
                    break;
                }
            }
            // Contact counts only while player.visible is false, and setting it starts the
            // player's blink, during which further contact costs nothing. shields may drop below 1
            // here; Player.updateAndDraw then clamps it and starts the dying sequence.
            if (!player.visible && player.collidesWithImage(this.getFrame(0), this.screenX, this.screenY)) {
                player.visible = true;
                --game.slots[game.selectedSlot].shields;
            }
            // Taken after the chase step, so a blocked knockback returns the monster to this
            // tick's chase position.
            short relXSwordSnap = this.relX;
            short relYSwordSnap = this.relY;
            // Hits are tested only while the player's animation is at index 0, and only in the
            // four attack states: 5 knocks the monster down, 6 up, 7 left and 8 right.
            if (player.frameIndex == 0) {
                switch (player.state) {
                    case 5: {
                        // Either the sword sprite or the player's own body touching the monster's
                        // first frame counts as a hit.
                        if (player.swordSprite.collidesWithImage(this.getFrame(0), this.screenX, this.screenY) || player.collidesWithImage(this.getFrame(0), this.screenX, this.screenY)) {
                            // With damage fixed at 1, attacksLeft counts hits, for example 4 at
                            // swordLevel 0.
                            this.attacksLeft -= Player.getSwordDamage();
                            if (this.attacksLeft < 1) {
                                // The killing hit returns at once, skipping knockback and
                                // nextFrame; later ticks take the dead branch.
                                player.dropPickup(this.relX, this.relY);
                                player.addCharge();
                                return;
                            }
                            // Knockback changes relY only; screenY is not refreshed here and picks
                            // up the change at the start of the next update.
                            this.relY += 14;
                            byte hitTile = game.world.activeSheet.getCell(game.world.activeSheet.pixelToTileX(this.relX + 8), game.world.activeSheet.pixelToTileY(this.relY + 12));
                            // A knockback onto a blocked cell is undone back to the post-chase
                            // position.
                            if (game.world.isBlocked(hitTile, this)) {
                                this.relY = relYSwordSnap;
                                break;
                            }
                            break;
                        } else {
                            break;
                        }
                    }
                    case 6: {
                        if (player.swordSprite.collidesWithImage(this.getFrame(0), this.screenX, this.screenY) || player.collidesWithImage(this.getFrame(0), this.screenX, this.screenY)) {
                            this.attacksLeft -= Player.getSwordDamage();
                            if (this.attacksLeft < 1) {
                                player.dropPickup(this.relX, this.relY);
                                player.addCharge();
                                return;
                            }
                            this.relY -= 14;
                            byte hitTile = game.world.activeSheet.getCell(game.world.activeSheet.pixelToTileX(this.relX + 8), game.world.activeSheet.pixelToTileY(this.relY + 12));
                            if (game.world.isBlocked(hitTile, this)) {
                                this.relY = relYSwordSnap;
                                break;
                            }
                            break;
                        } else {
                            break;
                        }
                    }
                    case 7: {
                        if (player.swordSprite.collidesWithImage(this.getFrame(0), this.screenX, this.screenY) || player.collidesWithImage(this.getFrame(0), this.screenX, this.screenY)) {
                            this.attacksLeft -= Player.getSwordDamage();
                            if (this.attacksLeft < 1) {
                                player.dropPickup(this.relX, this.relY);
                                player.addCharge();
                                return;
                            }
                            this.relX -= 14;
                            byte hitTile = game.world.activeSheet.getCell(game.world.activeSheet.pixelToTileX(this.relX + 8), game.world.activeSheet.pixelToTileY(this.relY + 12));
                            if (game.world.isBlocked(hitTile, this)) {
                                this.relX = relXSwordSnap;
                                break;
                            }
                            break;
                        } else {
                            break;
                        }
                    }
                    case 8: {
                        if (player.swordSprite.collidesWithImage(this.getFrame(0), this.screenX, this.screenY) || player.collidesWithImage(this.getFrame(0), this.screenX, this.screenY)) {
                            this.attacksLeft -= Player.getSwordDamage();
                            if (this.attacksLeft < 1) {
                                player.dropPickup(this.relX, this.relY);
                                player.addCharge();
                                return;
                            }
                            this.relX += 14;
                            byte hitTile = game.world.activeSheet.getCell(game.world.activeSheet.pixelToTileX(this.relX + 8), game.world.activeSheet.pixelToTileY(this.relY + 12));
                            if (game.world.isBlocked(hitTile, this)) {
                                this.relX = relXSwordSnap;
                                break;
                            }
                            break;
                        } else {
                            break;
                        }
                    }
                }
            }
            // Advances the current walk or idle animation one step per acting tick.
            this.nextFrame();
            return;
        } else if (this.attacksLeft < 1) {
            // Floors any negative count at 0.
            this.attacksLeft = 0;
            if (game.slots[game.selectedSlot].level == 16) {
                return;
            }
            // respawn after a delay
            ++this.idleTicks;
            // Respawns on the 281st dead tick. Ticks while the HUD box is visible or the animator
            // runs do not count.
            if (this.idleTicks > 280) {
                this.init();
            }
        }
    }

    /**
     * This does not override Sprite's private init, so the Sprite constructor never runs it. A new
     * Monster starts with attacksLeft 0 and is treated as dead until this runs. Hits needed by
     * swordLevel: 0 gives 4, 1 gives 3, 2 and 3 give 2, and 4 gives 1. Any other level keeps the
     * old count.
     */
    public final void init() {
        // The count uses the sword level at respawn time, so a higher level makes later respawns
        // need fewer hits.
        switch (game.slots[game.selectedSlot].swordLevel) {
            case 0: {
                this.attacksLeft = 4;
                break;
            }
            case 1: {
                this.attacksLeft = 3;
                break;
            }
            case 2: {
                this.attacksLeft = 2;
                break;
            }
            case 3: {
                this.attacksLeft = 2;
                break;
            }
            case 4: {
                this.attacksLeft = 1;
                break;
            }
        }
        // Phase 0 and the idle state mean the revived monster waits for the player to come within
        // range, except at level 16.
        this.awake = true;
        this.phase = 0;
        this.idleTicks = 0;
        this.setState((byte) 0);
    }

    /**
     * A repeated call with the current state returns early, so the animation is not restarted
     * every tick. A change rewinds to index 0 first. Values outside 0 to 4 keep the old frame
     * order but are still recorded.
     */
    private void setState(byte s) {
        if (s == this.state) {
            return;
        }
        this.setFrame(0);
        switch (s) {
            case 0: {
                this.frameOrder = GameCanvas.idleFrames;
                break;
            }
            case 1: {
                this.frameOrder = GameCanvas.walkLeftFrames;
                break;
            }
            case 2: {
                this.frameOrder = GameCanvas.walkRightFrames;
                break;
            }
            case 3: {
                this.frameOrder = GameCanvas.walkUpFrames;
                break;
            }
            case 4: {
                this.frameOrder = GameCanvas.walkDownFrames;
                break;
            }
        }
        this.state = s;
    }
}
