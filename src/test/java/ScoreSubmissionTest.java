import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/**
 * Job 9: -7 on a high-score entry sends it to the score server (the stand-in, reached through
 * the proxy settings) and shows SCORE SENT; with no server the game returns to the list.
 */
public class ScoreSubmissionTest {

    @Test
    public void highlightedEntryReachesTheServerAndAConnectionErrorReturnsToTheList() throws Exception {
        Phone.menu();
        Phone.newProfile(0);
        Phone.press(-6);
        Phone.newProfile(1);
        BattleCanvas.saveStore.saveScore(0, 520);
        BattleCanvas.saveStore.saveScore(1, 730);
        // Back to the menu, into the high scores (row 2), and down to the second entry, at cursor
        // 2.
        Phone.press(new int[] {-6, 56, -7, 56});
        assertEquals(2, BattleCanvas.menuCursor);

        // Port 0 lets the system pick a free port, read back from the server's address.
        HttpServer server = ScoreServer.start(0);
        // The game's URL is left as it is; these HTTP proxy settings send its request to the local
        // server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        Phone.press(-7);
        Phone.waitFor(BattleCanvas.STATE_SENT);
        // Stopped, so the second send finds no server.
        server.stop(0);
        assertTrue(Phone.console(), Phone.console().indexOf(
            "received name=Player2 score=730 email=player@player.com head=1;1;1 mode=normal") >= 0);
        Phone.press(53);
        assertEquals(BattleCanvas.STATE_HISCORE, BattleCanvas.screenState);

        Phone.press(-7);
        // The connection error brings the list back.
        Phone.waitFor(BattleCanvas.STATE_HISCORE);
        assertTrue(Phone.console().indexOf("Error in net connection") >= 0);
    }
}
