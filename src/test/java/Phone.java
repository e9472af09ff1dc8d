import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts GameMidlet in MicroEmulator in this JVM (one phone a test class, record
 * stores in memory), presses keys as the phone's keypad does and keeps what the game prints.
 */
public class Phone {

    static GameMidlet midlet;
    static BattleCanvas game;
    static DisplayAccess keypad;
    static ByteArrayOutputStream console = new ByteArrayOutputStream();

    static void start() throws Exception {
        final PrintStream out = System.out;
        // Copies all the game prints into console while still printing it; ScoreSubmissionTest
        // reads it.
        System.setOut(new PrintStream(out) {
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                synchronized (console) {
                    console.write(b, off, len);
                }
            }
        });
        // The system class loader makes the game's static fields the same ones the tests read.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "128", "128", "GameMidlet"});
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.game;
        keypad = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // The title comes after the logo and loading bar.
        waitFor(BattleCanvas.STATE_TITLE);
    }

    /** Starts the phone and opens the main menu. */
    static void menu() throws Exception {
        start();
        // '5' (53) serves as any key at the title.
        press(53);
    }

    static String console() {
        synchronized (console) {
            return console.toString();
        }
    }

    /** The first record of a record store, past the leading flag that the game writes. */
    static DataInputStream record(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        // Record IDs start at 1, so this is the store's first record.
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        record.readBoolean();
        return record;
    }

    /** Presses and releases each key in turn, each handled before the next, as on the keypad. */
    static void press(int[] keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
    }

    static void press(int key) throws Exception {
        // Digit keys are their character codes (48 is '0', 53 is '5'), and 35 is '#'; the negative
        // codes are soft keys and arrows.
        keypad.keyPressed(key);
        keypad.keyReleased(key);
        // Without this wait, the next read of game state could come before the key took effect.
        handled();
    }

    /** Presses the soft key of the form on show: its one command, OK. */
    static void ok() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The form must replace the canvas first, or the OK would go to the canvas.
        while (keypad.getCurrent() == game) {
            check(end, "no form on show");
        }
        CommandUI command = (CommandUI) keypad.getCurrentUI().getCommandsUI().elementAt(0);
        keypad.commandAction(command.getCommand(), keypad.getCurrent());
        handled();
    }

    /** Returns once the emulator's event thread has handled all that was sent before (or has ended). */
    private static void handled() throws Exception {
        final boolean[] done = new boolean[1];
        // callSerially runs after the events queued before it, so its run marks them handled.
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notify();
                }
            }
        });
        synchronized (done) {
            // Checked under the lock so a notify that came first is not missed; the 5 s limit
            // covers a stalled or ended event thread.
            if (!done[0]) {
                done.wait(5000);
            }
        }
    }

    static void waitFor(int screen) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (BattleCanvas.screenState != screen) {
            check(end, "screen " + BattleCanvas.screenState + ", not " + screen);
        }
    }

    static void waitForBattle(int state) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Both are needed: the battle state keeps its value while another screen, such as pause,
        // is on show.
        while (GameScreen.state != state || BattleCanvas.screenState != BattleCanvas.STATE_GAME) {
            check(end, "battle state " + GameScreen.state + ", not " + state);
        }
    }

    /**
     * Polls every 10 ms and fails once the deadline has passed.
     */
    private static void check(long end, String message) throws Exception {
        if (System.currentTimeMillis() > end) {
            throw new AssertionError(message);
        }
        Thread.sleep(10);
    }

    /** From the main menu: makes a new profile with the default face in the given mode (0, 1). */
    static void newProfile(int mode) throws Exception {
        // -7 opens profile select, -1 moves to the new-profile row, then -7 opens the editor and
        // -7 skill select. -2 there picks crossover, and the last -7 saves.
        press(new int[] {-7, -1, -7, -7});
        if (mode == 1) {
            press(-2);
        }
        press(-7);
        waitFor(BattleCanvas.STATE_OPPONENT_SELECT);
    }

    /** Waits for the player's turn and returns the key of the move the game asks for. */
    static int turn() throws Exception {
        waitForBattle(GameScreen.STATE_PLAYER_TURN);
        // Moves are 1, 3, 7 or 9, so the key is 48 plus the move: move 1 is key 49.
        return 48 + game.battle.leftPlayer.moves[game.battle.leftPlayer.moveIndex];
    }

    /** Plays the battle under way, each move as the game dealt it; returns the state it ends in. */
    static int play() throws Exception {
        // Allows two minutes for a whole battle.
        long end = System.currentTimeMillis() + 120000;
        while (GameScreen.state != GameScreen.STATE_ENDING && GameScreen.state != GameScreen.STATE_GAME_OVER) {
            if (GameScreen.state == GameScreen.STATE_PLAYER_TURN) {
                press(turn());
            }
            check(end, "the battle did not end");
        }
        return GameScreen.state;
    }

    /** Waits until the ending or game-over screen, drawn in full, takes keys. */
    static void ending() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The ending is counted by flashCounter and game over by frameCounter; each must reach 10.
        while ((GameScreen.state == GameScreen.STATE_ENDING ? game.battle.flashCounter : game.battle.frameCounter) < 10) {
            check(end, "the ending takes no key");
        }
    }

    static void leaveEnding() throws Exception {
        ending();
        press(53);
    }
}
