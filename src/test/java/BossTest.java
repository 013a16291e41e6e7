/*
 * Entering the hall at checkpoint 2 starts the fight: checkpoint 3 and health 100. The hall places
 * 10 monsters, 6 enemies and 2 shooters, 18 in all. The test then checks the boss bar's red pixel
 * and that a monster 80 px away starts chasing.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class BossTest {

    @Test
    public void theFightStartsOnLevel16WithItsBarAndMonstersThatAlwaysChase() {
        Phone.start().slots[0].checkpoint = 2;
        GameState s = Phone.play(16, 128, 128);
        AngelSword game = Phone.game;
        s.potions = 8;
        Phone.freeze();
        assertEquals(3, s.checkpoint);
        assertEquals(100, game.world.bossHealth);
        int alive = 0;
        for (Monster e : game.monsters) alive += e.attacksLeft > 0 ? 1 : 0;
        for (Enemy e : game.enemies) alive += e.health > 0 ? 1 : 0;
        for (Enemy2 e : game.shooters) alive += e.health > 0 ? 1 : 0;
        assertTrue("kills for four flashes", alive >= 16);
        Monster m = game.monsters[0];
        // Puts monster 0 80 px to the hero's left, level with it.
        m.setOffset(game.hero.targetX - 8 - 80, game.hero.targetY - 12);
        Phone.frame();
        assertEquals("the bar", 0xff0000, Phone.pixel(game.panelX + game.panelWidth - 2 - 40, game.panelY + 7));
        assertEquals("chases from 80 px", 1, m.phase);
    }
}
