import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 6, the dealing: any lyric may show; all four moves 1, 3, 7 and 9 come; in crossover mode the
 * player must do the mirrored move (1 with 9, 3 with 7), and the opponent's own move is a mistake.
 */
public class CrossoverMovesTest {

    @Test
    public void anyLyricAllFourMovesAndInCrossoverTheMirroredMovesAreDealt() throws Exception {
        Phone.menu();
        Phone.newProfile(1);
        Phone.press(-7);
        GameScreen battle = Phone.game.battle;
        boolean lastLyric = false;
        for (int round = 0; round < 200; round++) {
            battle.startRound();
            // Over 200 random rounds, this lyric must show up at least once.
            lastLyric |= "Sometimes I wonder".equals(battle.promptLines.elementAt(0));
        }
        assertEquals(true, lastLyric);
        // The move the player must do in crossover for each opponent move.
        int[] mirror = new int[10];
        mirror[1] = 9;
        mirror[3] = 7;
        mirror[7] = 3;
        mirror[9] = 1;
        boolean[] dealt = new boolean[10];
        for (int deal = 0; deal < 40; deal++) {
            battle.rightPlayer.assignMoves(battle.leftPlayer);
            for (int i = 0; i < battle.stepCount; i++) {
                // Moves are only 1, 3, 7 or 9, so they index this array of 10.
                dealt[battle.rightPlayer.moves[i]] = true;
                assertEquals(mirror[battle.rightPlayer.moves[i]], battle.leftPlayer.moves[i]);
            }
        }
        assertEquals(true, dealt[1] && dealt[3] && dealt[7] && dealt[9]);

        Phone.press(Phone.turn());
        Phone.turn();
        // Pressing the opponent's own move instead of the mirrored one.
        Phone.press(48 + battle.rightPlayer.moves[battle.leftPlayer.moveIndex]);
        assertEquals(GameScreen.STATE_GAME_OVER, GameScreen.state);
    }
}
