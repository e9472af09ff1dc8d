import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 3: the editor's face keys wrap, 2 and 8 open the name and email forms, skill select saves
 * the profile (six '~' fields in Profilez_0, read back with its mode) and opens the trainer.
 */
public class NewProfileTest {

    @Test
    public void editedProfileIsSavedWithItsNameEmailFaceAndMode() throws Exception {
        Phone.menu();
        // With no stored profiles, two -7 presses reach the editor.
        Phone.press(new int[] {-7, -7});
        assertEquals(BattleCanvas.STATE_PROFILE_EDIT, BattleCanvas.screenState);
        Phone.press(new int[] {49, 49, 54, 55, 57, 57});
        PlayerProfile edited = Phone.game.newProfile;
        assertEquals(3, edited.headIndex);
        assertEquals(1, edited.eyeIndex);
        assertEquals(1, edited.mouthIndex);
        Phone.press(50);
        Phone.midlet.textField.setString("Anna Abcdefghijk");
        Phone.ok();
        Phone.press(56);
        // The email form takes at most 45 chars.
        assertEquals(45, Phone.midlet.textField.getMaxSize());
        Phone.midlet.textField.setString("anna@example.org");
        Phone.ok();
        assertEquals(BattleCanvas.STATE_PROFILE_EDIT, BattleCanvas.screenState);
        // -7 goes on to skill select, '8' moves to crossover and -7 saves; the record's last field
        // 1 is that mode.
        Phone.press(new int[] {-7, 56, -7});
        Phone.waitFor(BattleCanvas.STATE_OPPONENT_SELECT);
        assertEquals(0, BattleCanvas.levelIndex);

        // Phone.record skips the leading flag, leaving the UTF string of six fields.
        assertEquals("Anna Abcdefghijk~anna@example.org~3~1~1~1", Phone.record("Profilez_0").readUTF());
        PlayerProfile read = (PlayerProfile) BattleCanvas.profiles.elementAt(0);
        assertEquals("Anna Abcdefghijk~anna@example.org~3~1~1~1", read.toString());
        assertEquals(1, read.mode);
    }
}
