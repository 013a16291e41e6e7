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
        assertSame(world.hazardHitboxes[0], world.owner);
        assertTrue("the lift icon", world.busy);

        Phone.action(Canvas.FIRE);
        assertEquals("I'm not strong|enough to lift|this.|", Phone.hud());
        Phone.frames(8);
        Phone.action(Canvas.DOWN);
        assertFalse(game.hud.visible);

        s.collected[4] = true;
        hero.setTarget(200, 115);
        Phone.frame();
        Phone.action(Canvas.FIRE);
        assertEquals(0, hero.pendingDirection);
        Phone.press(Canvas.LEFT);
        Phone.frame();
        Phone.release(Canvas.LEFT);
        assertEquals("carried at 3 px a frame", 197, hero.targetX);
        assertEquals("one tile ahead", hero.targetX - 8 - 16, world.hazardHitboxes[0].posX);
        Phone.frame();
        assertTrue("the drop icon", world.grabbing);
        Phone.action(Canvas.FIRE);
        assertEquals(-1, hero.pendingDirection);
        short x = world.hazardHitboxes[0].posX, y = world.hazardHitboxes[0].posY;
        assertEquals(x, s.stoneX[0]);
        assertEquals(1, s.stoneLevel[0]);

        Phone.key('3');
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        Phone.load(s);
        assertEquals(x, Phone.game.world.hazardHitboxes[0].posX);
        assertEquals(y, Phone.game.world.hazardHitboxes[0].posY);
    }
}
