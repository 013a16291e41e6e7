/*
 * At checkpoint 9 in the village, the ending runs by itself. The test checks the credits page, a
 * camera bias of 50 during the Elder's pan, that UP at the choice step selects entry 1 with the
 * peace text, that the view closes by 2 px per frame, and the closing message.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class GiveEndingTest {

    @Test
    public void givingTheSwordEndsInPeace() {
        Phone.start().slots[0].checkpoint = 9;
        Phone.play(1, 120, 88);
        Phone.freeze();
        GameCanvas c = Ending.screen();
        Ending.until(2, 0);
        Phone.frame();
        assertEquals("Starring||You as|HERO|", Phone.hud());
        Ending.until(5, 0);
        assertEquals("the Elder waits for the pan", 50, Phone.game.world.cameraBias);
        Ending.until(9, Canvas.UP);
        assertEquals(1, c.menuSel);
        Phone.frame();
        assertEquals("You are a true|champion!|Once again we|are at peace.|", Phone.hud());
        Ending.until(16, 0);
        short closing = c.scrollY;
        Phone.frame();
        // While closing, scrollY grows by 2 each frame.
        assertEquals("the view closes", closing + 2, c.scrollY);
        Ending.until(17, 0);
        Phone.frame();
        assertEquals("The End", Phone.game.message);
    }
}
