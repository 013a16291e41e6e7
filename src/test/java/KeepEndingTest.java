/*
 * Plays the ending's evil branch. From a village save holding the sword (potions 8) with
 * checkpoint 9, the test picks menu row 2, waits for the four dark lines, then strikes each of the
 * ten village objects in turn. The scene must stay on step 11 until the last object falls and only
 * then move to 12.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class KeepEndingTest {

    @Test
    public void keepingTheSwordNeedsEveryVillageObjectStruckDown() {
        Phone.start().slots[0].checkpoint = 9;
        Phone.play(1, 120, 88).potions = 8;
        AngelSword game = Phone.game;
        CharClassTable world = game.world;
        Phone.freeze();
        GameCanvas c = Ending.screen();
        Ending.until(9, Canvas.DOWN);
        assertEquals(2, c.menuSel);
        Phone.frame();
        assertEquals("What are you|doing? You|must fight the|tempation of|evil!|", Phone.hud());
        Ending.until(11, 0);
        for (String line : new String[] {"DARKNESS FLOWS", "KILL ...", "KILL THEM ...", "KILL THEM ALL!"}) {
            for (int i = 0; i < 120 && !Phone.hud().contains(line); i++) Phone.frame();
            assertTrue(line, Phone.hud().contains(line));
        }
        // The scene advances only when all ten objects are down, which the sceneStep check on
        // every pass enforces.
        CharClassTable.Item[] all = {world.elderNpc, world.forestWomanNpc, world.daughterNpc, world.chestSprite, world.cloakSprite,
                world.crestSprite, world.boltSprite, world.biteHitbox, world.altar, world.centerBanner};
        for (CharClassTable.Item o : all) {
            assertEquals(11, c.sceneStep);
            // Standing at posX + 8, posY + 16 puts the hero on the object, so one FIRE tap strikes
            // it.
            game.hero.setTarget(o.posX + 8, o.posY + 16);
            Phone.press(Canvas.FIRE);
            Phone.frame();
            Phone.release(Canvas.FIRE);
            Phone.frames(4);
        }
        assertFalse(world.elderStanding || world.bannerStanding || world.boltStanding);
        assertEquals(12, c.sceneStep);
    }
}
