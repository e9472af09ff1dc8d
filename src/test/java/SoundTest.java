import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

/**
 * Job 13: one of two battle tunes picked at random; it stops on pause; the count sound in the
 * tally; the music stops at the ending. The lose sound: BattleTest.
 */
public class SoundTest {

    private static void waitUntilPlaying(Sound sound) throws Exception {
        // Polls up to 10 s for state 0, playing.
        for (int i = 0; sound.getState() != 0; i++) {
            assertTrue("not playing", i < 1000);
            Thread.sleep(10);
        }
    }

    @Test
    public void tunePlaysStopsOnPauseCountsTheTallyAndStopsAtTheEnding() throws Exception {
        Phone.menu();
        Phone.newProfile(0);
        Phone.press(-7);
        // Only the tune picked for this battle is checked.
        Sound tune = SoundManager.musicIndex == 0 ? SoundManager.music1 : SoundManager.music2;
        waitUntilPlaying(tune);
        Phone.press(35);
        // '#' pauses and stops the tune, and a second '#' plays it again.
        assertEquals(1, tune.getState());
        Phone.press(35);
        waitUntilPlaying(tune);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.turn());
        }
        // The tally after the round plays the count sound.
        Phone.waitForBattle(GameScreen.STATE_ROUND_END);
        waitUntilPlaying(SoundManager.scoreCountSound);
        assertEquals(GameScreen.STATE_ENDING, Phone.play());
        Phone.ending();
        // 1 means the tune stopped at the ending.
        assertEquals(1, tune.getState());

        boolean[] picked = new boolean[2];
        // Over 40 random picks both tunes must come up, so a pick that always gave one tune would
        // fail.
        for (int i = 0; i < 40; i++) {
            BattleCanvas.soundManager.nextMusic();
            picked[SoundManager.musicIndex] = true;
        }
        assertEquals(true, picked[0] && picked[1]);
    }
}
