/**
 * An enemy that sits at a map-relative pixel offset, chases the player once close enough, sends
 * out a moving hit box when lined up with the player, takes sword hits with knockback and comes
 * back after a delay. update is the per-tick entry point. It rebuilds the screen position from the
 * panel origin, the world scroll offset and offsetX3/offsetY3, then runs pursuit, contact damage,
 * sword hits and the hit box in that order, writing shields and rank into the selected game slot.
 * setOffset places the enemy, init restores its health from the slot's sword level, and
 * setAnimation remembers the last state it was given.
 */
public final class Enemy2 extends Sprite {

    /**
     * offsetX3/offsetY3 are the enemy's pixel position in map space; screenX/screenY add the panel
     * origin and the world scroll offset to them. targetX/targetY hold the travelling hit box in
     * the same map space, and hitX/hitY are its screen position.
     */
    public short offsetX3, offsetY3, targetX, targetY, hitX, hitY, screenX, screenY;
    public boolean active, inRange, moving;
    /**
     * mode 0 idles and mode 1 pursues, and once mode is 1 it stays 1 until init resets it.
     * direction picks the hit box's travel direction (0 left, 1 right, 2 up, 3 down), and timer
     * counts the ticks it has flown.
     */
    public byte mode, health, direction, timer;
    public short idleTimer;
    /**
     * -1 matches no animation state, so the first setAnimation call always sets a frame.
     */
    public byte currentState = -1;
    public AngelSword game;

    /**
     * Health starts at 0, so until init is called, update treats the enemy as dead and calls init
     * itself after 301 ticks, except at level 16.
     */
    public Enemy2(AngelSword g) {
        super(g.shooterSprite.frames);
        this.game = g;

        // Initialize state
        offsetX3 = 0; offsetY3 = 0;
        active = false;
        idleTimer = 0;
        health = 0; timer = 0;
        moving = false;
        setBounds(4, 12, -4, -4);
    }

    /**
     * Converts a tile column and row into pixels using the layer's tile size; for example, column
     * 5 on 16-pixel tiles gives offsetX3 = 80.
     */
    public final void setOffset(int col, int row, TileLayer map) {
        offsetX3 = (short) (map.tileWidth * col);
        offsetY3 = (short) (map.tileHeight * row);
    }

    /**
     * Health comes from the slot's sword level: 3 for levels 0 and 1, 2 for levels 2 and 3, 1 for
     * level 4, and any other level leaves it unchanged. init also returns the enemy to idle mode,
     * clears the respawn counter, stops any hit box in flight and shows the standing frame.
     */
    public final void init() {
        switch (game.slots[game.selectedSlot].swordLevel) {
            case 0:
                health = 3;
                break;
            case 1:
                health = 3;
                break;
            case 2:
                health = 2;
                break;
            case 3:
                health = 2;
                break;
            case 4:
                health = 1;
                break;
        }

        active = true;
        mode = 0;
        idleTimer = 0;

        setAnimation((byte) 0);
        moving = false;
    }

    /**
     * While the HUD is shown nothing moves or counts. While the world animator runs, the screen
     * position and inRange are still refreshed, but everything after that is skipped.
     */
    public final void update(Player player) {
        if(game.hud.visible) {
            return;
        }

        inRange = false;

        // For example, panelX 0, world offsetX -40 and offsetX3 100 put the sprite at x 60.
        screenX = (short) (game.panelX + game.world.offsetX + offsetX3);
        screenY = (short) (game.panelY + game.world.offsetY + offsetY3);
        setPosition(screenX, screenY);
        inRange = this.overlapsRect(game.panelX, game.panelY, 
                game.panelWidth, game.panelHeight);
        if(game.world.animator.active) {
            return;
        }

        // A live enemy acts only while it overlaps the panel. A dead one counts toward respawn
        // wherever it is, and an off-panel live one only advances a hit box already in flight.
        if (health > 0 && inRange) {
            // At level 16 the enemy always pursues, whatever the distance.
            if (game.slots[game.selectedSlot].level == 16) {
                mode = 1;
            } else {

                if (mode != 1) {
                    mode = 0;
                }
                
                // The range is a half-open 160-pixel square; with offsetX3 = 200, a player targetX
                // of 120 is inside but 280 is not.
                if (player.targetX < offsetX3 + 80 && player.targetX >= offsetX3 - 80 && 
                    player.targetY < offsetY3 + 80 && player.targetY >= offsetY3 - 80) {
                    mode = 1;
                }
            }
            
            // Remember the position so a blocked move can be undone
            short oldX = offsetX3;
            short oldY = offsetY3;
            
            // The -8 and -12 shifts mirror the +8 and +12 of the terrain probe, so the enemy heads
            // for the spot that puts its probe point on the player's target point; for example, a
            // player target of (100, 60) becomes (92, 48).
            int targetAdjustedX = player.targetX - 8;

            // Get player position from game data
            int targetAdjustedY = player.targetY - 12;
            
            // Handle AI movement based on mode
            switch (mode) {
                case 0:
                    // Idle mode - face down
                    setAnimation((byte) 0); // Stand facing down
                    break;
                // A hit box starts at the enemy's own offset only when no hit box is in flight and
                // one shifted axis matches the player. Only the other axis can then set direction,
                // and when both axes match, direction keeps its old value. Pursuit still runs on
                // the same tick.
                case 1:
                    // Aggressive mode - directly approach player
                        if (inRange && !moving && (targetAdjustedX == this.offsetX3 || targetAdjustedY == this.offsetY3)) {
                            targetX = this.offsetX3;
                            targetY = this.offsetY3;
                            moving = true;
                            
                            if (targetAdjustedX < offsetX3) {
                                direction = 0; // Left
                                setAnimation((byte) 1);
                            }
                            else
                            if (targetAdjustedX > offsetX3) {
                                direction = 1; // Right
                                setAnimation((byte) 2);
                            }
                            
                            if (targetAdjustedY < offsetY3) {
                                direction = 2; // Up
                                setAnimation((byte) 3);
                            }
                            else
                            if (targetAdjustedY > offsetY3) {
                                direction = 3; // Down
                                setAnimation((byte) 4);
                            }
                            
                            timer = 0;
                        }

                        // Horizontal pursuit
                        boolean movedHorizontally = false;
                        // The enemy steps one pixel per tick on each axis, horizontal first; for
                        // example, (90, 50) heading for (92, 48) becomes (91, 49). After each step
                        // the cell under offset + (8, 12) is probed, and that axis alone is undone
                        // if the cell is blocked.
                        if (targetAdjustedX < offsetX3) {
                            // Player is to the left - move left
                            if (offsetX3 - targetAdjustedX < 1) {
                                offsetX3 = (short) targetAdjustedX;
                            } else {
                                offsetX3--;
                            }
                            
                            screenX = (short) (game.panelX + game.world.offsetX + offsetX3);
                            setPosition(screenX, screenY);
                            movedHorizontally = true;
                            setAnimation((byte) 1); // Walking left
                            
                            // Check if the move would cause collision with terrain
                            byte targetTileX3 = game.world.activeSheet.getCell(
                                game.world.activeSheet.pixelToTileX(this.offsetX3 + 8), 
                                game.world.activeSheet.pixelToTileY(this.offsetY3 + 12));
                            
                            // Only the horizontal step is undone, so the vertical step below can
                            // still happen this tick.
                            if (game.world.isBlocked(targetTileX3, this)) {
                                offsetX3 = oldX; // Revert movement if collision detected
                                screenX = (short) (game.panelX + game.world.offsetX + offsetX3);
                                setPosition(screenX, screenY);
                            }
                        } else if (targetAdjustedX > offsetX3) {
                            // Player is to the right - move right
                            if (targetAdjustedX - offsetX3 < 1) {
                                offsetX3 = (short) targetAdjustedX;
                            } else {
                                offsetX3++;
                            }
                            
                            screenX = (short) (game.panelX + game.world.offsetX + offsetX3);
                            setPosition(screenX, screenY);
                            movedHorizontally = true;
                            setAnimation((byte) 2); // Walking right
                            
                            // Check if the move would cause collision with terrain
                            byte targetTileX3 = game.world.activeSheet.getCell(
                                game.world.activeSheet.pixelToTileX(this.offsetX3 + 8), 
                                game.world.activeSheet.pixelToTileY(this.offsetY3 + 12));
                            
                            if (game.world.isBlocked(targetTileX3, this)) {
                                offsetX3 = oldX; // Revert movement if collision detected
                                screenX = (short) (game.panelX + game.world.offsetX + offsetX3);
                                setPosition(screenX, screenY);
                            }
                        }
                        
                        // Vertical pursuit
                        if (targetAdjustedY < offsetY3) {
                            // Player is above - move up
                            if (offsetY3 - targetAdjustedY < 1) {
                                offsetY3 = (short) targetAdjustedY;
                            } else {
                                offsetY3--;
                            }
                            
                            // screenX already reflects the kept or undone horizontal step, so the
                            // probe below checks the current X with the new Y.
                            screenY = (short) (game.panelY + game.world.offsetY + offsetY3);
                            setPosition(screenX, screenY);
                            
                            // Only change animation if we didn't just move horizontally
                            if (!movedHorizontally) {
                                setAnimation((byte) 3); // Walking up
                            }
                            
                            // Check if the move would cause collision with terrain
                            byte targetTileX3 = game.world.activeSheet.getCell(
                                game.world.activeSheet.pixelToTileX(this.offsetX3 + 8), 
                                game.world.activeSheet.pixelToTileY(this.offsetY3 + 12));
                            
                            if (game.world.isBlocked(targetTileX3, this)) {
                                offsetY3 = oldY; // Revert movement if collision detected
                                screenY = (short) (game.panelY + game.world.offsetY + offsetY3);
                                setPosition(screenX, screenY);
                            }
                        } else if (targetAdjustedY > offsetY3) {
                            // Player is below - move down
                            if (targetAdjustedY - offsetY3 < 1) {
                                offsetY3 = (short) targetAdjustedY;
                            } else {
                                offsetY3++;
                            }
                            
                            screenY = (short) (game.panelY + game.world.offsetY + offsetY3);
                            setPosition(screenX, screenY);
                            
                            // Only change animation if we didn't just move horizontally
                            if (!movedHorizontally) {
                                setAnimation((byte) 4); // Walking down
                            }
                            
                            // Check if the move would cause collision with terrain
                            byte targetTileX3 = game.world.activeSheet.getCell(
                                game.world.activeSheet.pixelToTileX(this.offsetX3 + 8), 
                                game.world.activeSheet.pixelToTileY(this.offsetY3 + 12));
                            
                            if (game.world.isBlocked(targetTileX3, this)) {
                                offsetY3 = oldY; // Revert movement if collision detected
                                screenY = (short) (game.panelY + game.world.offsetY + offsetY3);
                                setPosition(screenX, screenY);
                            }
                        }
                    break;
                default:
                    // Other modes do nothing
                    break;
            }
            
            // Check for collision with player
            if (!player.visible && player.collidesWithImage(getFrame(0), screenX, screenY)) {
                // Contact is tested with frame 0's image whatever frame is showing. A shield is
                // lost only when player.visible was false, and setting it true keeps this check
                // and the hit box check from firing again while it stays true.
                player.visible = true;
                game.slots[game.selectedSlot].shields--;
            }
            
            // Store position before checking for collisions with player attacks
            short collisionCheckX = offsetX3;
            // These copies are taken after pursuit, so a blocked knockback returns the enemy to
            // where pursuit left it.
            short collisionCheckY = offsetY3;
            
            // Check for collisions with player attacks
            if (player.frameIndex == 0) {
                // Hits count only while player.frameIndex is 0. In states 5 to 8 the enemy is
                // pushed 7 pixels: 5 adds to Y, 6 subtracts from Y, 7 subtracts from X and 8 adds
                // to X. Any other state does nothing.
                switch (player.state) { // player attack state
                    case 5:
                        if (player.swordSprite.collidesWithImage(getFrame(0), screenX, screenY) || 
                            player.collidesWithImage(getFrame(0), screenX, screenY)) {
                            
                            // Reduce health when hit by player
                            health -= Player.getSwordDamage();
                            // Health below 1, including negatives from large damage, kills the
                            // enemy: health 2 hit for 3 gives -1, which is clamped to 0. A pickup
                            // drops at the map offset and rank rises by one up to 20. The return
                            // skips the hit box update for this tick.
                            if (health < 1) {
                                player.dropPickup(offsetX3, offsetY3);
                                player.addCharge();
                                health = 0;
                                game.slots[game.selectedSlot].rank++;
                                if (game.slots[game.selectedSlot].rank > 20) {
                                    game.slots[game.selectedSlot].rank = 20;
                                }
                                return;
                            }
                            
                            // Knockback effect
                            offsetY3 += 7;
                            // The knockback is kept unless the probed cell is blocked.
                            // screenX/screenY are not refreshed, so the new spot shows from the
                            // next tick.
                            byte targetTileX2 = game.world.activeSheet.getCell(
                                game.world.activeSheet.pixelToTileX(this.offsetX3 + 8), 
                                game.world.activeSheet.pixelToTileY(this.offsetY3 + 12));
                            
                            if (game.world.isBlocked(targetTileX2, this)) {
                                offsetY3 = collisionCheckY;
                            }
                        }
                        break;
                    // Same handling as state 5, with the knockback at -7 on Y.
                    case 6:
                        if (player.swordSprite.collidesWithImage(getFrame(0), screenX, screenY) || 
                            player.collidesWithImage(getFrame(0), screenX, screenY)) {
                            
                            health -= Player.getSwordDamage();
                            if (health < 1) {
                                player.addCharge();
                                player.dropPickup(offsetX3, offsetY3);
                                health = 0;
                                game.slots[game.selectedSlot].rank++;
                                if (game.slots[game.selectedSlot].rank > 20) {
                                    game.slots[game.selectedSlot].rank = 20;
                                }
                                return;
                            }
                            
                            offsetY3 -= 7;
                            byte targetTileX2 = game.world.activeSheet.getCell(
                                game.world.activeSheet.pixelToTileX(this.offsetX3 + 8), 
                                game.world.activeSheet.pixelToTileY(this.offsetY3 + 12));
                            
                            if (game.world.isBlocked(targetTileX2, this)) {
                                offsetY3 = collisionCheckY;
                            }
                        }
                        break;
                    // Same handling, with the knockback at -7 on X.
                    case 7:
                        if (player.swordSprite.collidesWithImage(getFrame(0), screenX, screenY) || 
                            player.collidesWithImage(getFrame(0), screenX, screenY)) {
                            
                            health -= Player.getSwordDamage();
                            if (health < 1) {
                                player.dropPickup(offsetX3, offsetY3);
                                player.addCharge();
                                health = 0;
                                game.slots[game.selectedSlot].rank++;
                                if (game.slots[game.selectedSlot].rank > 20) {
                                    game.slots[game.selectedSlot].rank = 20;
                                }
                                return;
                            }
                            
                            offsetX3 -= 7;
                            byte targetTileX2 = game.world.activeSheet.getCell(
                                game.world.activeSheet.pixelToTileX(this.offsetX3 + 8), 
                                game.world.activeSheet.pixelToTileY(this.offsetY3 + 12));
                            
                            if (game.world.isBlocked(targetTileX2, this)) {
                                offsetX3 = collisionCheckX;
                            }
                        }
                        break;
                    // Same handling, with the knockback at +7 on X.
                    case 8:
                        if (player.swordSprite.collidesWithImage(getFrame(0), screenX, screenY) || 
                            player.collidesWithImage(getFrame(0), screenX, screenY)) {
                            
                            health -= Player.getSwordDamage();
                            if (health < 1) {
                                player.dropPickup(offsetX3, offsetY3);
                                player.addCharge();
                                health = 0;
                                game.slots[game.selectedSlot].rank++;
                                if (game.slots[game.selectedSlot].rank > 20) {
                                    game.slots[game.selectedSlot].rank = 20;
                                }
                                return;
                            }
                            
                            offsetX3 += 7;
                            byte targetTileX2 = game.world.activeSheet.getCell(
                                game.world.activeSheet.pixelToTileX(this.offsetX3 + 8), 
                                game.world.activeSheet.pixelToTileY(this.offsetY3 + 12));
                            
                            if (game.world.isBlocked(targetTileX2, this)) {
                                offsetX3 = collisionCheckX;
                            }
                        }
                        break;
                }
            }
        } else if (health < 1){
            // Handle respawn when health reaches zero
            health = 0;
            
            // At level 16 a dead enemy never respawns.
            if (game.slots[game.selectedSlot].level == 16) return;
            
            // After 301 dead ticks the counter passes 300 and init runs, which resets it to 0.
            idleTimer++;
            if (idleTimer > 300) {
                init();
            }
        }
        
        // This runs whenever a hit box is in flight, for a live or a dead enemy, on or off the
        // panel, unless update returned earlier.
        if (moving) {
            // Move in current direction
            if (direction == 0) targetX -= 5; // Left
            else if (direction == 1) targetX += 5; // Right
            else if (direction == 2) targetY -= 5; // Up
            else if (direction == 3) targetY += 5; // Down
            
            // Calculate hit box
            hitX = (short) (game.panelX + game.world.offsetX + targetX);
            // The hit box moves 5 pixels per tick in map space and gets the same panel-plus-scroll
            // conversion as the enemy.
            hitY = (short) (game.panelY + game.world.offsetY + targetY);
            
            // Check for collision with player
            if (!player.visible && player.hitsImage(game.hero.iconSprite.getFrame(3), hitX, hitY)) {
                player.visible = true;
                game.slots[game.selectedSlot].shields--;
            }
            
            // Update timer and check end condition
            timer++;
            // timer runs from 1 to 71, so a hit box lives 71 ticks and covers 355 pixels before
            // the enemy can send out another.
            if (timer > 70) {
                moving = false;
                timer = 0;
            }
        }
    }


    /**
     * Frames per state: 0 and 4 show frame 0, 1 shows 2, 2 shows 3, and 3 shows 1. Pursuit calls
     * this every tick, so the early return avoids repeated setFrame calls. An unlisted value
     * changes no frame but is still stored.
     */
    private void setAnimation(byte newState) {
        // Only update if state has changed
        if (newState == currentState) {
            return;
        }
        
        switch (newState) {
            case 0: // Standing front
                setFrame(0);
                break;

            case 1: // Walking left
                setFrame(2);
                break;

            case 2: // Walking right
                setFrame(3);
                break;

            case 3: // Walking up
                setFrame(1);
                break;

            case 4: // Walking down
                setFrame(0);
                break;
        }
        
        // Update current state to prevent unnecessary frame changes
        currentState = newState;
    }
}
