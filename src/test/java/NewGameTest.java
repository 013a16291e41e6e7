/*
 * Starts a new game named NEW. The test waits for play, then turns the five intro pages. Each page
 * only turns once frameTimer reaches 15. Play then begins on level 0 at (64, 75).
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class NewGameTest {

    @Test
    public void introPagesTurnThenPlayStartsOnLevelZero() {
        AngelSword game = Phone.start();
        Phone.action(Canvas.FIRE);
        Phone.type("NEW");
        Phone.key('3');
        assertEquals(6, game.state);
        Phone.until(() -> game.state == 5, 30000);
        assertTrue(game.introShowing);
        GameCanvas screen = game.battleScreen;
        for (int page = 0; page < 5; page++) {
            // A DOWN sent before the page's 15 frames have passed would be ignored, and the
            // sceneStep check would fail.
            Phone.until(() -> screen.frameTimer >= 15, 5000);
            Phone.action(Canvas.DOWN);
            assertEquals(page + 1, screen.sceneStep);
        }
        Phone.until(() -> !game.introShowing, 2000);
        assertEquals(0, game.slots[0].weaponId);
        assertEquals(0, game.slots[0].level);
        assertEquals(64, game.hero.targetX);
        assertEquals(75, game.hero.targetY);
    }
}
