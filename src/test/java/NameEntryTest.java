/*
 * Drives the name screen. The test deletes letters through every edge wrap of the picker and
 * checks the three refusals: blank, duplicate and no free slot. Finally it accepts a name, which
 * fills the first empty slot and starts a new-game load.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class NameEntryTest {

    /**
     * Each test class has a JVM of its own, so the MIDlet can be started while the test object is
     * built.
     */
    AngelSword game = Phone.start();

    /**
     * Key '3' submits the name; the refusal message must be shown, then the test waits for it to
     * close.
     */
    void accept(String expected) {
        Phone.key('3');
        assertEquals(expected, Phone.hud());
        Phone.until(() -> !game.hud.visible, 5000);
    }

    @Test
    public void checksTheNameThenFillsTheFirstFreeSlotAndStartsTheLoad() throws Exception {
        Phone.action(Canvas.FIRE);
        assertEquals(2, game.state);
        Phone.key('1');
        assertEquals(1, game.state);
        Phone.action(Canvas.FIRE);
        assertEquals(2, game.state);

        Phone.type("AAAA");
        // From cell 0: UP from cell 9, LEFT from cell 40, RIGHT from cell 48, DOWN from cell 39
        String[] ways = {"RRRRRRRRRU", "UL", "ULLR", "LUUD"};
        for (int w = 0; w < ways.length; w++) {
            for (char k : ways[w].toCharArray()) {
                Phone.action(k == 'U' ? Canvas.UP : k == 'D' ? Canvas.DOWN : k == 'L' ? Canvas.LEFT : Canvas.RIGHT);
            }
            Phone.action(Canvas.FIRE);
            // The picker has 5 rows of 10 cells that wrap. Each path ends on cell 49, which
            // removes one letter, so the length drops from 4 to 3, 2, 1 and 0. DOWN then RIGHT
            // from 49 returns to cell 0.
            assertEquals(ways[w], 3 - w, game.menu.getText().length());
            Phone.action(Canvas.DOWN);
            Phone.action(Canvas.RIGHT);
        }
        game.menu.clear();

        accept("Blank Name|");
        game.slots[0].name = "AB";
        Phone.type("AB");
        assertEquals("AB", game.menu.getText());
        accept("Name Already|exist|");
        game.menu.clear();
        game.slots[1].name = "X";
        game.slots[2].name = "Y";
        Phone.type("CD");
        accept("Game Full|");

        // Slot 1 is now the first empty one, so CD must land there.
        game.slots[1].name = "";
        Phone.key('3');
        assertEquals("CD", game.slots[1].name);
        assertEquals(1, game.selectedSlot);
        assertEquals(6, game.state);
        assertEquals(1, game.loadingScreen.mode);
        // openRecordStore with create set to false throws if no save was written.
        javax.microedition.rms.RecordStore.openRecordStore(game.saveName, false).closeRecordStore();
    }
}
