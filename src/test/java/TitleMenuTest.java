/*
 * Checks that the title's three rows wrap both ways and open their screens: row 1 opens the load
 * list and row 0 the name screen. With every slot named, row 0 opens state 4 instead. Leaving from
 * row 2 ends the MIDlet after a save.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class TitleMenuTest {

    @Test
    public void rowsWrapAndOpenTheirScreens() throws Exception {
        AngelSword game = Phone.start();
        // UP from row 0 wraps to row 2, and DOWN from 2 wraps back to 0.
        Phone.action(Canvas.UP);
        assertEquals(2, game.menuScreen.selection);
        Phone.action(Canvas.DOWN);
        assertEquals(0, game.menuScreen.selection);
        Phone.action(Canvas.DOWN);
        assertEquals(1, game.menuScreen.selection);

        Phone.action(Canvas.FIRE);
        assertEquals(3, game.state);
        assertEquals(0, game.slotScreen.mode);
        // Key '1' goes back from a screen to the title.
        Phone.key('1');
        assertEquals(1, game.state);

        Phone.action(Canvas.UP);
        Phone.key('3');
        assertEquals(2, game.state);
        assertSame(game.nameScreen, Phone.shown());
        Phone.key('1');

        for (int i = 0; i < 3; i++) {
            game.slots[i].name = "P" + i;
        }
        // With all three slots named, row 0 opens the slot list in mode 1 instead of the name
        // screen.
        Phone.action(Canvas.FIRE);
        assertEquals(4, game.state);
        assertEquals(1, game.slotScreen.mode);

        Phone.key('1');
        Phone.action(Canvas.UP);
        Phone.action(Canvas.FIRE);
        Phone.ended();
        // Ending the MIDlet saved the slots: record 1 begins with byte 2 and holds 'P', the first
        // letter of every name, at index 2.
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(game.saveName, false);
        assertEquals(2, store.getRecord(1)[0]);
        assertEquals('P', store.getRecord(1)[2]);
    }
}
