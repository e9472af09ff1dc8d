/*
 * Fills all five slots, gives the first one the trainer and 900 points, then starts a sixth
 * profile. The warning appears, and -6 goes back to the profile list. Going on with -7 writes
 * Player6 into slot 1 with its levels cleared and its score 0, while the count stays at five.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Five profiles at most: a new one shows the warning; BACK keeps them, OK overwrites slot 1. */
public class ProfilesFullTest {

    @Test
    public void newProfileOverwritesSlotOneAndResetsItsLevelsAndScore() throws Exception {
        Phone.menu();
        for (int i = 0; i < 5; i++) {
            Phone.newProfile(0);
            Phone.press(-6);
        }
        // Selects slot 1 before the saves, so the trainer flag and the score belong to it.
        Phone.press(new int[] {-7, -7});
        BattleCanvas.saveStore.saveTrainingProfile(true);
        BattleCanvas.saveStore.saveScore(0, 900);
        Phone.press(new int[] {-6, -7, -1, -7});
        assertEquals(BattleCanvas.STATE_PROFILES_FULL, BattleCanvas.screenState);
        Phone.press(-6);
        assertEquals(BattleCanvas.STATE_PROFILE_SELECT, BattleCanvas.screenState);
        Phone.press(new int[] {-7, -7, -7, -7});
        Phone.waitFor(BattleCanvas.STATE_OPPONENT_SELECT);

        assertEquals(5, BattleCanvas.profiles.size());
        assertEquals("Player6", ((PlayerProfile) BattleCanvas.profiles.elementAt(0)).name);
        assertEquals(1, BattleCanvas.saveStore.selectedProfile);
        assertFalse(BattleCanvas.levelCleared[0]);
        // The score is reloaded from the store, so 0 means the 900 was overwritten on disk, not
        // just in memory.
        BattleCanvas.saveStore.loadScore(0);
        assertEquals(0, GameScreen.score);
    }
}
