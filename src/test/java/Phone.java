import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertTrue;

/**
 * Starts AngelSword in MicroEmulator's headless runner, as the phone would, and presses keys on
 * the canvas it shows. Each test class runs in a JVM of its own (see pom.xml).
 */
final class Phone {

    static AngelSword game;

    static AngelSword start() {
        if (game != null) {
            return game;
        }
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "AngelSword"});
        until(() -> MIDletBridge.getCurrentMIDlet() instanceof AngelSword, 10000);
        game = (AngelSword) MIDletBridge.getCurrentMIDlet();
        until(() -> game.state == 1 && shown() == game.menuScreen, 30000);
        return game;
    }

    /**
     * Loads slot 0, past the intro, on the given level and spot through the title's load list, and
     * waits for play.
     */
    static GameState play(int level, int x, int y) {
        start();
        GameState s = game.slots[0];
        s.name = "HERO";
        s.weaponId = 0;
        s.level = (byte) level;
        s.heroX = (short) x;
        s.heroY = (short) y;
        return load(s);
    }

    static GameState load(GameState s) {
        until(() -> game.state == 1 && shown() == game.menuScreen, 30000);
        game.menuScreen.selection = 1;
        action(Canvas.FIRE);
        game.slotScreen.selected = 0;
        action(Canvas.FIRE);
        until(() -> game.state == 5 && shown() == game.battleScreen && !game.world.animator.active, 30000);
        sleep(300);
        return s;
    }

    static javax.microedition.lcdui.Image screen;

    /** Stops the 80 ms timer's screen work, so that frame() alone draws the game, one frame a call. */
    static void freeze() {
        game.state = 0;
        sleep(200);
        screen = javax.microedition.lcdui.Image.createImage(game.screenWidth, game.screenHeight);
    }

    /** One tick of the game canvas, as the timer would give it. */
    static void frame() {
        game.tickCount = (byte) ((game.tickCount + 1) % 100);
        game.hud.updateTimers();
        game.battleScreen.paint(screen.getGraphics());
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    static void press(int gameAction) {
        keys().keyPressed(((Canvas) shown()).getKeyCode(gameAction));
        settle();
        sleep(50);
    }

    static void release(int gameAction) {
        keys().keyReleased(((Canvas) shown()).getKeyCode(gameAction));
        settle();
        sleep(50);
    }

    /** The colour drawn at a screen point of the last frame, as 0xRRGGBB. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static Displayable shown() {
        return game.display.getCurrent();
    }

    static void until(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static DisplayAccess keys() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key by its code, e.g. '3'. */
    static void key(int code) {
        keys().keyPressed(code);
        keys().keyReleased(code);
        settle();
        sleep(30);
    }

    /** Waits until the display's event queue has run the events in it, and those they queued. */
    static void settle() {
        for (int i = 0; i < 2; i++) {
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            game.display.callSerially(done::countDown);
            try {
                done.await(2, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the MIDlet has ended. */
    static void ended() {
        until(() -> MIDletBridge.getCurrentMIDlet() != game, 10000);
    }

    /** Presses and releases the key of a game action, e.g. Canvas.FIRE. */
    static void action(int gameAction) {
        key(((Canvas) shown()).getKeyCode(gameAction));
    }

    /** Holds the key of a game action down for the given time. */
    static void hold(int gameAction, long ms) {
        int code = ((Canvas) shown()).getKeyCode(gameAction);
        keys().keyPressed(code);
        sleep(ms);
        keys().keyReleased(code);
        settle();
    }

    /** Types a name with the picker: glyph i of the font is cell i, 10 cells a row. */
    static void type(String name) {
        for (int i = 0; i < name.length(); i++) {
            int cell = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(name.charAt(i));
            for (int d = 0; d < cell / 10; d++) action(Canvas.DOWN);
            for (int r = 0; r < cell % 10; r++) action(Canvas.RIGHT);
            action(Canvas.FIRE);
            for (int d = 0; d < (5 - cell / 10) % 5; d++) action(Canvas.DOWN);
            for (int r = 0; r < (10 - cell % 10) % 10; r++) action(Canvas.RIGHT);
        }
    }

    /** The text lines of the message box. */
    static String hud() {
        StringBuilder s = new StringBuilder();
        try {
            java.lang.reflect.Field f = Menu.class.getDeclaredField("items");
            f.setAccessible(true);
            for (Object o : (java.util.Vector<?>) f.get(game.hud)) {
                s.append(((MenuItem) o).text).append('|');
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return s.toString();
    }
}
