/*
 * Turns all three options off, then sets the static flags on and reloads settings 0 to 2, which
 * brings all three back as off from their stores. Turning light on again and reloading setting 2
 * alone shows that one toggle is saved at once. A battle then started with sound still off leaves
 * both tunes stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 10: Sound, Vibra and Light toggled with -7, saved to their stores and read back as the next
 * start reads them; with sound off the battle music stays silent.
 */
public class OptionsTest {

    @Test
    public void togglesAreSavedReadAtTheNextStartAndSoundOffSilencesTheMusic() throws Exception {
        Phone.menu();
        Phone.press(new int[] {56, 56, -7});
        assertEquals(BattleCanvas.STATE_OPTIONS, BattleCanvas.screenState);
        // -7 toggles a row and 8 moves down; the third 8 wraps from the last row back to 0.
        Phone.press(new int[] {-7, 56, -7, 56, -7, 56});
        assertEquals(0, Phone.game.optionsCursor);
        assertFalse(BattleCanvas.soundOn || BattleCanvas.vibrateOn || BattleCanvas.lightOn);

        BattleCanvas.soundOn = true;
        BattleCanvas.vibrateOn = true;
        BattleCanvas.lightOn = true;
        for (byte setting = 0; setting < 3; setting++) {
            BattleCanvas.saveStore.loadSettings(setting);
        }
        assertFalse(BattleCanvas.soundOn || BattleCanvas.vibrateOn || BattleCanvas.lightOn);
        // Key 2 wraps up from row 0 to the light row before -7 toggles it.
        Phone.press(new int[] {50, -7});
        BattleCanvas.lightOn = false;
        BattleCanvas.saveStore.loadSettings((byte) 2);
        assertTrue(BattleCanvas.lightOn);

        Phone.press(-6);
        Phone.newProfile(0);
        Phone.press(-7);
        Phone.waitForBattle(GameScreen.STATE_SHOW_MOVE);
        assertEquals(1, SoundManager.music1.getState());
        assertEquals(1, SoundManager.music2.getState());
    }
}
