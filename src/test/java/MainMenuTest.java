/*
 * Walks menuCursor over rows 0 to 5 with wrap-around and opens rows 1 to 5 in turn. Row 0 with -7
 * ends the MIDlet, seen as a different current MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 2: six rows, moved with wrap-around, each opening its screen; exit ends the MIDlet. */
public class MainMenuTest {

    @Test
    public void rowsWrapOpenTheirScreensAndExitEndsTheMidlet() throws Exception {
        Phone.menu();
        // From 1, key 2 gives 0 and -1 wraps to 5; then 8 wraps to 0 and -2 gives 1.
        Phone.press(new int[] {50, -1});
        assertEquals(5, BattleCanvas.menuCursor);
        Phone.press(new int[] {56, -2});
        assertEquals(1, BattleCanvas.menuCursor);
        int[] screens = {BattleCanvas.STATE_PROFILE_SELECT, BattleCanvas.STATE_HISCORE, BattleCanvas.STATE_OPTIONS,
            BattleCanvas.STATE_HELP, BattleCanvas.STATE_CREDITS};
        for (int row = 1; row <= 5; row++) {
            // Each pass starts from row 1, so row n takes n-1 presses of 8.
            for (int i = 1; i < row; i++) {
                Phone.press(56);
            }
            Phone.press(-7);
            assertEquals(screens[row - 1], BattleCanvas.screenState);
            Phone.press(-6);
            assertEquals(BattleCanvas.STATE_MAIN_MENU, BattleCanvas.screenState);
        }
        Phone.press(new int[] {-1, -7});
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
