/*
 * Plays the ending up to the upload question several times against a local stub score server. It
 * checks that "no" skips to the credits, and that "yes" posts the name and minutes through the
 * HTTP proxy settings. It then checks the server's two replies, and that a dead server leaves the
 * response "ERROR".
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class UploadTest {

    GameState slot;

    /** Plays the ending from a save in the village up to the upload question, answers it and returns to the title. */
    String answer(int key) {
        if (Phone.game.state != 5) {
            Phone.load(slot);
        }
        Phone.freeze();
        GameCanvas c = Ending.screen();
        Ending.until(18, Canvas.UP);
        while (c.frameTimer < 15) Phone.frame();
        if (key != Canvas.FIRE) Phone.action(key);
        Phone.action(Canvas.FIRE);
        // The sleep gives the upload, which runs outside the frame loop, time to finish.
        for (int i = 0; i < 200 && c.sceneStep == 19 && !(Phone.game.responseReady && c.frameTimer >= 10); i++) {
            Phone.frame();
            Phone.sleep(10);
        }
        String shown = "";
        if (c.sceneStep == 19) {
            shown = Phone.hud();
            Phone.action(Canvas.FIRE);
        }
        Ending.until(25, 0);
        Phone.frame();
        assertEquals("the last key returns to the title", 6, Phone.game.state);
        return shown;
    }

    @Test
    public void yesSendsTheNameAndMinutesAndShowsTheReply() throws Exception {
        int port;
        // Binding port 0 picks a free port, which is closed again for the server to take.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Process server = new ProcessBuilder("java", "stubs/ScoreServer.java", "" + port).redirectErrorStream(true).start();
        BufferedReader log = new BufferedReader(new InputStreamReader(server.getInputStream()));
        try {
            // The first log line means the server is listening.
            log.readLine();
            // All HTTP goes through the proxy, so the stub receives the request with its full
            // address.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + port);
            Phone.start().slots[0].checkpoint = 9;
            slot = Phone.play(1, 120, 88);
            // Seven minutes of play show up as mins=7 in the posted query.
            slot.playTime = 7;

            assertEquals("no skips to the credits", "", answer(Canvas.LEFT));
            assertEquals("upload complete|go to|scoreboard.example||press any key...|", answer(Canvas.FIRE));
            assertTrue(log.readLine().startsWith("POST http://www.scoreboard.example/action/angelswordsubmit.php?name=HERO&mins=7 "));
            assertTrue(answer(Canvas.FIRE).startsWith("This game already|"));
            server.destroy();
            server.waitFor();
            assertEquals("upload complete||press any key...|", answer(Canvas.FIRE));
            assertEquals("ERROR", Phone.game.keyHandler.response);
        } finally {
            server.destroy();
        }
    }
}
