/*
 * With monster 0 gone and no shields left, the hero dies, plays the dying frames and shows a red
 * panel. The view then reopens and the level is rebuilt through state 0. The test checks 3
 * shields, no charge, checkpoint 3 lowered to 2, the hero at the map centre and the monsters
 * restored.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class DeathTest {

    @Test
    public void noShieldsLeftPlaysTheDeathThenRestartsAtTheCentre() {
        GameState s = Phone.play(0, 64, 75);
        AngelSword game = Phone.game;
        Player hero = game.hero;
        CharClassTable world = game.world;
        Phone.freeze();
        s.checkpoint = 3;
        s.charge = 50;
        game.monsters[0].attacksLeft = 0;
        s.shields = 0;
        Phone.frames(2);
        assertTrue(hero.exhausted);
        assertEquals(GameCanvas.dyingFrames, hero.frameOrder);
        assertEquals("a red panel", 0xff0000, Phone.pixel(game.panelX + 1, game.panelY + 40));
        // Waits at most 30 frames for the transition to start reopening (mode 1).
        for (int i = 0; i < 30 && world.animator.mode == 0; i++) Phone.frame();
        assertEquals("the view reopens from the centre", 1, world.animator.mode);
        Phone.frame();
        assertFalse(hero.exhausted);
        assertEquals(3, s.shields);
        assertEquals(0, s.charge);
        assertEquals(2, s.checkpoint);
        assertEquals(world.activeSheet.getPixelWidth() / 2, hero.targetX);
        assertEquals(world.activeSheet.getPixelHeight() / 2, hero.targetY);
        assertEquals("the level's monsters are back", 4, game.monsters[0].attacksLeft);
    }
}
