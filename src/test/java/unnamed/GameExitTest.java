/*
 * Takes the title menu's exit entry through its confirm prompt, state 50, in the running MIDlet.
 * RIGHT_SOFT says no and returns to the menu, state 2, with the same MIDlet still current. FIRE
 * then says yes, which sets state 11 and ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameExitTest {

    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        toTitle();
        int[] items = (int[]) get("GameData", (Boolean) get("MainCanvas", "platformEnabled") ? "menuSponsored" : "menuDefault");
        set("GameScene", "rowIndex", items.length - 1); // the last entry, 13, is exit
        assertEquals(13, items[items.length - 1]);
        press(FIRE);
        assertTrue("exit asks first", waitState(50, 3000));
        press(RIGHT_SOFT);
        assertTrue("no goes back to the menu", waitState(2, 3000));
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        press(FIRE);
        assertTrue(waitState(50, 3000));
        press(FIRE);
        // The MIDlet ends asynchronously, so this polls up to 60 × 50 ms, 3 s, for the current
        // MIDlet to change.
        for (int i = 0; i < 60 && MIDletBridge.getCurrentMIDlet() == midlet; i++) Thread.sleep(50);
        assertEquals(11, state());
        assertNotSame("yes ends the MIDlet", midlet, MIDletBridge.getCurrentMIDlet());
    }
}
