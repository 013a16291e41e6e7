/*
 * The hero stands at (120, 64) facing up. A swing at the default sword level leaves the bush, tile
 * 8 at column 7, row 2. After swordLevel is set to 2, a fresh swing up (state 6) turns that cell
 * into 5.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class CutTest {

    @Test
    public void aSwingAtDefenseLevelTwoCutsABush() {
        GameState s = Phone.play(0, 120, 64);
        s.potions = 8;
        Player hero = Phone.game.hero;
        TileLayer map = Phone.game.world.activeSheet;
        Phone.freeze();
        hero.visible = false;
        Phone.press(Canvas.UP);
        Phone.frame();
        Phone.release(Canvas.UP);
        hero.setTarget(120, 64);
        Phone.press(Canvas.FIRE);
        Phone.frame();
        assertEquals(8, map.getCell(7, 2));
        s.swordLevel = 2;
        Phone.release(Canvas.FIRE);
        // FIRE is released and a few frames pass so the next press starts a new swing.
        Phone.frames(4);
        Phone.press(Canvas.FIRE);
        Phone.frame();
        assertEquals(6, hero.state);
        assertEquals(5, map.getCell(7, 2));
    }
}
