import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Job 5: 1/3 switch trainer and levels, 2/4/6/8 and the arrows move on the 3x2 grid; a locked
 * level or a beaten opponent can't be chosen; -7 starts the battle, -6 goes back to the menu.
 */
public class OpponentSelectTest {

    @Test
    public void gridMovesAndOnlyOpenOpponentsOfUnlockedLevelsCanBeChosen() throws Exception {
        Phone.menu();
        Phone.newProfile(0);
        Phone.press(-6);
        assertEquals(BattleCanvas.STATE_MAIN_MENU, BattleCanvas.screenState);
        // '1' from the trainer wraps back to level 3, and '3' twice steps through 0 to 1; a locked
        // level can still be shown.
        Phone.press(new int[] {-7, -7, 49});
        assertEquals(3, BattleCanvas.levelIndex);
        Phone.press(new int[] {51, 51});
        assertEquals(1, BattleCanvas.levelIndex);
        assertEquals("SUPER GREK", Phone.game.opponents[0].name);

        // Cells 0-2 are the top row and 3-5 the bottom. Left and right wrap through all six (left
        // from 0 gives 5); up and down stop at the edge ('8' from 5 stays 5).
        int[] keys = {54, -4, 56, 56, 50, 50, 52, -3, -3, -1, -2, 52};
        int[] cells = {1, 2, 5, 5, 2, 2, 1, 0, 5, 2, 5, 4};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
            assertEquals(cells[i], BattleCanvas.menuCursor);
        }
        // Level 1 is still locked, so -7 stays on this screen.
        Phone.press(-7);
        assertEquals(BattleCanvas.STATE_OPPONENT_SELECT, BattleCanvas.screenState);

        // Opens level 1 and marks its opponent 4, the one under the cursor, as beaten; saveLevel's
        // level 0 is the game's level 1, as in ProgressTest.
        BattleCanvas.saveStore.saveTrainingProfile(true);
        BattleCanvas.saveStore.saveLevel(0, 4, false);
        Phone.press(-7);
        assertEquals(BattleCanvas.STATE_OPPONENT_SELECT, BattleCanvas.screenState);
        // Cell 5 is open, so the battle starts against opponents[5].
        Phone.press(new int[] {54, -7});
        assertEquals(BattleCanvas.STATE_GAME, BattleCanvas.screenState);
        assertSame(Phone.game.opponents[5], Phone.game.currentOpponent);
    }
}
