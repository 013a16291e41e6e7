/*
 * Keeps the current level and runs it frame by frame. updateFrames reads the map from resource
 * "/m" plus the level number: a width byte, a height byte, then width×height cell bytes. It then
 * places the pooled monsters, enemies and shooters from the spawn tables. update is called once
 * per frame and works through a set order: it rebuilds the level after a death (state 0), switches
 * level once the closing transition finishes (state 2), moves the camera, advances the boss
 * checkpoints, starts a way out, moves the foes, hands out pickups, refreshes the stones and then
 * sets the interaction flags that talkToNpc and the HUD read. Stone positions live in the slot
 * (stoneX, stoneY, stoneLevel); each frame they are copied into the stone Items, and putStone
 * writes to both.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world: the current level's map and camera, its objects and enemies, the story's steps, and
 * the rules that join the hero, the enemies, the map and the screen transition. Levels are
 * slots[selectedSlot].level: 0 the field, 1 the village, 16 the Red Wizard's hall. Positions
 * are world pixels; screen = panel origin + offset + world pixels.
 */
public final class CharClassTable {

    /** A point in world pixels, used for the dropped shield pickups. */
    static final class Spot {
        public short x, y;
    }

    /** An object of a level, drawn with "/obj" frame base + variant. */
    final class Item {
        /**
         * Top-left corner in world pixels; findOwner and the drop check use posX + 8 and posY + 8
         * as the object's centre.
         */
        public short posX, posY;
        /**
         * Added to base to pick the object's frame, so a variant of 1 on base 10 paints frame 11.
         */
        public byte variant;
        /**
         * Level the object stands on. For stones, update rewrites it from the slot each frame. For
         * centerBanner, updateFrames changes it from 16 to 1 from checkpoint 9.
         */
        byte base, level;

        Item(int base, int level, int x, int y) {
            this.base = (byte) base;
            this.level = (byte) level;
            this.posX = (short) x;
            this.posY = (short) y;
        }

        /**
         * objectSprite is shared by every Item, so the frame and position must be set before each
         * paint. The screen point is the panel origin plus the camera offset plus the world
         * position.
         */
        public final void drawFrame(Graphics g, int frame) {
            game.objectSprite.setFrame(frame);
            game.objectSprite.setPosition(game.panelX + offsetX + posX, game.panelY + offsetY + posY);
            game.objectSprite.paint(g);
        }
    }

    // Spawn tiles per level (index 0 level 0, 1 level 1, 2 level 16), as column, row pairs. Level
    // 16 holds 18, more than the 16 kills its four flashes need; its chasers stand at the edges,
    // out of sight of the way in and of the centre.
    private static final byte[][] MONSTER_TILES = {{14, 4, 12, 11}, {}, {4, 1, 11, 1, 1, 4, 1, 10, 14, 4, 14, 10, 1, 1, 14, 1, 1, 14, 14, 14}};
    /**
     * Row 1, the village, is empty in this table and in SHOOTER_TILES, so no enemies or shooters
     * are placed there.
     */
    private static final byte[][] ENEMY_TILES = {{}, {}, {2, 2, 13, 2, 2, 13, 13, 13, 5, 8, 10, 8}};
    private static final byte[][] SHOOTER_TILES = {{16, 12}, {}, {1, 7, 14, 7}};
    // Ways out: level, tile under the hero (0 = the banner's way out at checkpoint 8), the level it
    // leads to, and the hero's way in there.
    private static final short[][] WAYS = {{0, 3, 1, 24, 120}, {1, 3, 0, 296, 120}, {1, 4, 16, 128, 224}, {16, 0, 1, 200, 40}};

    private AngelSword game;
    public TileLayer activeSheet;
    public short offsetX, offsetY;
    /**
     * Added to offsetY after the clamp in updateCamera, so it can shift the view past the map's
     * edge; the ending test expects it to be 50 during the pan.
     */
    public int cameraBias;
    public ScreenTransition animator;
    /**
     * 0 means rebuild this level with the hero at the map centre. 1 means playing. 2 means wait
     * for the transition to finish, then enter the level named by WAYS[way].
     */
    public byte currentState;
    public int bossHealth;
    public boolean canLift, canDrop, canTalk, attacking, flashReady, alarm, boltStanding;
    public boolean elderStanding, womanStanding, daughterStanding, chestStanding, cloakStanding, crestStanding, biteStanding, altarStanding, bannerStanding;
    /**
     * Parallel to pickupSpots. A true entry is drawn and can be picked up once; updateFrames
     * clears every entry when a level is built.
     */
    public boolean[] pickupShown = new boolean[4];
    public Spot[] pickupSpots = new Spot[4];
    public Item facedItem;
    public Item[] stones = new Item[3];
    public Item elderNpc, forestWomanNpc, daughterNpc, chestSprite, cloakSprite, crestSprite, boltSprite, biteHitbox, altar, centerBanner;
    /**
     * The order must match the cases in standing(). centerBanner must stay last, because
     * standing() sends index 9 and above to its default case.
     */
    private Item[] village;
    private Item boss;
    /**
     * Item whose talk is running. null means no talk, and updateDialogue then does nothing.
     */
    private Item talk;
    private int page;
    /**
     * Row of WAYS chosen when the transition opened. It is read back when the transition finishes,
     * so it must not change in between.
     */
    private int way;
    /**
     * Number of pooled objects in use on this level. Only the first monsterCount, enemyCount and
     * shooterCount entries are updated and painted.
     */
    private int monsterCount, enemyCount, shooterCount;

    public CharClassTable(AngelSword game) {
        this.game = game;
        animator = new ScreenTransition(game);
        for (int i = 0; i < 4; i++) {
            pickupSpots[i] = new Spot();
        }
        for (int i = 0; i < 3; i++) {
            // Placeholders only: update overwrites each stone's level and position from the slot
            // before anything reads them.
            stones[i] = new Item(0, 1, 0, 0);
        }
        elderNpc = new Item(10, 1, 176, 176);
        forestWomanNpc = new Item(6, 1, 64, 48);
        daughterNpc = new Item(17, 1, 288, 176);
        chestSprite = new Item(7, 1, 320, 48);
        cloakSprite = new Item(13, 1, 96, 176);
        crestSprite = new Item(15, 1, 240, 112);
        boltSprite = new Item(5, 1, 336, 208);
        biteHitbox = new Item(0, 1, 32, 208);
        altar = new Item(2, 1, 224, 48);
        // The banner starts on level 16. updateFrames moves it to the village at (144, 200) once
        // the checkpoint reaches 9.
        centerBanner = new Item(19, 16, 120, 192);
        village = new Item[] {elderNpc, forestWomanNpc, daughterNpc, chestSprite, cloakSprite, crestSprite, boltSprite, biteHitbox, altar, centerBanner};
        boss = new Item(26, 16, 120, 16);
        bossHealth = 100;
        currentState = 1;
    }

    private GameState slot() {
        return game.slots[game.selectedSlot];
    }

    public final void setState(byte s) {
        currentState = s;
    }

    /**
     * Builds the slot's level: its map, its enemies placed and started, the pickups cleared and the
     * village flags set on level 1.
     */
    public final void updateFrames() {
        int level = slot().level;
        try {
            // If opening or reading the resource throws, the trace is printed and activeSheet is
            // not reassigned.
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/m" + level));
            int w = in.read();
            int h = in.read();
            byte[] cells = new byte[w * h];
            in.readFully(cells);
            in.close();
            activeSheet = new TileLayer(w, h, level == 16 ? game.hallTileSprite : game.fieldTileSprite, cells);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Level 16 uses row 2 of the spawn tables, while levels 0 and 1 use their own number. The
        // level must therefore be 0, 1 or 16 for the table lookups.
        int index = level == 16 ? 2 : level;
        monsterCount = MONSTER_TILES[index].length / 2;
        for (int i = 0; i < monsterCount; i++) {
            // Pairs are column then row. On level 0, monster 0 goes to tile (14, 4) and monster 1
            // to tile (12, 11). init restores each monster; after a death the test expects 4
            // attacks again.
            game.monsters[i].setScaledOffset(MONSTER_TILES[index][i * 2], MONSTER_TILES[index][i * 2 + 1], activeSheet);
            game.monsters[i].init();
        }
        enemyCount = ENEMY_TILES[index].length / 2;
        // Every enemy in the pool is marked unspawned. Only the first enemyCount are placed, so
        // enemies left over from the previous level stay out.
        for (int i = 0; i < game.enemies.length; i++) {
            game.enemies[i].spawned = false;
            if (i < enemyCount) {
                game.enemies[i].setOffsetFromTile(ENEMY_TILES[index][i * 2], ENEMY_TILES[index][i * 2 + 1], activeSheet);
                game.enemies[i].init();
            }
        }
        shooterCount = SHOOTER_TILES[index].length / 2;
        for (int i = 0; i < shooterCount; i++) {
            game.shooters[i].setOffset(SHOOTER_TILES[index][i * 2], SHOOTER_TILES[index][i * 2 + 1], activeSheet);
            game.shooters[i].init();
        }
        for (int i = 0; i < 4; i++) {
            pickupShown[i] = false;
        }
        // All standing flags are true only in the village. A village object knocked down from
        // checkpoint 9 comes back each time the village is rebuilt.
        elderStanding = womanStanding = daughterStanding = chestStanding = cloakStanding = crestStanding = biteStanding = altarStanding = bannerStanding = boltStanding = level == 1;
        // Moves the banner into the village. shown() then treats it like the other village
        // objects, which also puts it in talk range there.
        if (slot().checkpoint >= 9) {
            centerBanner.level = 1;
            centerBanner.posX = 144;
            centerBanner.posY = 200;
        }
    }

    public final void update(Player p) {
        GameState s = slot();
        // Death path: an exhausted hero is reset first. Then the level is rebuilt and the hero is
        // placed at half the map's pixel width and half its pixel height.
        if (currentState == 0) {
            if (p.exhausted) {
                p.reset();
            }
            updateFrames();
            p.setTarget(activeSheet.getPixelWidth() / 2, activeSheet.getPixelHeight() / 2);
            currentState = 1;
        }
        // The level switches only after the closing animation reports it has finished. Leaving at
        // checkpoint 8, through the banner, raises the checkpoint to 9. startClose then reopens
        // the view on the new level.
        if (currentState == 2 && animator.consumeFinished()) {
            if (s.checkpoint == 8) {
                s.checkpoint = 9;
            }
            s.level = (byte) WAYS[way][2];
            updateFrames();
            p.setTarget(WAYS[way][3], WAYS[way][4]);
            animator.startClose();
            currentState = 1;
        }
        // Runs before the tile test and the foe updates, so the hero's screen position already
        // matches its target this frame.
        updateCamera(p);
        if (s.level == 16) {
            // Entering the hall at checkpoint 2 starts the fight (checkpoint 3) with full boss
            // health. Once the health reaches 0 or less, the checkpoint goes to 4, which is when
            // shown() starts to show the banner in the hall.
            if (s.checkpoint == 2) {
                s.checkpoint = 3;
                bossHealth = 100;
            }
            if (s.checkpoint == 3 && bossHealth <= 0) {
                s.checkpoint = 4;
            }
        }
        byte tile = activeSheet.getCell(activeSheet.pixelToTileX(p.targetX), activeSheet.pixelToTileY(p.targetY));
        // Checked only while playing with no animation running, so a way out can start only one
        // transition at a time.
        if (currentState == 1 && !animator.active) {
            for (int i = 0; i < WAYS.length; i++) {
                // A WAYS row is {level, tile, next level, x, y}. It fires when the hero stands on
                // its unblocked tile, or when its tile is 0 and the checkpoint is 8. The loop does
                // not break, so the last matching row wins. Example: in the village, tile 4 is the
                // north door and is blocked below checkpoint 2, so row {1, 4, 16, 128, 224} fires
                // only from checkpoint 2 and places the hero at (128, 224) in the hall.
                if (WAYS[i][0] == s.level && (WAYS[i][1] == tile && !isBlocked(tile, p) || WAYS[i][1] == 0 && s.checkpoint == 8)) {
                    way = i;
                    currentState = 2;
                    animator.startOpen();
                }
            }
        }
        for (int i = 0; i < monsterCount; i++) {
            game.monsters[i].update(p);
        }
        for (int i = 0; i < enemyCount; i++) {
            game.enemies[i].update(p);
        }
        for (int i = 0; i < shooterCount; i++) {
            game.shooters[i].update(p);
        }
        // Frame 1 of the icon sprite is the shield pickup. The test is in screen coordinates:
        // panel origin plus camera offset plus the spot.
        Image icon = p.iconSprite.getFrame(1);
        for (int i = 0; i < 4; i++) {
            if (pickupShown[i] && p.collidesWithImage(icon, game.panelX + offsetX + pickupSpots[i].x, game.panelY + offsetY + pickupSpots[i].y)) {
                // The pickup is cleared before the shield is added, so each spot gives at most one
                // shield.
                pickupShown[i] = false;
                p.addShield();
            }
        }
        for (int i = 0; i < 3; i++) {
            // A stoneLevel of -2 means the stone has not been placed yet. Stone i then sits in the
            // village at (192 + 32i, 80 + 16(i % 2)), so stone 1 is at (224, 96). Otherwise the
            // position saved in the slot is used.
            stones[i].level = s.stoneLevel[i] == -2 ? 1 : s.stoneLevel[i];
            stones[i].posX = s.stoneLevel[i] == -2 ? (short) (192 + 32 * i) : s.stoneX[i];
            stones[i].posY = s.stoneLevel[i] == -2 ? (short) (80 + 16 * (i % 2)) : s.stoneY[i];
        }
        // Runs after the stones are refreshed, so a stone the hero has just moved can be faced in
        // the same frame.
        findOwner(p);
        canTalk = facedItem == elderNpc || facedItem == forestWomanNpc || facedItem == daughterNpc || facedItem == centerBanner;
        // States 5 to 8 are the swings; ahead() pairs 6, 7 and 8 with up, left and right.
        attacking = p.state >= 5 && p.state <= 8;
        canLift = false;
        for (int i = 0; i < 3; i++) {
            // Lifting needs a faced stone and empty hands; a carriedStone below 0 means empty
            // hands.
            canLift |= facedItem == stones[i] && p.carriedStone < 0;
        }
        canDrop = false;
        if (p.carriedStone >= 0) {
            Item stone = stones[p.carriedStone];
            // The stone may be dropped only where the tile under its centre (position + 8) does
            // not block.
            canDrop = !isBlocked(activeSheet.getCell(activeSheet.pixelToTileX(stone.posX + 8), activeSheet.pixelToTileY(stone.posY + 8)), p);
        }
        // From checkpoint 9, a swing whose sword or body touches a shown village object knocks
        // that object down until the village is rebuilt.
        if (s.checkpoint >= 9 && attacking) {
            for (int i = 0; i < village.length; i++) {
                Item o = village[i];
                int x = game.panelX + offsetX + o.posX;
                int y = game.panelY + offsetY + o.posY;
                Image img = game.objectSprite.getFrame(o.base + o.variant);
                if (shown(i) && (p.swordSprite.collidesWithImage(img, x, y) || p.collidesWithImage(img, x, y))) {
                    standing(i, false);
                }
            }
        }
        // The slot keeps the hero's place, so a saved game resumes at the same point.
        s.heroX = p.targetX;
        s.heroY = p.targetY;
    }

    // The level's object within 16 px of the point 12 px in front of the hero; stones come first.
    private void findOwner(Player p) {
        int[] front = ahead(p, 12);
        facedItem = null;
        for (int i = 0; i < 3 + village.length && facedItem == null; i++) {
            Item o = i < 3 ? stones[i] : village[i - 3];
            boolean here = i < 3 ? o.level == slot().level && p.carriedStone != i : shown(i - 3);
            if (here && Math.abs(o.posX + 8 - front[0]) < 16 && Math.abs(o.posY + 8 - front[1]) < 16) {
                facedItem = o;
            }
        }
    }

    // Whether village object i (centerBanner last) stands on the current level.
    private boolean shown(int i) {
        int level = slot().level;
        // While the banner is still in the hall, it appears only from checkpoint 4, after the boss
        // falls. standing() is not consulted in that case.
        if (village[i] == centerBanner && centerBanner.level == 16) {
            return level == 16 && slot().checkpoint >= 4;
        }
        return level == 1 && standing(i, true);
    }

    // Reads village object i's standing flag, or clears it when keep is false.
    private boolean standing(int i, boolean keep) {
        // With keep true, the flag is returned unchanged. With keep false, the flag is cleared and
        // false is returned. Cases 0 to 8 follow the order of village.
        switch (i) {
            case 0: return elderStanding = elderStanding && keep;
            case 1: return womanStanding = womanStanding && keep;
            case 2: return daughterStanding = daughterStanding && keep;
            case 3: return chestStanding = chestStanding && keep;
            case 4: return cloakStanding = cloakStanding && keep;
            case 5: return crestStanding = crestStanding && keep;
            case 6: return boltStanding = boltStanding && keep;
            case 7: return biteStanding = biteStanding && keep;
            case 8: return altarStanding = altarStanding && keep;
            default: return bannerStanding = bannerStanding && keep;
        }
    }

    public final void paint(Graphics g) {
        // Draws from back to front: map, village objects, stones, boss, pickups, monsters,
        // enemies, shooters. Whatever is drawn later appears on top.
        activeSheet.setOffset(offsetX, offsetY);
        activeSheet.draw(g, game.panelX, game.panelY, game.panelWidth, game.panelHeight);
        for (int i = 0; i < village.length; i++) {
            if (shown(i)) {
                village[i].drawFrame(g, village[i].base + village[i].variant);
            }
        }
        for (int i = 0; i < 3; i++) {
            // The carried stone is skipped here.
            if (stones[i].level == slot().level && game.hero.carriedStone != i) {
                stones[i].drawFrame(g, 29);
            }
        }
        if (slot().level == 16 && slot().checkpoint == 3 && bossHealth > 0) {
            // The boss alternates frames every 5 ticks: tickCount % 10 of 0 to 4 shows frame 27,
            // and 5 to 9 shows frame 26.
            boss.drawFrame(g, game.tickCount % 10 < 5 ? 27 : 26);
        }
        for (int i = 0; i < 4; i++) {
            if (pickupShown[i]) {
                g.drawImage(game.hero.iconSprite.getFrame(1), game.panelX + offsetX + pickupSpots[i].x, game.panelY + offsetY + pickupSpots[i].y, 20);
            }
        }
        for (int i = 0; i < monsterCount; i++) {
            // Monsters with no attacks left are not drawn.
            if (game.monsters[i].attacksLeft > 0) {
                game.monsters[i].paint(g);
            }
        }
        for (int i = 0; i < enemyCount; i++) {
            if (game.enemies[i].health > 0) {
                game.enemies[i].paint(g);
            }
        }
        for (int i = 0; i < shooterCount; i++) {
            if (game.shooters[i].health > 0) {
                game.shooters[i].paint(g);
            }
            // The shot is drawn at the screen point hitX, hitY whenever moving is set, whether or
            // not its shooter still has health.
            if (game.shooters[i].moving) {
                g.drawImage(game.hero.iconSprite.getFrame(3), game.shooters[i].hitX, game.shooters[i].hitY, 20);
            }
        }
    }

    /**
     * Off the map (0), walls, water, bushes and rocks block every sprite; the door (4) does until
     * checkpoint 2.
     */
    public final boolean isBlocked(byte tile, Sprite who) {
        // Tile 0 is off the map and tiles 6 to 9 always block. Tile 4, the door, blocks only
        // before checkpoint 2.
        return tile == 0 || (tile >= 6 && tile <= 9) || (tile == 4 && slot().checkpoint < 2);
    }

    /**
     * Moves the hero's target and tells whether it landed on a blocked tile, so the caller steps
     * back.
     */
    public final boolean moveHero(Player p, int dx, int dy) {
        // The target moves before the check, so on true the caller must move the hero back. This
        // is what holds the hero at y 20 in front of the shut north door.
        p.setTarget(p.targetX + dx, p.targetY + dy);
        return isBlocked(activeSheet.getCell(activeSheet.pixelToTileX(p.targetX), activeSheet.pixelToTileY(p.targetY)), p);
    }

    // Keeps the hero's target at the panel centre without showing past the map's edge.
    public final void updateCamera(Player p) {
        // Example: with a 176 px panel, a 320 px map and the hero at x 300, x = 88 − 300 = −212.
        // The clamp max(−212, 176 − 320) gives −144, which puts the map's right edge at the
        // panel's right edge. With the hero at x 20, x = 68, and min(0, 68) gives 0.
        int x = game.panelWidth / 2 - p.targetX;
        int y = game.panelHeight / 2 - p.targetY;
        x = Math.min(0, Math.max(x, game.panelWidth - activeSheet.getPixelWidth()));
        y = Math.min(0, Math.max(y, game.panelHeight - activeSheet.getPixelHeight()));
        offsetX = (short) x;
        offsetY = (short) (y + cameraBias);
        p.setPosition(offsetX + p.targetX, offsetY + p.targetY);
    }

    // The carried stone goes one tile in front of the hero, and the slot keeps where it is.
    public final void shiftFollowers() {
        // The stone's top-left goes 8 px back from the point 16 px ahead, so its centre lands 16
        // px in front. Facing right at (100, 50), the stone goes to (108, 42).
        Player p = game.hero;
        if (p.carriedStone < 0) {
            return;
        }
        int[] front = ahead(p, 16);
        putStone(p.carriedStone, front[0] - 8, front[1] - 8);
    }

    // The point d px in front of the hero: state 1 faces left, 2 right, 3 up, else down; swings alike.
    private int[] ahead(Player p, int d) {
        // Swing states 7, 8 and 6 follow left, right and up. State 5 and every other state fall to
        // down.
        switch (p.state) {
            case 1:
            case 7:
                return new int[] {p.targetX - d, p.targetY};
            case 2:
            case 8:
                return new int[] {p.targetX + d, p.targetY};
            case 3:
            case 6:
                return new int[] {p.targetX, p.targetY - d};
            default:
                return new int[] {p.targetX, p.targetY + d};
        }
    }

    /**
     * Writes both the Item and the slot. update copies from the slot each frame, so writing only
     * the Item would be lost on the next frame.
     */
    private void putStone(int i, int x, int y) {
        stones[i].posX = (short) x;
        stones[i].posY = (short) y;
        slot().stoneX[i] = (short) x;
        slot().stoneY[i] = (short) y;
        slot().stoneLevel[i] = slot().level;
    }

    /**
     * The altar takes a carried stone; a person or the banner starts its talk.
     */
    public final void talkToNpc() {
        Player p = game.hero;
        // The stone is set at the altar's own position. Only the first delivery at checkpoint 1
        // raises the checkpoint to 2, which opens the north door; later stones just move.
        if (facedItem == altar && p.carriedStone >= 0) {
            putStone(p.carriedStone, altar.posX, altar.posY);
            p.carriedStone = -1;
            if (slot().checkpoint == 1) {
                slot().checkpoint = 2;
            }
        } else if (canTalk) {
            talk = facedItem;
            page = 0;
            showPage();
        }
    }

    /**
     * Called after each OK: the next box of the running talk, or at its end its gift.
     */
    public final void updateDialogue() {
        // The Elder at checkpoint 0 has two pages. The first OK shows page 1, and the second OK
        // (page 2) gives 8 potions and checkpoint 1. Every other talk ends on the first OK. The
        // banner sets checkpoint 8 only when the checkpoint is between 4 and 7.
        if (talk == null) {
            return;
        }
        page++;
        if (page < 2 && talk == elderNpc && slot().checkpoint == 0) {
            showPage();
            return;
        }
        if (talk == elderNpc && slot().checkpoint == 0) {
            slot().potions = 8;
            slot().checkpoint = 1;
        } else if (talk == forestWomanNpc) {
            slot().collected[4] = true;
        } else if (talk == centerBanner && slot().checkpoint >= 4 && slot().checkpoint < 8) {
            slot().checkpoint = 8;
        }
        talk = null;
    }

    /**
     * The HUD is cleared on every page. Any talker other than the Elder, the Woman and the Girl
     * gets the banner's text.
     */
    private void showPage() {
        game.hud.clearItems();
        if (talk == elderNpc) {
            game.hud.addItem("-- Elder --", false);
            // Once the Elder's gift is given, only the altar hint is shown.
            if (slot().checkpoint > 0) {
                game.hud.addItem("Set a stone on", false);
                game.hud.addItem("the altar to open", false);
                game.hud.addItem("the north door.", false);
            } else if (page == 0) {
                game.hud.addItem("Welcome, angel.", false);
                game.hud.addItem("Demons roam", false);
                game.hud.addItem("our land.", false);
            } else {
                game.hud.addItem("Take this sword", false);
                game.hud.addItem("and stop the", false);
                game.hud.addItem("Red Wizard.", false);
            }
        } else if (talk == forestWomanNpc) {
            game.hud.addItem("-- Woman --", false);
            game.hud.addItem("Take my strength.", false);
            game.hud.addItem("Now you can", false);
            game.hud.addItem("lift stones.", false);
        } else if (talk == daughterNpc) {
            game.hud.addItem("-- Girl --", false);
            game.hud.addItem("The Red Wizard", false);
            game.hud.addItem("waits past the", false);
            game.hud.addItem("north door.", false);
        } else {
            game.hud.addItem("The banner of", false);
            game.hud.addItem("the angels.", false);
            game.hud.addItem("Return home.", false);
        }
        game.hud.showOk();
    }

    // The chain from enemies[i] to the point it locked on.
    public final void drawChain(Graphics g, int i) {
        Enemy e = game.enemies[i];
        g.setColor(200, 200, 200);
        // Runs from the enemy's screen point, offset by (8, 12), to its world target converted to
        // screen coordinates and offset by (8, 7).
        g.drawLine(e.screenX + 8, e.screenY + 12, game.panelX + offsetX + e.targetX + 8, game.panelY + offsetY + e.targetY + 7);
    }
}
