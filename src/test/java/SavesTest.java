/*
 * Checks the save format end to end. Slots are written with saveData and read back through
 * loadData on a fresh, unstarted MIDlet that shares the record store. The first test fills every
 * field with a distinct value and compares each one. The second checks that pauseApp and
 * destroyApp both save, and that a failed save leaves the previous record.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.*;

public class SavesTest {

    /**
     * Starting the MIDlet gives the record store name and the live slots the tests write from.
     */
    AngelSword game = Phone.start();

    /** A new MIDlet on the same record store, with the slots the splash would make. */
    AngelSword reloaded() {
        AngelSword other = new AngelSword();
        other.slots = new GameState[] {new GameState(), new GameState(), new GameState()};
        other.loadData();
        return other;
    }

    /**
     * Opening with create set to false throws when the store does not exist, which gives false
     * here.
     */
    boolean stored() {
        try {
            RecordStore.openRecordStore(game.saveName, false).closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void everyFieldOfEverySlotComesBack() throws Exception {
        for (int t = 0; t < 3; t++) {
            // Fresh slots make the first save start from blank data.
            game.slots[t] = new GameState();
        }
        try {
            // Missing store is fine; the delete only clears a store an earlier run left.
            RecordStore.deleteRecordStore(game.saveName);
        } catch (Exception e) {
        }
        game.saveData();
        // A save of only blank slots must not create the store at all.
        assertFalse("three blank slots write nothing", stored());
        for (int t = 0; t < 3; t++) {
            GameState s = game.slots[t];
            s.name = "N" + t;
            // v = 0, 10, 20 plus offsets 1..19 gives each field in each slot a value of its own,
            // at most 39, which fits a byte. A field saved into the wrong place or slot would
            // therefore mismatch.
            int v = 10 * t;
            s.heroX = (short) (300 + v); s.heroY = (short) (400 + v);
            s.hasKey = s.hasMap = s.hasBoat = s.hasMagic = t == 1;
            s.health = (byte) (v + 1); s.armor = (byte) (v + 2); s.level = (byte) (v + 3); s.weaponId = (byte) (v + 4);
            s.shields = (byte) (v + 5); s.maxShields = (byte) (v + 6); s.ammo = (byte) (v + 7); s.lives = (byte) (v + 8);
            s.coins = (byte) (v + 9); s.speedLevel = (byte) (v + 10); s.gems = (byte) (v + 11); s.keys = (byte) (v + 12);
            s.potions = (byte) (v + 13); s.swordLevel = (byte) (v + 14); s.goldLevel = (byte) (v + 15); s.rank = (byte) (v + 16);
            s.charge = (byte) (v + 17); s.attackLevel = (byte) (v + 18); s.checkpoint = (byte) (v + 19);
            // A different collected flag per slot (3, 4 or 5) shows the arrays are not shared.
            s.collected[t + 3] = true;
            for (int j = 0; j < 3; j++) {
                s.stoneX[j] = (short) (500 + v + j); s.stoneY[j] = (short) (600 + v + j); s.stoneLevel[j] = (byte) (v + j);
            }
            s.playTime = 1000L + t;
        }
        game.saveData();
        GameState[] back = reloaded().slots;
        for (int t = 0; t < 3; t++) {
            GameState s = game.slots[t], b = back[t];
            assertEquals(s.name, b.name);
            // Widening every number to long lets a single array comparison cover shorts, bytes and
            // the long play time.
            assertArrayEquals(new long[] {s.heroX, s.heroY, s.health, s.armor, s.level, s.weaponId, s.shields, s.maxShields,
                    s.ammo, s.lives, s.coins, s.speedLevel, s.gems, s.keys, s.potions, s.swordLevel, s.goldLevel, s.rank, s.charge,
                    s.attackLevel, s.checkpoint, s.playTime},
                    new long[] {b.heroX, b.heroY, b.health, b.armor, b.level, b.weaponId, b.shields, b.maxShields,
                    b.ammo, b.lives, b.coins, b.speedLevel, b.gems, b.keys, b.potions, b.swordLevel, b.goldLevel, b.rank, b.charge,
                    b.attackLevel, b.checkpoint, b.playTime});
            assertArrayEquals(new boolean[] {s.hasKey, s.hasMap, s.hasBoat, s.hasMagic}, new boolean[] {b.hasKey, b.hasMap, b.hasBoat, b.hasMagic});
            assertArrayEquals(s.collected, b.collected);
            assertArrayEquals(s.stoneX, b.stoneX);
            assertArrayEquals(s.stoneY, b.stoneY);
            assertArrayEquals(s.stoneLevel, b.stoneLevel);
        }
    }

    @Test
    public void pauseAndDestroySave() {
        game.slots[0].name = "PAUSED";
        game.pauseApp();
        assertEquals("PAUSED", reloaded().slots[0].name);
        game.slots[0].name = "ENDED";
        game.destroyApp(true);
        assertEquals("ENDED", reloaded().slots[0].name);
        game.slots[1] = null;  // as the delete list leaves it between its two lines
        // With a null slot the save fails, so the store keeps "ENDED".
        game.destroyApp(true);
        // The slot is restored so reloaded and later code see three slots again.
        game.slots[1] = new GameState();
        assertEquals("a save that fails keeps the last one", "ENDED", reloaded().slots[0].name);
    }
}
