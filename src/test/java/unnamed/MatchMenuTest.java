/*
 * Drives the in-match menu and the pause handling through GameHarness key presses and reflective
 * field reads. court() brings the game to the court, plays out a pending tip-off, clears the
 * tutorial flag and forces match state 2, so the clock is running before any key is pressed. The
 * tests run in name order and each one calls court() again. They check that the menu and the pause
 * both hold the clock, and that quitting asks for a confirmation before the title (state 2)
 * returns.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

/** The in-match menu (left soft key, state 80), the pause key and the phone pausing the game, in a fresh game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchMenuTest {

    /**
     * Comparing two reads of this countdown across a sleep shows whether the clock ran.
     */
    static long clock() throws Exception {
        return ((Long) get("GameCanvas", "remainingMillis")).longValue();
    }

    static boolean paused() throws Exception {
        return ((Boolean) get("GameCanvas", "paused")).booleanValue();
    }

    /** The court in live play, with the tutorial done. */
    static void court() throws Exception {
        start();
        // States 8 and 21 already count as being in the match; anything else, such as the title,
        // goes through toMatch() first.
        if (state() != 8 && state() != 21) toMatch();
        int match = (Integer) get("SpritePair", "state");
        if (state() == 21 || match == -1 || match == 0 || match == 3 || match == 4) { // the tip-off is still to come
            tipOff();
            waitFor(() -> (Integer) get("SpritePair", "state") == 2, 5000);
        }
        set("GameCanvas", "tutorialActive", false);
        // Forcing match state 2 after clearing the tutorial starts live play at once, whatever
        // step the setup was in.
        invoke(null, "SpritePair", "setState", 2);
    }

    @Test
    public void a_theMenuResumesAndOpensSoundAndHelp() throws Exception {
        court();
        press(LEFT_SOFT);
        assertEquals(80, state());
        long t = clock();
        Thread.sleep(500);
        assertEquals("the clock stands in the menu", t, clock());
        press(FIRE); // resume
        assertEquals(8, state());

        // The rows run resume, sound, help, quit. Coming back from a sub-screen keeps the cursor
        // where it was, so one DOWN from sound reaches help.
        press(LEFT_SOFT);
        press(DOWN);
        press(FIRE); // sound
        assertEquals(3, state());
        int volume = (Integer) fieldOf(get("GameScene", "music"), "soundLevel");
        press(RIGHT);
        assertNotEquals(volume, fieldOf(get("GameScene", "music"), "soundLevel"));
        press(RIGHT_SOFT);
        assertEquals(80, state());
        press(DOWN);
        press(FIRE); // help
        assertEquals(5, state());
        press(RIGHT_SOFT);
        assertEquals(80, state());
        press(RIGHT_SOFT);
        assertEquals(8, state());
    }

    @Test
    public void b_theRightSoftKeyPausesAndResumes() throws Exception {
        court();
        press(RIGHT_SOFT);
        assertTrue(paused());
        long t = clock();
        Thread.sleep(500);
        assertEquals(t, clock());
        press(RIGHT_SOFT);
        assertFalse(paused());
        Thread.sleep(500);
        assertTrue(clock() < t);
    }

    @Test
    public void c_thePhonePausingTheMidletPausesTheGame() throws Exception {
        court();
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertTrue(paused());
        press(RIGHT_SOFT);
        assertFalse(paused());
    }

    @Test
    public void d_quitGoesToTheTitleAfterItsConfirm() throws Exception {
        court();
        press(LEFT_SOFT);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE); // quit
        assertTrue(waitFor(() -> (Boolean) get("GameScene", "promptReady"), 5000));
        assertEquals(80, state());
        press(FIRE); // yes
        assertTrue(waitState(2, 10000));
    }
}
