/*
 * Plays the trainer battle through Phone's keypad and checks GameScreen's static state, score and
 * clock. profile() starts one phone with one normal-mode profile for the whole class. trainer()
 * runs before each test and opens the trainer battle from the opponent screen. Each test ends with
 * leaveEnding before the next trainer() waits for that screen again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 6 on the trainer: the player repeats the opponent's moves; 5 is a joker (3 a battle); #
 * pauses with the clock kept; a wrong key or the timeout costs 15 points and ends the battle.
 */
public class BattleTest {

    @BeforeClass
    public static void profile() throws Exception {
        Phone.menu();
        Phone.newProfile(0);
    }

    @Before
    public void trainer() throws Exception {
        Phone.waitFor(BattleCanvas.STATE_OPPONENT_SELECT);
        // Key 1 steps through the trainer and the levels, so pressing it until levelIndex is 0
        // reaches the trainer whatever level was open.
        while (BattleCanvas.levelIndex != 0) {
            Phone.press(49);
        }
        Phone.press(-7);
    }

    @Test
    public void repeatedMovesJokersAndPauseWinTheBattleWithItsBonuses() throws Exception {
        GameScreen battle = Phone.game.battle;
        assertEquals(GameScreen.STATE_INSTRUCTIONS, GameScreen.state);
        Phone.turn();
        // Time already spent in the player's turn. After a 1.5 s pause, the elapsed time minus
        // this must stay under 1 s, which holds only if the pause moved stateStartTime on by about
        // the pause.
        long clock = System.currentTimeMillis() - battle.stateStartTime;
        Phone.press(35);
        assertEquals(BattleCanvas.STATE_PAUSE, BattleCanvas.screenState);
        Thread.sleep(1500);
        Phone.press(35);
        assertEquals(BattleCanvas.STATE_GAME, BattleCanvas.screenState);
        assertTrue(System.currentTimeMillis() - battle.stateStartTime - clock < 1000);

        for (int i = 0; i < 3; i++) {
            Phone.turn();
            Phone.press(53);
        }
        Phone.turn();
        Phone.press(53);
        assertEquals(GameScreen.STATE_PLAYER_TURN, GameScreen.state);
        assertEquals(0, battle.livesLeft);
        assertEquals(GameScreen.STATE_ENDING, Phone.play());
        // time bonus in steps of 50, and one joker pass of 70 with no joker left
        assertEquals(70 - 50, GameScreen.score % 50);
        Phone.leaveEnding();
    }

    @Test
    public void wrongKeyCostsFifteenPointsAndEndsTheBattle() throws Exception {
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.turn());
        }
        int right = Phone.turn();
        int score = GameScreen.score;
        assertTrue(score > 15);
        // Any key but the dealt one: 3 when 1 is asked, otherwise 1.
        Phone.press(right == 49 ? 51 : 49);
        assertEquals(GameScreen.STATE_GAME_OVER, GameScreen.state);
        assertEquals(score - 15, GameScreen.score);
        assertEquals(0, SoundManager.loseSound.getState());
        Phone.leaveEnding();
    }

    @Test
    public void timeoutIsAMistakeAndTheScoreStaysAtZero() throws Exception {
        Phone.turn();
        assertEquals(0, GameScreen.score);
        Phone.waitForBattle(GameScreen.STATE_GAME_OVER);
        // The timeout comes at least 14 s into the player's turn, and from a score of 0 the
        // 15-point penalty leaves it at 0.
        assertTrue(System.currentTimeMillis() - Phone.game.battle.stateStartTime >= 14000);
        assertEquals(0, GameScreen.score);
        Phone.leaveEnding();
    }
}
