/*
 * A slot saved with no shields loads at the centre of the active sheet with 3 shields, ignoring
 * the saved position.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class RestartTest {

    @Test
    public void aSlotSavedWithNoShieldsRestartsAtTheMapCentreWithFullShields() {
        // Set before play, which leaves shields as they are.
        Phone.start().slots[0].shields = 0;
        GameState s = Phone.play(0, 64, 75);
        AngelSword game = Phone.game;
        assertEquals(3, s.shields);
        assertEquals(1, game.world.currentState);
        assertEquals(game.world.activeSheet.getPixelWidth() / 2, game.hero.targetX);
        assertEquals(game.world.activeSheet.getPixelHeight() / 2, game.hero.targetY);
    }
}
