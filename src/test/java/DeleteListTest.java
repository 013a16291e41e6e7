/*
 * With three named slots, FIRE opens the list (state 4), DOWN selects P1 and FIRE asks to delete
 * it. FIRE on the default answer keeps the slot. FIRE, LEFT, FIRE empties slot 1, selects it and
 * goes to name entry (state 2).
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class DeleteListTest {

    @Test
    public void noKeepsTheSlotAndYesEmptiesItForNameEntry() {
        AngelSword game = Phone.start();
        for (int i = 0; i < 3; i++) {
            game.slots[i].name = "P" + i;
        }
        Phone.action(Canvas.FIRE);
        assertEquals(4, game.state);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertEquals("Delete?|P1|", Phone.hud());
        Phone.action(Canvas.FIRE);
        assertEquals("P1", game.slots[1].name);
        assertFalse(game.hud.visible);

        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.LEFT);
        Phone.action(Canvas.FIRE);
        assertEquals("", game.slots[1].name);
        assertEquals(1, game.selectedSlot);
        assertEquals(2, game.state);
    }
}
