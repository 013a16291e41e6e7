/*
 * Opens the load list from the title's second row and checks two cases. An empty slot only shows
 * "No entry", while a named slot starts loading it (state 6, mode 2).
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class LoadListTest {

    @Test
    public void emptySlotSaysNoEntryAndANamedOneLoads() {
        AngelSword game = Phone.start();
        game.slots[2].name = "ZED";
        // playTime counts minutes, so 125 shows as 2:05.
        game.slots[2].playTime = 125;
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertEquals(3, game.state);
        assertSame(game.slotScreen, Phone.shown());
        // the list's paint leaves the last time line it drew in the shared message
        Phone.until(() -> "time (2:05)".equals(game.message), 2000);

        Phone.action(Canvas.FIRE);
        assertEquals("No entry|", Phone.hud());
        Phone.until(() -> !game.hud.visible, 5000);
        // UP from slot 0 wraps to slot 2.
        Phone.action(Canvas.UP);
        Phone.action(Canvas.FIRE);
        assertEquals(2, game.selectedSlot);
        assertEquals(6, game.state);
        assertEquals(2, game.loadingScreen.mode);
    }
}
