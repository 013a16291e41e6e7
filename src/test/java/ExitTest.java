/*
 * Runs on real key codes and real time instead of frozen frames. Walking right from (296, 120) on
 * level 0 leads to the village at (24, 120). A save made with key '3' and loaded again keeps the
 * position. The north door holds the hero at y 20 until checkpoint 2, after which it leads to the
 * hall at y 224.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class ExitTest {

    @Test
    public void exitsCloseAndReopenTheViewOnTheNextLevelAndTheSlotKeepsThePlace() {
        GameState s = Phone.play(0, 296, 120);
        AngelSword game = Phone.game;
        CharClassTable world = game.world;
        Phone.keys().keyPressed(((Canvas) Phone.shown()).getKeyCode(Canvas.RIGHT));
        Phone.until(() -> world.animator.active, 3000);
        Phone.keys().keyReleased(((Canvas) Phone.shown()).getKeyCode(Canvas.RIGHT));
        assertEquals("the view closes to the centre", 0, world.animator.mode);
        Phone.until(() -> world.animator.mode == 1, 3000);
        Phone.sleep(100);
        assertEquals(1, s.level);
        assertEquals(24, game.hero.targetX);
        assertEquals(120, game.hero.targetY);
        Phone.until(() -> !world.animator.active, 3000);

        Phone.hold(Canvas.DOWN, 300);
        short x = game.hero.targetX, y = game.hero.targetY;
        // Key '3' opens the menu; DOWN and FIRE choose the entry whose result Phone.load reads
        // back.
        Phone.key('3');
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        Phone.load(s);
        assertEquals(1, s.level);
        assertEquals(x, Phone.game.hero.targetX);
        assertEquals(y, Phone.game.hero.targetY);

        game.hero.setTarget(200, 40);
        Phone.hold(Canvas.UP, 1000);
        assertEquals("the north door is shut", 1, s.level);
        assertEquals(20, game.hero.targetY);
        s.checkpoint = 2;
        Phone.hold(Canvas.UP, 300);
        Phone.until(() -> s.level == 16, 3000);
        Phone.sleep(100);
        assertEquals(224, game.hero.targetY);
    }
}
