/*
 * Checks the high-score list first with no profiles, then with three profiles scored 120, 0 and
 * 450 through saveStore.saveScore. Only the two above 0 are listed, Player1 then Player3, and 8
 * and 2 move menuCursor over them with wrap-around.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: the profiles with a score above 0, scrolled with 2/8; none: an empty list; -6 back. */
public class HighScoreTest {

    @Test
    public void listsProfilesWithAScoreAndScrollsWithWrapAround() throws Exception {
        Phone.menu();
        Phone.press(new int[] {56, -7});
        assertEquals(BattleCanvas.STATE_HISCORE, BattleCanvas.screenState);
        assertEquals(0, BattleCanvas.highScores.size());
        Phone.press(-6);
        // Profiles alternate between normal and crossover mode, and -6 leaves each one's opponent
        // screen for the menu.
        for (int i = 0; i < 3; i++) {
            Phone.newProfile(i % 2);
            Phone.press(-6);
        }
        BattleCanvas.saveStore.saveScore(0, 120);
        BattleCanvas.saveStore.saveScore(1, 0);
        BattleCanvas.saveStore.saveScore(2, 450);
        Phone.press(new int[] {56, -7});
        assertEquals(2, BattleCanvas.highScores.size());
        PlayerProfile first = (PlayerProfile) BattleCanvas.highScores.elementAt(0);
        PlayerProfile second = (PlayerProfile) BattleCanvas.highScores.elementAt(1);
        assertEquals("Player1 120", first.name + " " + first.highScore);
        assertEquals("Player3 450", second.name + " " + second.highScore);
        // With two entries the cursor runs from 1 to 2: 8 from 1 gives 2, 8 again wraps to 1, and
        // 2 wraps back to 2.
        Phone.press(56);
        assertEquals(2, BattleCanvas.menuCursor);
        Phone.press(56);
        assertEquals(1, BattleCanvas.menuCursor);
        Phone.press(50);
        assertEquals(2, BattleCanvas.menuCursor);
        Phone.press(-6);
        assertEquals(BattleCanvas.STATE_MAIN_MENU, BattleCanvas.screenState);
    }
}
