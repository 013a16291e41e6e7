/*
 * Talks to village people on level 1. The test takes the Elder's two pages, checks the 8-tick wait
 * before OK, and receives the sword (potions 8, checkpoint 1). It then swings at empty ground and
 * takes the forest woman's strength, which sets collected[4].
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class TalkTest {

    AngelSword game;

    /**
     * Places the hero, taps a direction for one frame so the hero faces it, and runs a frame after
     * release so facedItem and the icons update.
     */
    void face(int x, int y, int gameAction) {
        game.hero.setTarget(x, y);
        Phone.press(gameAction);
        Phone.frame();
        Phone.release(gameAction);
        Phone.frame();
    }

    @Test
    public void peopleTalkAndGiveTheSwordAndLifting() {
        GameState s = Phone.play(1, 120, 88);
        game = Phone.game;
        CharClassTable world = game.world;
        Phone.freeze();

        face(184, 210, Canvas.UP);
        assertSame(world.elderNpc, world.facedItem);
        assertTrue("the talk icon", world.canTalk);
        Phone.action(Canvas.FIRE);
        assertEquals("-- Elder --|Welcome, angel.|Demons roam|our land.|", Phone.hud());
        // Seven frames are one short of the 8 ticks, so the next FIRE is ignored.
        Phone.frames(7);
        Phone.action(Canvas.FIRE);
        assertTrue("OK waits 8 ticks", game.hud.visible);
        Phone.frame();
        Phone.action(Canvas.FIRE);
        assertEquals("-- Elder --|Take this sword|and stop the|Red Wizard.|", Phone.hud());
        Phone.frames(8);
        Phone.action(Canvas.FIRE);
        assertFalse(game.hud.visible);
        assertEquals(8, s.potions);
        assertEquals(1, s.checkpoint);

        face(120, 100, Canvas.UP);
        assertNull(world.facedItem);
        Phone.press(Canvas.FIRE);
        Phone.frame();
        Phone.release(Canvas.FIRE);
        assertFalse(game.hud.visible);
        // With no one faced, FIRE swings instead of talking; facing up gives state 6.
        assertEquals("facing nobody, FIRE swings", 6, game.hero.state);
        Phone.frames(4);

        face(72, 81, Canvas.UP);
        assertSame(world.forestWomanNpc, world.facedItem);
        // Key '1' starts the talk as FIRE does.
        Phone.key('1');
        assertEquals("-- Woman --|Take my strength.|Now you can|lift stones.|", Phone.hud());
        assertFalse(s.collected[4]);
        Phone.frames(8);
        Phone.action(Canvas.FIRE);
        // The strength is granted only when the message is closed, not when it opens.
        assertTrue(s.collected[4]);
    }
}
