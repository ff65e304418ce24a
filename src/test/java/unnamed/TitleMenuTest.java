/*
 * Opens each title menu screen by finding the entry's action code in the menu array in use,
 * setting the cursor row straight onto it and pressing FIRE, then checks one behaviour of that
 * screen and backs out to the title (state 2) with the right soft key. The "more games" test
 * catches the link through the emulator's message listener instead of a real phone.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The title menu's screens: help, credits, sound and "more games", each left with the back key. */
public class TitleMenuTest {

    /** Moves the title menu onto the entry with the given action code and confirms it. */
    private static void choose(int item, int screen) throws Exception {
        toTitle();
        // The sponsored menu array is used when platformEnabled is set, otherwise the default one;
        // the action codes are looked up, not row numbers, so either array works.
        int[] items = (int[]) get("GameData", (Boolean) get("MainCanvas", "platformEnabled") ? "menuSponsored" : "menuDefault");
        // The scan has no bound: an action code missing from the array ends in an
        // ArrayIndexOutOfBoundsException, not a failed assertion.
        int row = 0;
        while (items[row] != item) row++;
        set("GameScene", "rowIndex", row);
        press(FIRE);
        assertTrue("entry " + item + " opens state " + screen, waitState(screen, 3000));
    }

    private static int row() throws Exception {
        return (Integer) get("GameScene", "rowIndex");
    }

    @Test
    public void helpPagesLeftAndRight() throws Exception {
        choose(8, 5);
        assertEquals(0, row());
        press(RIGHT);
        assertEquals(1, row());
        press(LEFT);
        press(LEFT);
        // From page 1, two LEFT presses go to page 0 and then wrap to page helpPageCount - 1.
        assertEquals("left from the first page wraps to the last", (Integer) get("GameCanvas", "helpPageCount") - 1, row());
        press(RIGHT_SOFT);
        assertTrue(waitState(2, 3000));
    }

    @Test
    public void creditsScrollUp() throws Exception {
        choose(9, 6);
        int start = (Integer) get("GameCanvas", "scrollPos");
        Thread.sleep(500);
        // Half a second is long enough for the credits to scroll, which lowers scrollPos.
        assertTrue((Integer) get("GameCanvas", "scrollPos") < start);
        press(RIGHT_SOFT);
        assertTrue(waitState(2, 3000));
    }

    @Test
    public void soundToggles() throws Exception {
        choose(22, 3);
        Object cursor = get("GameScene", "music");
        int before = (Integer) member(cursor, "soundLevel");
        press(RIGHT);
        // RIGHT toggles: from 0 the level becomes positive, and from any other level it becomes 0;
        // LEFT then restores the level before.
        assertEquals(before == 0, (Integer) member(cursor, "soundLevel") > 0);
        press(LEFT);
        assertEquals(before, member(cursor, "soundLevel"));
        press(RIGHT_SOFT);
        assertTrue(waitState(2, 3000));
    }

    @Test
    public void moreGamesAsksThenOpensItsLink() throws Exception {
        final String[] shown = new String[1];
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable error) {
                if (text != null && text.indexOf("http://") >= 0) shown[0] = text;
            }
        });
        choose(10, 42);
        assertNull("nothing is opened before the player says yes", shown[0]);
        press(FIRE);
        // Polls for up to two seconds, 40 times 50 ms.
        for (int i = 0; i < 40 && shown[0] == null; i++) Thread.sleep(50);
        assertNotNull("the link goes to the phone through platformRequest", shown[0]);
        assertTrue(shown[0], shown[0].indexOf("gamecms") >= 0);
        press(RIGHT_SOFT);
        assertTrue(waitState(2, 3000));
    }
}
