/*
 * Once started, the MIDlet reaches state 1 with three slots and every screen built, showing the
 * title menu on row 0.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest {

    @Test
    public void splashLoadAndTitleCardEndOnTheTitleMenu() {
        AngelSword game = Phone.start();
        assertEquals(1, game.state);
        assertEquals(3, game.slots.length);
        assertNotNull(game.hud);
        assertNotNull(game.menu);
        assertNotNull(game.nameScreen);
        assertNotNull(game.slotScreen);
        assertSame(game.menuScreen, Phone.shown());
        assertEquals(0, game.menuScreen.selection);
    }
}
