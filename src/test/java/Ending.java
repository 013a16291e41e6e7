import javax.microedition.lcdui.Canvas;

/** Plays the ending in the village with frozen frames, answering each page as a player would. */
final class Ending {

    static GameCanvas screen() {
        return Phone.game.battleScreen;
    }

    /** Runs frames and answers the pages until the ending reaches the given step. */
    static void until(int step, int choice) {
        GameCanvas c = screen();
        for (int i = 0; i < 2000 && c.sceneStep < step; i++) {
            Phone.frame();
            int s = c.sceneStep;
            if (s == 4 && c.frameTimer >= 30 || (s >= 5 && s <= 10 && s != 8 || s == 24) && c.frameTimer >= 8) {
                Phone.action(Canvas.FIRE);
            } else if (s == 8 && c.frameTimer >= 8) {
                Phone.action(choice);
                Phone.action(Canvas.FIRE);
            }
        }
    }
}
