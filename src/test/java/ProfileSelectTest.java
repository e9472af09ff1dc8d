/*
 * Makes a normal profile with the trainer done and 340 points, then a crossover one, and picks
 * each from the profile list. The first opens at level 1 with 340, and the second at level 0 with
 * 0. selectedProfile counts from 1 while profiles is indexed from 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 4: choosing a stored profile loads its levels and score and opens its last unlocked level. */
public class ProfileSelectTest {

    @Test
    public void chosenProfileOpensAtItsLastUnlockedLevelWithItsScore() throws Exception {
        Phone.menu();
        Phone.newProfile(0);
        BattleCanvas.saveStore.saveTrainingProfile(true);
        BattleCanvas.saveStore.saveScore(0, 340);
        Phone.press(-6);
        Phone.newProfile(1);
        // -6 returns to the menu, -7 on row 1 opens the profile list, and -7 picks its first
        // entry.
        Phone.press(new int[] {-6, -7, -7});
        assertEquals(BattleCanvas.STATE_OPPONENT_SELECT, BattleCanvas.screenState);
        assertSame(BattleCanvas.profiles.elementAt(0), Phone.game.currentProfile);
        assertEquals(1, BattleCanvas.saveStore.selectedProfile);
        assertEquals(1, BattleCanvas.levelIndex);
        assertEquals(340, GameScreen.score);

        Phone.press(new int[] {-6, -7, 56, -7});
        assertEquals(2, BattleCanvas.saveStore.selectedProfile);
        assertEquals(0, BattleCanvas.levelIndex);
        assertEquals(0, GameScreen.score);
        // Eleven letters cut to 10 keep the first ten and gain a dot.
        assertEquals("Abcdefghij.", Phone.game.truncate("Abcdefghijk", 10));
    }
}
