/*
 * Faces stone 0 from (200, 115). It checks that lifting is refused until collected[4] is set, then
 * carries the stone left and drops it. The new position must reach both the slot and a reload
 * through the pause menu.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class LiftTest {

    @Test
    public void aStoneIsLiftedCarriedPutDownAndKeptInTheSave() {
        GameState s = Phone.play(1, 120, 88);
        AngelSword game = Phone.game;
        CharClassTable world = game.world;
        Player hero = game.hero;
        Phone.freeze();
        hero.setTarget(200, 115);
        Phone.press(Canvas.UP);
        Phone.frame();
        Phone.release(Canvas.UP);
        Phone.frame();
        assertSame(world.stones[0], world.facedItem);
        assertTrue("the lift icon", world.canLift);

        // Without the woman's strength (collected[4]), FIRE only gives the refusal message.
        Phone.action(Canvas.FIRE);
        assertEquals("I'm not strong|enough to lift|this.|", Phone.hud());
        Phone.frames(8);
        Phone.action(Canvas.DOWN);
        assertFalse(game.hud.visible);

        s.collected[4] = true;
        hero.setTarget(200, 115);
        Phone.frame();
        Phone.action(Canvas.FIRE);
        assertEquals(0, hero.carriedStone);
        Phone.press(Canvas.LEFT);
        Phone.frame();
        Phone.release(Canvas.LEFT);
        // One frame with LEFT held moves 3 px: 200 becomes 197.
        assertEquals("carried at 3 px a frame", 197, hero.targetX);
        // The stone sits 16 px past the hero's left edge: 197 - 8 - 16 = 173.
        assertEquals("one tile ahead", hero.targetX - 8 - 16, world.stones[0].posX);
        Phone.frame();
        assertTrue("the drop icon", world.canDrop);
        Phone.action(Canvas.FIRE);
        assertEquals(-1, hero.carriedStone);
        short x = world.stones[0].posX, y = world.stones[0].posY;
        assertEquals(x, s.stoneX[0]);
        // The slot records the level the stone now lies on, here 1.
        assertEquals(1, s.stoneLevel[0]);

        // The pause menu's second row quits to the title, and load then reopens slot 0.
        Phone.key('3');
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        Phone.load(s);
        assertEquals(x, Phone.game.world.stones[0].posX);
        assertEquals(y, Phone.game.world.stones[0].posY);
    }
}
