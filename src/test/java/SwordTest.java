/*
 * On level 0 with the timer frozen, checks the sword. FIRE does nothing until potions is 8. A
 * swing knocks a Monster back 14 px unless a wall blocks it. Kills raise charge up to a cap of
 * 100, and killing an Enemy2 does not move the hero.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class SwordTest {

    @Test
    public void swingsHitKnockBackAndKill() {
        GameState s = Phone.play(0, 100, 130);
        AngelSword game = Phone.game;
        Player hero = game.hero;
        Monster m = game.monsters[0];
        // 99 shields keep the hero alive while foes touch it.
        s.shields = s.maxShields = 99;
        Phone.freeze();

        Phone.press(Canvas.FIRE);
        Phone.frames(4);
        assertEquals("no sword, no swing", 0, hero.state);
        Phone.release(Canvas.FIRE);

        s.potions = 8;
        // A Monster 8 px left and 4 px below the hero makes FIRE swing down (state 5).
        m.setOffset(hero.targetX - 8, hero.targetY + 4);
        Phone.press(Canvas.FIRE);
        Phone.frame();
        assertEquals("a swing down", 5, hero.state);
        int before = m.relY;
        // before keeps relY from the frame before the hit, so the hit frame's move can be
        // measured.
        while (m.attacksLeft == 4) {
            before = m.relY;
            Phone.frame();
        }
        assertEquals(3, m.attacksLeft);
        assertEquals("a 2 px chase step, then 14 px back", before - 2 + 14, m.relY);

        m.attacksLeft = 1;
        while (m.attacksLeft == 1) Phone.frame();
        assertEquals(30, s.charge);
        m.init();
        m.attacksLeft = 1;
        // From 85, the gain of a kill would pass 100, so this checks the cap.
        s.charge = 85;
        while (m.attacksLeft == 1) Phone.frame();
        assertEquals("charge stops at 100", 100, s.charge);

        m.init();
        // At (100, 220) the Monster sits against a wall, so the 14 px knockback is blocked.
        hero.setTarget(100, 220);
        m.setOffset(92, 222);
        before = m.relY;
        while (m.attacksLeft == 4) {
            before = m.relY;
            Phone.frame();
        }
        assertEquals("knocked into the wall: only the chase step", before - 2, m.relY);

        Enemy2 shooter = game.shooters[0];
        short drawX = hero.offsetX;
        shooter.health = 1;
        shooter.setOffset(0, 0, game.world.activeSheet);
        shooter.offsetX3 = (short) (hero.targetX - 8);
        shooter.offsetY3 = (short) (hero.targetY + 2);
        while (shooter.health == 1) Phone.frame();
        assertEquals("killing an Enemy2 leaves the hero where it is drawn", drawX, hero.offsetX);
        Phone.release(Canvas.FIRE);
        Phone.frames(4);
        // After FIRE is released the swing ends in state 4.
        assertEquals(4, hero.state);
    }
}
