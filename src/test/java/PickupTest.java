import org.junit.Test;

import static org.junit.Assert.*;

public class PickupTest {

    @Test
    public void walkingOntoAPickupAddsAShieldAndFreesTheSlot() {
        GameState s = Phone.play(1, 120, 88);
        CharClassTable world = Phone.game.world;
        Phone.freeze();
        s.shields = 2;
        world.pickupTaken[1] = true;
        world.pairSlots[1].x = 116;
        world.pairSlots[1].y = 80;
        Phone.frame();
        assertEquals(3, s.shields);
        assertFalse(world.pickupTaken[1]);

        world.pickupTaken[1] = true;
        Phone.frame();
        assertEquals("never past maxShields", 3, s.shields);
        assertFalse(world.pickupTaken[1]);
    }
}
