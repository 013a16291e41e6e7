/*
 * Walks the three rows of the pause menu, which key '3' opens. The first row resumes. The second
 * quits to the title through loading mode 3. The last asks "End Game?", keeps the MIDlet on the
 * first answer and ends it on the other.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class PauseMenuTest {

    @Test
    public void resumeQuitToTitleAndEndGame() {
        GameState s = Phone.play(1, 120, 88);
        AngelSword game = Phone.game;
        Phone.key('3');
        assertTrue(game.battleScreen.inMenu);
        Phone.action(Canvas.FIRE);
        assertFalse(game.battleScreen.inMenu);

        Phone.key('3');
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertEquals(6, game.state);
        assertEquals(3, game.loadingScreen.mode);
        Phone.load(s);

        Phone.key('3');
        // UP from the first row wraps to the last, End Game.
        Phone.action(Canvas.UP);
        Phone.action(Canvas.FIRE);
        assertEquals(" |End Game?|", Phone.hud());
        Phone.action(Canvas.FIRE);
        assertSame("no keeps the game", game, org.microemu.MIDletBridge.getCurrentMIDlet());
        Phone.action(Canvas.FIRE);
        // LEFT moves to the other answer, and FIRE then ends the MIDlet.
        Phone.action(Canvas.LEFT);
        Phone.action(Canvas.FIRE);
        Phone.ended();
    }
}
