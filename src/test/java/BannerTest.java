/*
 * At checkpoint 5 in the hall, the hero talks to the banner. The test checks the text, that one OK
 * sets checkpoint 8, that the hero then stands still while the view closes, and that the hero
 * arrives in the village at checkpoint 9 with the ending running.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class BannerTest {

    @Test
    public void theBannerLeadsBackToTheVillageWhereTheEndingStarts() {
        Phone.start().slots[0].checkpoint = 5;
        GameState s = Phone.play(16, 128, 128);
        AngelSword game = Phone.game;
        CharClassTable world = game.world;
        Phone.freeze();
        Phone.frame();
        assertSame(world.centerBanner, world.facedItem);
        Phone.action(Canvas.FIRE);
        assertEquals("The banner of|the angels.|Return home.|", Phone.hud());
        Phone.frames(8);
        Phone.action(Canvas.FIRE);
        assertEquals(8, s.checkpoint);
        short x = game.hero.targetX;
        Phone.press(Canvas.LEFT);
        Phone.frame();
        Phone.release(Canvas.LEFT);
        // At checkpoint 8, the banner's way out fires in the same frame, so the LEFT press does
        // not move the hero.
        assertEquals("the hero stops", x, game.hero.targetX);
        assertEquals(0, world.animator.mode);
        for (int i = 0; i < 20 && s.level == 16; i++) Phone.frame();
        assertEquals(1, s.level);
        // Checkpoint 8 becomes 9 when the level switches.
        assertEquals(9, s.checkpoint);
        assertEquals(1, world.animator.mode);
        Phone.frames(8);
        assertTrue("the ending runs", game.battleScreen.sceneStep > 0);
    }
}
