import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: logo, loading bar and title, with the settings and profiles read; any key: main menu. */
public class StartupTest {

    @Test
    public void titleAfterLoadingThenAnyKeyOpensTheMainMenu() throws Exception {
        Phone.start();
        // Loading has run to its end value before the title.
        assertEquals(18, Phone.game.loadProgress);
        assertEquals(33, Phone.game.helpLines.size());
        // With no stored settings, all three options start on.
        assertTrue(BattleCanvas.soundOn && BattleCanvas.vibrateOn && BattleCanvas.lightOn);
        assertEquals(0, BattleCanvas.profiles.size());
        // '#' serves as any key.
        Phone.press(35);
        assertEquals(BattleCanvas.STATE_MAIN_MENU, BattleCanvas.screenState);
        assertEquals(1, BattleCanvas.menuCursor);
    }
}
