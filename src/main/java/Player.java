/*
 * Controls the player avatar and its HUD, reading and writing stats in the currently selected save
 * slot of game. targetX and targetY hold the player's world point: Monster.update chases it and
 * tests against it, and updateAndDraw uses it to find the cell a sword touches. attack turns a
 * facing state from 0 to 4 into an attack state from 5 to 8. Monster.update applies hits in those
 * states, while updateAndDraw draws the sword in their first two frames and may rewrite that cell.
 * visible flags the blink after a hit, and exhausted marks the dying sequence, which reset undoes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player extends Sprite {

    /**
     * Counts even ticks while visible is set; the blink ends when it passes 15.
     */
    public byte blinkTimer;
    /**
     * 0 to 4 are idle and walk directions, 5 to 8 are attacks down, up, left and right, and 9 is
     * dying. It holds -1 only until the constructor's first setState.
     */
    public byte state;
    /**
     * Set to -1 at creation, on death and in reset.
     */
    public byte carriedStone;
    public Sprite swordSprite;
    public Sprite iconSprite;
    public short targetX;
    public short targetY;
    /**
     * Set by Monster.update when contact costs a shield. While it is set, updateAndDraw skips
     * drawing on some ticks, and further contact is free.
     */
    public boolean visible;
    /**
     * Set once shields run out; updateAndDraw then only plays the dying animation until reset
     * clears it.
     */
    public boolean exhausted;
    public AngelSword game;

    public Player(AngelSword game) {
        super(game.keyHandler.loadImages("/ang"));
        this.blinkTimer = 0;
        this.state = -1;
        this.carriedStone = -1;
        this.game = game;
        this.swordSprite = new Sprite(game.keyHandler.loadImages("/sw"));
        this.iconSprite = new Sprite(game.keyHandler.loadImages("/icn"));
        this.targetX = 0;
        this.targetY = 0;
        this.setState((byte) 0);
        this.visible = true;
        this.blinkTimer = 0;
        this.exhausted = false;
    }

    public final void setDrawPosition(int x, int y) {
        // Centres the body horizontally on (x, y) and puts that point a third of the frame height
        // above the bottom: with frame height 24, offsetY is -(24 - 8) = -16. The sword is centred
        // on the point. Sizes come from each sprite's current frame.
        this.setDrawOffset(-this.getFrameWidth() / 2 + x, -(this.getFrameHeight() - this.getFrameHeight() / 3) + y);
        this.swordSprite.setDrawOffset(-this.swordSprite.getFrameWidth() / 2 + x, -this.swordSprite.getFrameHeight() / 2 + y);
    }

    /**
     * Adds one shield, capped at maxShields.
     */
    public final void addShield() {
        if (++game.slots[game.selectedSlot].shields > game.slots[game.selectedSlot].maxShields) {
            game.slots[game.selectedSlot].shields = game.slots[game.selectedSlot].maxShields;
        }
    }

    public final void dropPickup(short x, short y) {
        // A pickup appears only when randomInRange(5, 1) returns 2. It takes the first hidden
        // slot, 4 px right of the given x; if every slot is shown, nothing drops.
        if (game.keyHandler.randomInRange(5, 1) == 2) {
            for (int i = 0; i < game.world.pickupShown.length; ++i) {
                if (!game.world.pickupShown[i]) {
                    game.world.pickupShown[i] = true;
                    game.world.pickupSpots[i].x = (short) (x + 4);
                    game.world.pickupSpots[i].y = y;
                    break;
                }
            }
        }
    }

    /**
     * Charge gained per kill falls with swordLevel, from 30 at level 0 to 10 at level 4, and
     * other levels add 0. The total is capped at 100, which fits the byte. For example, charge 85
     * at level 1 gives 110, which is stored as 100.
     */
    public final void addCharge() {
        int addAmount = 0;
        int newCharge = 0;
        switch (game.slots[game.selectedSlot].swordLevel) {
            case 0: {
                addAmount = 30;
                break;
            }
            case 1: {
                addAmount = 25;
                break;
            }
            case 2: {
                addAmount = 20;
                break;
            }
            case 3: {
                addAmount = 15;
                break;
            }
            case 4: {
                addAmount = 10;
                break;
            }
        }
        newCharge = game.slots[game.selectedSlot].charge + addAmount;
        if (newCharge > 100) {
            newCharge = 100;
        }
        game.slots[game.selectedSlot].charge = (byte) newCharge;
    }

    public static int getSwordDamage() {
        // Fixed damage per hit; Monster.update subtracts it from attacksLeft.
        return 1;
    }

    /**
     * Once exhausted, only the state 9 animation runs. When frameIndex passes 10, the world state
     * is reset, its animator is rewound and the thread blocks for one second. nextFrame wraps at
     * the end of the order, so this needs dyingFrames to have at least 12 entries.
     */
    public final void updateAndDraw(Graphics g, CharClassTable charClass) {
        if (this.exhausted) {
            if (!charClass.animator.active) {
                if (this.frameIndex > 10) {
                    charClass.currentState = 0;
                    charClass.animator.startClose();
                    HttpLoader.sleep(1000);
                } else {
                    this.nextFrame();
                }
            }
            this.paint(g);
            return;
        }
        // Running out of shields starts the dying sequence on this same tick, with the dying
        // animation at frame 0; the next call takes the exhausted branch.
        if (game.slots[game.selectedSlot].shields < 1) {
            game.slots[game.selectedSlot].shields = 0;
            this.exhausted = true;
            this.carriedStone = -1;
            this.setState((byte) 9);
        }
        // blink after being hit: skip drawing on alternate frames
        if (this.visible && game.tickCount % 2 == 0) {
            ++this.blinkTimer;
            if (this.blinkTimer <= 15) {
                return;
            }
            this.blinkTimer = 0;
            this.visible = false;
        }
        this.paint(g);
        boolean swordDrawn = false;
        int swordOffsetX = 0;
        int swordOffsetY = 0;
        // The sword shows only in the first two frames of an attack, beside the body in the swing
        // direction. For state 5 its centre sits half the sword's height plus a third of the
        // body's height below the anchor, so its top edge meets the body's bottom edge set by
        // setDrawPosition.
        switch (this.state) {
            case 5: {
                if (this.frameIndex < 2) {
                    swordOffsetX = 0;
                    swordOffsetY = this.swordSprite.getFrameHeight() / 2 + this.getFrameHeight() / 3;
                    this.swordSprite.setPosition(this.posX + swordOffsetX, this.posY + swordOffsetY);
                    this.swordSprite.setFrame(2);
                    this.swordSprite.paint(g);
                    swordDrawn = true;
                    break;
                }
                break;
            }
            case 6: {
                if (this.frameIndex < 2) {
                    swordOffsetX = 0;
                    // State 6 mirrors this upward: the sword's bottom meets the body's top, which
                    // lies two thirds of the body's height above the anchor.
                    swordOffsetY = -(this.swordSprite.getFrameHeight() / 2 + (this.getFrameHeight() - this.getFrameHeight() / 3));
                    this.swordSprite.setPosition(this.posX + swordOffsetX, this.posY + swordOffsetY);
                    this.swordSprite.setFrame(0);
                    this.swordSprite.paint(g);
                    swordDrawn = true;
                    break;
                }
                break;
            }
            case 7: {
                if (this.frameIndex < 2) {
                    swordOffsetX = -(this.swordSprite.getFrameWidth() / 2 + this.getFrameWidth() / 2);
                    swordOffsetY = -1;
                    this.swordSprite.setPosition(this.posX + swordOffsetX, this.posY + swordOffsetY);
                    this.swordSprite.setFrame(3);
                    this.swordSprite.paint(g);
                    swordDrawn = true;
                    break;
                }
                break;
            }
            case 8: {
                if (this.frameIndex < 2) {
                    swordOffsetX = this.swordSprite.getFrameWidth() / 2 + this.getFrameWidth() / 2;
                    swordOffsetY = -1;
                    this.swordSprite.setPosition(this.posX + swordOffsetX, this.posY + swordOffsetY);
                    this.swordSprite.setFrame(1);
                    this.swordSprite.paint(g);
                    swordDrawn = true;
                    break;
                }
                break;
            }
        }
        if (swordDrawn) {
            // The cell is found from the world target point plus the same offset used to place the
            // sword, not from the screen position.
            int col = charClass.activeSheet.pixelToTileX(this.targetX + swordOffsetX);
            int row = charClass.activeSheet.pixelToTileY(this.targetY + swordOffsetY);
            byte tile = charClass.activeSheet.getCell(col, row);
            // Which tiles the sword can change grows with swordLevel: none at levels 0 and 1,
            // tile 8 at level 2, and tiles 8 and 9 at levels 3 and 4. Cell (1, 2) becomes 10
            // instead of 5.
            switch (game.slots[game.selectedSlot].swordLevel) {
                case 0:
                case 1: {
                    break;
                }
                case 2: {
                    if (tile == 8) {
                        if (col == 1 && row == 2) {
                            charClass.activeSheet.setCell(col, row, (byte) 10);
                            break;
                        }
                        charClass.activeSheet.setCell(col, row, (byte) 5);
                        break;
                    }
                    break;
                }
                case 3:
                case 4: {
                    if (tile != 8 && tile != 9) {
                        break;
                    }
                    if (col == 1 && row == 2) {
                        charClass.activeSheet.setCell(col, row, (byte) 10);
                    } else {
                        charClass.activeSheet.setCell(col, row, (byte) 5);
                    }
                    // At levels 3 and 4, cell (24, 26) is then overwritten with 26 after the 5
                    // written just above; level 2 has no such case.
                    if (col == 24 && row == 26) {
                        charClass.activeSheet.setCell(col, row, (byte) 26);
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Nothing is drawn until potions reaches 8, the same gate attack uses. There is one shield
     * icon per maxShields, frame 1 for each shield held and frame 0 for the rest, spaced one pixel
     * apart.
     */
    public final void drawStatusBar(Graphics g) {
        if (game.slots[game.selectedSlot].potions < 8) {
            return;
        }
        int x = game.panelX + 4;
        int y = game.panelY + 4;
        for (int i = 0; i < game.slots[game.selectedSlot].maxShields; ++i) {
            if (game.slots[game.selectedSlot].shields > i) {
                this.iconSprite.setFrame(1);
            } else {
                this.iconSprite.setFrame(0);
            }
            this.iconSprite.setPosition(x + i * (this.iconSprite.getFrameWidth() + 1), y);
            this.iconSprite.paint(g);
        }
        // For example, charge 50 gives a 15 px fill in the 30 px bar. At 100 or more, the fill
        // turns yellow every fifth frame.
        int barWidth = 30 * game.slots[game.selectedSlot].charge / 100;
        g.setColor(0, 0, 0);
        g.fillRect(x, y + this.iconSprite.getFrameHeight() + 4, 30, 6);
        if (game.slots[game.selectedSlot].charge >= 100 && game.tickCount % 5 == 0) {
            g.setColor(255, 255, 0);
        } else {
            g.setColor(255, 0, 255);
        }
        g.fillRect(x, y + this.iconSprite.getFrameHeight() + 4, barWidth, 6);
        g.setColor(255, 255, 255);
        g.drawRect(x, y + this.iconSprite.getFrameHeight() + 4, 30, 6);
        // The boss bar shows only at level 16, at checkpoints 3 to 7, while the HUD box is hidden;
        // bossHealth 40 gives a 20 px fill out of 50.
        if (game.slots[game.selectedSlot].level == 16 && game.slots[game.selectedSlot].checkpoint > 2 && game.slots[game.selectedSlot].checkpoint < 8 && !game.hud.visible) {
            int hpX = game.panelX + game.panelWidth - 2 - 50;
            int healthWidth = 50 * game.world.bossHealth / 100;
            g.setColor(0, 0, 0);
            g.fillRect(hpX, y + 0, 50, 6);
            g.setColor(255, 0, 0);
            g.fillRect(hpX, y + 0, healthWidth, 6);
            g.setColor(255, 255, 0);
            g.drawRect(hpX, y + 0, 50, 6);
        }
        // Ammo and its icon show while swordLevel is below 4. The count is padded to two
        // characters, so 7 prints as 07, and the icon sits just left of that text.
        if (game.slots[game.selectedSlot].swordLevel < 4) {
            this.iconSprite.setFrame(2);
            this.iconSprite.setPosition(game.panelX + game.panelWidth - 2 - game.font.getWidth() * 2 - 2 - this.iconSprite.getFrameWidth(), game.panelY + 4);
            this.iconSprite.paint(g);
            if (game.slots[game.selectedSlot].ammo < 10) {
                game.font.drawString(g, new StringBuffer().append("0").append(game.slots[game.selectedSlot].ammo).toString(), game.panelX + game.panelWidth - 2 - game.font.getWidth() * 2, game.panelY + 4);
            } else {
                game.font.drawString(g, new StringBuffer().append("").append(game.slots[game.selectedSlot].ammo).toString(), game.panelX + game.panelWidth - 2 - game.font.getWidth() * 2, game.panelY + 4);
            }
        }
    }

    /**
     * Restores 3 shields, zero charge, the idle state and a cleared blink. If the world alarm was
     * set, it also costs one key and one health point; health is floored at 0, keys is not. A
     * checkpoint past 2 falls back to 2.
     */
    public final void reset() {
        this.setState((byte) 0);
        game.slots[game.selectedSlot].shields = 3;
        game.slots[game.selectedSlot].charge = 0;
        this.carriedStone = -1;
        this.visible = false;
        this.blinkTimer = 0;
        this.exhausted = false;
        if (game.world.alarm) {
            game.world.alarm = false;
            --game.slots[game.selectedSlot].keys;
            if (--game.slots[game.selectedSlot].health < 0) {
                game.slots[game.selectedSlot].health = 0;
            }
        }
        if (game.slots[game.selectedSlot].checkpoint > 2) {
            game.slots[game.selectedSlot].checkpoint = 2;
        }
    }

    /**
     * Stores the world point that Monster chases and the sword's tile lookup starts from; both
     * values are cut to short.
     */
    public final void setTarget(int x, int y) {
        this.targetX = (short) x;
        this.targetY = (short) y;
    }

    /**
     * Same early return and rewind as Monster's setState, over ten states; values outside 0 to 9
     * keep the old frame order but are still recorded.
     */
    public final void setState(byte s) {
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
            case 5: {
                this.frameOrder = GameCanvas.attackDownFrames;
                break;
            }
            case 6: {
                this.frameOrder = GameCanvas.attackUpFrames;
                break;
            }
            case 7: {
                this.frameOrder = GameCanvas.attackLeftFrames;
                break;
            }
            case 8: {
                this.frameOrder = GameCanvas.attackRightFrames;
                break;
            }
            case 9: {
                this.frameOrder = GameCanvas.dyingFrames;
                break;
            }
        }
        this.state = s;
    }

    /**
     * The sword's frame order is picked by swordLevel. Facing states map to attacks: 3 to 6
     * (up), 1 to 7 (left), 2 to 8 (right), and 0 and 4 to 5 (down). Any other state, including one
     * already attacking, is kept.
     */
    public final void attack() {
        if (game.slots[game.selectedSlot].potions < 8) {
            return;
        }
        switch (game.slots[game.selectedSlot].swordLevel) {
            case 0: {
                this.swordSprite.frameOrder = GameCanvas.frameSeq0123;
                break;
            }
            case 1: {
                this.swordSprite.frameOrder = GameCanvas.frameSeq4567;
                break;
            }
            case 2: {
                this.swordSprite.frameOrder = GameCanvas.frameSeq891011;
                break;
            }
            case 3: {
                this.swordSprite.frameOrder = GameCanvas.frameSeq12to15;
                break;
            }
            case 4: {
                this.swordSprite.frameOrder = GameCanvas.frameSeq16to19;
                break;
            }
        }
        switch (this.state) {
            case 3: {
                this.setState((byte) 6);
                this.setFrame(0);
                break;
            }
            case 2: {
                this.setState((byte) 8);
                this.setFrame(0);
                break;
            }
            case 1: {
                this.setState((byte) 7);
                this.setFrame(0);
                break;
            }
            case 0:
            case 4: {
                this.setState((byte) 5);
                this.setFrame(0);
                break;
            }
        }
        // nextFrame runs in every case. A fresh attack therefore leaves frameIndex at 1 when the
        // attack order has more than one entry, and a press in any other state advances the
        // current animation by one step.
        this.nextFrame();
    }

    public final boolean hitsImage(Image img, int ix, int iy) {
        // Plain box test against the image's full size at (ix, iy), without the bound fields that
        // collidesWithImage applies.
        return this.overlapsRect(ix, iy, img.getWidth(), img.getHeight());
    }
}
