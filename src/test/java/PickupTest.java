/*
 * Puts pickup spot 1 on the hero and checks that it adds one shield and hides itself. A second
 * touch at full shields still hides it without going past maxShields.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class PickupTest {

    @Test
    public void walkingOntoAPickupAddsAShieldAndFreesTheSlot() {
        GameState s = Phone.play(1, 120, 88);
        CharClassTable world = Phone.game.world;
        Phone.freeze();
        s.shields = 2;
        world.pickupShown[1] = true;
        // (116, 80) overlaps the hero standing at (120, 88).
        world.pickupSpots[1].x = 116;
        world.pickupSpots[1].y = 80;
        Phone.frame();
        assertEquals(3, s.shields);
        assertFalse(world.pickupShown[1]);

        world.pickupShown[1] = true;
        Phone.frame();
        assertEquals("never past maxShields", 3, s.shields);
        assertFalse(world.pickupShown[1]);
    }
}
