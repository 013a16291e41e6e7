/*
 * Key '2' flashes only with full charge. A flash lasts 12 frames, takes 30 boss health (100 to 70)
 * and uses up the charge. Bringing the health from 20 to 0 sets checkpoint 4 and moves the hero to
 * the bottom centre with the banner 32 px above. A save and load restore that state.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class FlashTest {

    @Test
    public void theFlashHurtsTheBossAndItsDefeatPlacesTheBanner() {
        Phone.start().slots[0].checkpoint = 3;
        GameState s = Phone.play(16, 128, 128);
        AngelSword game = Phone.game;
        CharClassTable world = game.world;
        Phone.freeze();
        Phone.key('2');
        assertFalse("no flash without the charge", game.battleScreen.flashing);
        s.charge = 100;
        Phone.frame();
        assertTrue("the centre icon", world.flashReady);
        Phone.key('2');
        assertTrue(game.battleScreen.flashing);
        assertEquals(0, s.charge);
        // After 11 more frames the flash is still on; the 12th frame ends it.
        Phone.frames(11);
        assertTrue(game.battleScreen.flashing);
        Phone.frame();
        assertFalse("12 frames", game.battleScreen.flashing);
        assertEquals(70, world.bossHealth);

        world.bossHealth = 20;
        s.charge = 100;
        Phone.frame();
        Phone.key('2');
        Phone.frame();
        assertEquals(0, world.bossHealth);
        assertEquals(4, s.checkpoint);
        assertEquals(world.activeSheet.getPixelWidth() / 2, game.hero.targetX);
        assertEquals(world.activeSheet.getPixelHeight() - 32, game.hero.targetY);
        assertEquals(game.hero.targetX - 8, world.centerBanner.posX);
        assertEquals(game.hero.targetY - 32, world.centerBanner.posY);

        // The checkpoint is raised to 6 before saving, yet after loading the test expects 4,
        // health 0 and the banner still above the hero.
        s.checkpoint = 6;
        Phone.frames(12);
        Phone.key('3');
        Phone.action(javax.microedition.lcdui.Canvas.DOWN);
        Phone.action(javax.microedition.lcdui.Canvas.FIRE);
        Phone.load(s);
        assertEquals(4, s.checkpoint);
        assertEquals(0, Phone.game.world.bossHealth);
        assertEquals(Phone.game.hero.targetY - 32, Phone.game.world.centerBanner.posY);
    }
}
