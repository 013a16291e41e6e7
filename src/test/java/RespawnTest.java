/*
 * Kills level 0's first Monster and Enemy2 with the timer frozen and counts frames. The Monster
 * must be back with 4 attacks on frame 281 and the Enemy2 with 3 health on frame 301.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class RespawnTest {

    @Test
    public void aKilledMonsterComesBackAfter281TicksAndAnEnemy2After301() {
        Phone.play(0, 64, 75);
        AngelSword game = Phone.game;
        Phone.freeze();
        Monster m = game.monsters[0];
        Enemy2 shooter = game.shooters[0];
        m.attacksLeft = 0;
        shooter.health = 0;
        Phone.frames(280);
        assertEquals(0, m.attacksLeft);
        Phone.frame();
        assertEquals(4, m.attacksLeft);
        // 280 + 1 + 19 = 300 frames, so the next one is 301.
        Phone.frames(19);
        assertEquals(0, shooter.health);
        Phone.frame();
        assertEquals(3, shooter.health);
    }
}
