/*
 * Checks, with the timer frozen, that on level 16 a Monster's touch and an Enemy2's shot each cost
 * one shield and an Enemy's touch costs a life. Each hit starts a blink during which further
 * touches are free. Every foe is switched off first, so only the one placed beside the hero can
 * hit. untilHittable runs between stages so that each new hit lands after the blink.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class HurtTest {

    AngelSword game;
    Player hero;

    /**
     * Runs up to 100 frames until hero.visible drops, which marks the end of the blink, and fails
     * if it never does.
     */
    void untilHittable() {
        for (int i = 0; i < 100 && hero.visible; i++) Phone.frame();
        assertFalse(hero.visible);
    }

    @Test
    public void touchesAndShotsCostShieldsOrLivesAndTheChainIsDrawn() {
        GameState s = Phone.play(16, 128, 128);
        game = Phone.game;
        hero = game.hero;
        Phone.freeze();
        // Fifty shields keep the hero alive through every hit, so the count goes 50, 49, 48.
        s.shields = s.maxShields = 50;
        for (Monster m : game.monsters) m.attacksLeft = 0;
        for (Enemy e : game.enemies) e.health = 0;
        for (Enemy2 e : game.shooters) e.health = 0;
        untilHittable();

        Monster m = game.monsters[0];
        m.init();
        m.setOffset(hero.targetX - 8, hero.targetY - 12);
        Phone.frame();
        assertEquals(49, s.shields);
        assertTrue("the blink starts", hero.visible);
        Phone.frames(3);
        assertEquals("touches are free while it blinks", 49, s.shields);
        m.attacksLeft = 0;
        untilHittable();

        Enemy2 shooter = game.shooters[0];
        shooter.init();
        shooter.offsetX3 = (short) (hero.targetX - 8);
        shooter.offsetY3 = (short) (hero.targetY - 72);
        Phone.frame();
        assertTrue(shooter.moving);
        hero.setTarget(hero.targetX - 8, hero.targetY);  // the shot now meets the hero's right half
        Phone.frames(3);
        assertEquals("the shot is drawn where it flies", 0xff50c8, Phone.pixel(shooter.hitX + 2, shooter.hitY + 2));
        for (int i = 0; i < 20 && s.shields == 49; i++) Phone.frame();
        assertEquals(48, s.shields);
        // The shield was taken by the shot: the shooter's own image does not overlap the hero.
        assertFalse(hero.collidesWithImage(shooter.getFrame(0), shooter.screenX, shooter.screenY));
        shooter.health = 0;
        untilHittable();

        Enemy e = game.enemies[0];
        e.init();
        e.setOffset(hero.targetX - 8, hero.targetY - 12);
        byte lives = s.lives;
        Phone.frame();
        assertEquals(lives - 1, s.lives);
        assertEquals(48, s.shields);
        hero.setTarget(hero.targetX, hero.targetY - 10);
        while (e.attackTicks < 25) Phone.frame();
        // The chain's end on screen is the enemy's locked target, shifted by the panel and world
        // scroll offsets plus 8 and 7.
        int x = game.panelX + game.world.offsetX + e.targetX + 8;
        int y = game.panelY + game.world.offsetY + e.targetY + 7;
        assertEquals("the chain reaches the locked spot", 0xc8c8c8, Phone.pixel(x, y));

        e.health = 0;
        // Four hundred frames outlast the 281- and 301-tick returns seen on level 0, so the sum
        // stays zero only if nothing respawns.
        Phone.frames(400);
        assertEquals("none comes back on level 16", 0, m.attacksLeft + e.health + shooter.health);
    }
}
