import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class AltarTest {

    @Test
    public void aStoneOnTheAltarOpensTheNorthDoor() {
        GameState s = Phone.play(1, 232, 131);
        AngelSword game = Phone.game;
        CharClassTable world = game.world;
        Player hero = game.hero;
        s.checkpoint = 1;
        s.collected[4] = true;
        Phone.freeze();
        Phone.press(Canvas.UP);
        Phone.frame();
        Phone.release(Canvas.UP);
        Phone.frame();
        assertSame(world.hazardHitboxes[1], world.owner);
        Phone.action(Canvas.FIRE);
        assertEquals(1, hero.pendingDirection);
        Phone.press(Canvas.UP);
        while (world.owner != world.frameIcon && hero.targetY > 60) Phone.frame();
        Phone.release(Canvas.UP);
        Phone.frame();
        assertSame(world.frameIcon, world.owner);
        Phone.action(Canvas.FIRE);
        assertEquals(-1, hero.pendingDirection);
        assertEquals(2, s.checkpoint);
        assertEquals(world.frameIcon.posX, s.stoneX[1]);
        assertEquals(world.frameIcon.posY, s.stoneY[1]);

        hero.setTarget(200, 40);
        Phone.press(Canvas.UP);
        for (int i = 0; i < 30 && s.level == 1; i++) Phone.frame();
        assertEquals(16, s.level);
    }
}
