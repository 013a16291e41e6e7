/*
 * Runs the MIDlet's minute timer task by hand instead of waiting. It adds a minute during play and
 * none once the pause menu is open.
 */
import java.lang.reflect.Field;
import java.util.TimerTask;

import org.junit.Test;

import static org.junit.Assert.*;

public class PlayTimeTest {

    @Test
    public void aMinuteOfPlayCountsButNotInThePauseMenu() throws Exception {
        GameState s = Phone.play(1, 120, 88);
        // The task is private, so reflection fetches it.
        Field f = AngelSword.class.getDeclaredField("playTimerTask");
        f.setAccessible(true);
        TimerTask minute = (TimerTask) f.get(Phone.game);
        long before = s.playTime;
        minute.run();
        assertEquals(before + 1, s.playTime);
        Phone.key('3');
        minute.run();
        assertEquals(before + 1, s.playTime);
    }
}
