import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 7: the trainer unlocks level 1, six beaten opponents the next level; all of level 3 in
 * normal mode turns the profile to crossover with its levels reset, in crossover it ends the game.
 * Five opponents of a level are beaten beforehand through the game's own save, the sixth by keys.
 */
public class ProgressTest {

    /**
     * Marks opponents 1 to 5 beaten; saveLevel's first argument is one below the game's level
     * index (0 for level 1).
     */
    private static void beatFiveOf(int level) {
        for (int i = 1; i < 6; i++) {
            BattleCanvas.saveStore.saveLevel(level, i, false);
        }
    }

    private static void winAgainstFirstOpponent() throws Exception {
        // '4' moves left until cell 0, the one opponent not beaten beforehand.
        while (BattleCanvas.menuCursor != 0) {
            Phone.press(52);
        }
        Phone.press(-7);
        assertEquals(GameScreen.STATE_ENDING, Phone.play());
        Phone.ending();
    }

    @Test
    public void trainerSixOpponentsAndLevelThreeUnlockAndEnd() throws Exception {
        Phone.menu();
        Phone.newProfile(0);
        Phone.press(-7);
        // Winning the trainer opens level 1.
        assertEquals(GameScreen.STATE_ENDING, Phone.play());
        Phone.leaveEnding();
        assertEquals(1, BattleCanvas.levelIndex);
        assertTrue(Phone.record("TRAININ_1").readBoolean());
        assertTrue(Phone.record("Level_X1_1").readBoolean());

        beatFiveOf(0);
        winAgainstFirstOpponent();
        int won = GameScreen.score;
        Phone.leaveEnding();
        // opponentBeaten's first index is also one below the level, so row 0 is level 1.
        assertEquals(1, BattleCanvas.opponentBeaten[0][0]);
        assertEquals(2, BattleCanvas.levelIndex);
        assertTrue(Phone.record("Level_X2_1").readBoolean());
        // Reloading gives the battle's total, so the win was saved.
        BattleCanvas.saveStore.loadScore(0);
        assertEquals(won, GameScreen.score);

        beatFiveOf(2);
        // '3' moves from level 2 on to level 3.
        Phone.press(51);
        winAgainstFirstOpponent();
        // Ending 1: level 3 beaten in normal mode turns the profile to crossover.
        assertEquals(1, Phone.game.battle.endingType);
        Phone.leaveEnding();
        assertEquals(BattleCanvas.STATE_PROFILE_SELECT, BattleCanvas.screenState);
        assertTrue(Phone.record("Profilez_0").readUTF().endsWith("~1"));
        // Level 1 is locked again by the reset.
        assertFalse(Phone.record("Level_X1_1").readBoolean());

        Phone.press(new int[] {56, -7});
        // The profile chosen again opens in crossover at the trainer.
        assertEquals(1, Phone.game.currentProfile.mode);
        assertEquals(0, BattleCanvas.levelIndex);
        beatFiveOf(2);
        // '1' wraps back from level 0 to level 3.
        Phone.press(49);
        winAgainstFirstOpponent();
        // Ending 2: level 3 beaten in crossover ends the game.
        assertEquals(2, Phone.game.battle.endingType);
    }
}
