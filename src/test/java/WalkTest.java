/*
 * Drives a game through simulated arrow-key holds and checks the hero's walk animation, step sizes
 * and camera offsets. It also checks that walking stops at blocked tiles and that the camera
 * clamps at the map edges, then which tile values block.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class WalkTest {

    AngelSword game;

    @Test
    public void arrowsWalkUntilABlockedTileAndTheCameraFollows() {
        Phone.play(1, 120, 88);
        game = Phone.game;
        Player hero = game.hero;
        CharClassTable world = game.world;
        Phone.hold(Canvas.RIGHT, 400);
        assertEquals(GameCanvas.walkRightFrames, hero.frameOrder);
        assertTrue(hero.targetX > 120);
        // Horizontal moves come in 5-pixel steps, so an end position of 145 leaves remainder 0.
        assertEquals(0, (hero.targetX - 120) % 5);
        // The camera keeps the hero at mid-panel, so offsetX equals panelWidth / 2 minus targetX.
        assertEquals(game.panelWidth / 2, world.offsetX + hero.targetX);
        assertEquals(88, hero.targetY);

        Phone.hold(Canvas.LEFT, 2500);
        assertEquals(GameCanvas.walkLeftFrames, hero.frameOrder);
        assertEquals("the west wall stops the hero", 20, hero.targetX);
        assertEquals("the camera stops at the map's edge", 0, world.offsetX);

        // Once slot 0's attack level is 2, the test expects vertical steps of 7 pixels.
        game.slots[0].attackLevel = 2;
        Phone.hold(Canvas.DOWN, 300);
        assertEquals(GameCanvas.walkDownFrames, hero.frameOrder);
        assertEquals(0, (hero.targetY - 88) % 7);
        Phone.hold(Canvas.DOWN, 3000);
        // A long walk down clamps offsetY at the panel height minus the sheet's pixel height.
        assertEquals(game.panelHeight - world.activeSheet.getPixelHeight(), world.offsetY);
        Phone.hold(Canvas.UP, 200);
        assertEquals(GameCanvas.walkUpFrames, hero.frameOrder);

        // Tiles 0, 4 and 6 to 9 block the hero, while 1, 2, 3 and 5 are passable.
        for (byte tile = 0; tile < 10; tile++) {
            assertEquals("tile " + tile, tile == 0 || tile >= 6 || tile == 4, world.isBlocked(tile, hero));
        }
        game.slots[0].checkpoint = 2;
        assertFalse("the door opens at checkpoint 2", world.isBlocked((byte) 4, hero));
    }
}
