/*
 * Starts in the village at checkpoint 1 with the lifting gift already taken. The hero lifts stone
 * 1, walks up to the altar and sets the stone there. The test checks that the checkpoint becomes
 * 2, that the slot stores the altar's position, and that the north door then leads to level 16.
 */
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
        // One frame of UP turns the hero to face up. The point 12 px ahead is then (232, 119),
        // within 16 px of stone 1's centre at (232, 104).
        Phone.press(Canvas.UP);
        Phone.frame();
        Phone.release(Canvas.UP);
        Phone.frame();
        assertSame(world.stones[1], world.facedItem);
        Phone.action(Canvas.FIRE);
        assertEquals(1, hero.carriedStone);
        Phone.press(Canvas.UP);
        while (world.facedItem != world.altar && hero.targetY > 60) Phone.frame();
        Phone.release(Canvas.UP);
        Phone.frame();
        assertSame(world.altar, world.facedItem);
        Phone.action(Canvas.FIRE);
        assertEquals(-1, hero.carriedStone);
        assertEquals(2, s.checkpoint);
        assertEquals(world.altar.posX, s.stoneX[1]);
        assertEquals(world.altar.posY, s.stoneY[1]);

        // (200, 40) is where the hero enters the village from the hall, below the north door. With
        // the door now open, holding UP reaches it.
        hero.setTarget(200, 40);
        Phone.press(Canvas.UP);
        for (int i = 0; i < 30 && s.level == 1; i++) Phone.frame();
        assertEquals(16, s.level);
    }
}
