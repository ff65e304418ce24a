/*
 * Runs the game in the emulator to check two start-up facts. Accepting the sound prompt reaches
 * the title with a sound level above 0. saveGame followed by loadGame restores the money, chapter
 * and tutorial flag that were overwritten between the two calls.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Test;

public class GameStartTest {

    @Test
    public void startsToTheTitleMenuWithSoundOn() throws Exception {
        toTitle();
        assertEquals(2, state());
        assertTrue("OK at the sound prompt turns the sound on", (Integer) member(get("GameScene", "music"), "soundLevel") > 0);
    }

    @Test
    public void theSaveIsWrittenAndReadBack() throws Exception {
        start();
        while (state() == 1) Thread.sleep(20); // the boot step loads the save
        boolean[] cleared = (boolean[]) get("GameCanvas", "tutorialsCleared");
        set("BasketballPlayer", "scoreTarget", 4321);
        set("GameScene", "chapterIndex", 3);
        cleared[1] = true;
        call("GameCanvas", "saveGame");
        set("BasketballPlayer", "scoreTarget", 0);
        set("GameScene", "chapterIndex", 0);
        cleared[1] = false;
        // The values were zeroed after saving, so only reading the save back can restore 4321,
        // chapter 3 and flag 1.
        call("GameCanvas", "loadGame", 0);
        assertEquals(4321, get("BasketballPlayer", "scoreTarget"));
        assertEquals(3, get("GameScene", "chapterIndex"));
        assertTrue(((boolean[]) get("GameCanvas", "tutorialsCleared"))[1]);
    }
}
