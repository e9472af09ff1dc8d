/*
 * Two presses of 2 move the cursor up from row 1, past row 0, to row 5, the credits; leaving them
 * puts the cursor back on row 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 12: credits; any key goes back to the menu. */
public class CreditsTest {

    @Test
    public void anyKeyLeavesTheCredits() throws Exception {
        Phone.menu();
        Phone.press(new int[] {50, 50, -7});
        assertEquals(BattleCanvas.STATE_CREDITS, BattleCanvas.screenState);
        Phone.press(55);
        assertEquals(BattleCanvas.STATE_MAIN_MENU, BattleCanvas.screenState);
        assertEquals(1, BattleCanvas.menuCursor);
    }
}
