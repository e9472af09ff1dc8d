import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: the help text wrapped to 20 chars in 33 lines; five pages, -7 NEXT, -6 to the menu. */
public class HelpTest {

    @Test
    public void fivePagesOfWrappedHelpTurnWithNextAndBackToTheFirst() throws Exception {
        Phone.menu();
        // Down three times from row 1 reaches row 4, the help.
        Phone.press(new int[] {56, 56, 56, -7});
        assertEquals(BattleCanvas.STATE_HELP, BattleCanvas.screenState);
        assertEquals(33, Phone.game.helpLines.size());
        for (int i = 0; i < 32; i++) {
            String line = (String) Phone.game.helpLines.elementAt(i);
            assertTrue(line, line.length() <= 20 && !line.startsWith(" "));
        }
        assertEquals("The moves are bound", Phone.game.helpLines.elementAt(0));
        // the last word, longer than a line and with no space after it, stands whole
        assertEquals("www.beatgame.example.", Phone.game.helpLines.elementAt(32));
        Phone.press(new int[] {-7, -7, -7, -7});
        assertEquals(4, Phone.game.helpPage);
        // NEXT on the fifth page, index 4, wraps to the first.
        Phone.press(-7);
        assertEquals(0, Phone.game.helpPage);
        Phone.press(-6);
        assertEquals(BattleCanvas.STATE_MAIN_MENU, BattleCanvas.screenState);
    }
}
