package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Test;

/** Progress is saved where the game saves (leaving the market), and "continue" on the title resumes it. */
public class ContinueTest {

    private static void closePopup() throws Exception {
        // Waits at most 2 s (100 × 20 ms) for the popup's opening, then presses FIRE either way.
        for (int i = 0; i < 100 && !(Boolean) get("GameScene", "promptReady"); i++) Thread.sleep(20);
        press(FIRE);
    }

    /** Waits for the game loop to draw two frames on the current screen. */
    private static void frames() throws Exception {
        // stateTicks counts frames on the current screen; waits up to 10 s for two of them.
        for (int i = 0; i < 500 && (Integer) get("GameCanvas", "stateTicks") < 2; i++) Thread.sleep(20);
    }

    /** Chooses the title entry with the given action code. */
    private static void title(int item) throws Exception {
        frames();
        // The title's list depends on platformEnabled, so the row is found by action code, not by
        // position.
        int[] items = (int[]) get("GameData", (Boolean) get("MainCanvas", "platformEnabled") ? "menuSponsored" : "menuDefault");
        int row = 0;
        while (items[row] != item) row++;
        set("GameScene", "rowIndex", row);
        press(FIRE);
    }

    @Test
    public void continueResumesTheCareerInTheHub() throws Exception {
        toTitle();
        Object cursor = get("GameScene", "music"); // sound off, as at the sound prompt: with no sound device, each track takes seconds
        java.lang.reflect.Field count = cursor.getClass().getDeclaredField("soundLevel");
        count.setAccessible(true);
        count.setInt(cursor, 0);
        call("GameCanvas", "newGame");
        set("GameScene", "chapterIndex", 4);
        // Action 7 is "continue".
        title(7);
        assertEquals("before chapter 10, continue goes on with the story's match", 9, state());
        assertTrue(waitState(900, 30000));
        // Lets the transition end before the title state is forced, or it would play over the
        // title.
        for (int i = 0; i < 500 && (Integer) get("BackgroundScene", "state") != 0; i++) Thread.sleep(20);
        set("GameCanvas", "state", 2); // back on the title, as set up for the next step
        Thread.sleep(200);

        set("GameScene", "chapterIndex", 13);
        set("GameCanvas", "finalScoreA", 1); // the last league game was lost
        set("GameCanvas", "finalScoreB", 3);
        set("BasketballPlayer", "scoreTarget", 777);
        ((int[]) get("GameScene", "upgradeLevels"))[4] = 7;
        ((int[]) get("GameScene", "squadSlots"))[4] = 4;
        ((int[][]) get("GameScene", "playerData"))[1][1] = 6;
        set("GameScene", "gameIndex", 3);
        set("GameScene", "rowIndex", 1);
        set("GameCanvas", "state", 81);
        // Row 1 of the hub is the market.
        press(FIRE);
        assertEquals("market", 83, state());
        press(FIRE);
        closePopup();
        // Money after the purchase is what the save must keep.
        int money = (Integer) get("BasketballPlayer", "scoreTarget");
        // Leaving the market is the place where the game saves.
        press(RIGHT_SOFT);
        assertEquals("leaving the market saves", 81, state());

        // What is in memory changes (at a restart the boot step reads the save back); continue reads the save again.
        set("BasketballPlayer", "scoreTarget", 0);
        ((int[]) get("GameScene", "upgradeLevels"))[4] = -1;
        set("GameScene", "playerData", new int[3][22]);
        set("GameScene", "gameIndex", 0);
        set("GameScene", "savedChapter", 0);
        // A second RIGHT_SOFT leaves the hub for the title, through a popup.
        press(RIGHT_SOFT);
        closePopup();
        assertEquals("back to the title", 2, state());
        title(7);
        assertEquals("continue opens the hub", 81, state());
        assertEquals("on the team row", 2, get("GameScene", "rowIndex"));
        assertEquals(13, get("GameScene", "chapterIndex"));
        assertEquals(money, get("BasketballPlayer", "scoreTarget"));
        assertEquals(7, ((int[]) get("GameScene", "upgradeLevels"))[4]);
        assertEquals(4, ((int[]) get("GameScene", "squadSlots"))[4]);
        assertEquals(6, ((int[][]) get("GameScene", "playerData"))[1][1]);
        // The market recruit took roster slot 2.
        assertEquals("the recruit", 2, ((int[][]) get("GameScene", "playerData"))[0][2]);
        assertEquals(3, get("GameScene", "rosterCount"));
        assertEquals(3, get("GameScene", "gameIndex"));


        // UP to the market, into it, eight cursor moves, then out twice: the hub, then the title.
        press(UP);
        press(FIRE);
        for (int i = 0; i < 8; i++) press(DOWN);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        closePopup();
        assertEquals("from the market through the hub back to the title", 2, state());
        int[] items = (int[]) get("GameData", (Boolean) get("MainCanvas", "platformEnabled") ? "menuSponsored" : "menuDefault");
        // The title keeps rowIndex, so FIRE here continues again.
        assertEquals("the title's row is the one it was left on", 7, items[(Integer) get("GameScene", "rowIndex")]);
        press(FIRE);
        assertEquals(81, state());

        set("GameScene", "rowIndex", 0);
        press(FIRE);
        // A lost league game (1:3) past chapter 11 makes the league row ask first.
        assertEquals("retry the lost league game?", 559, get("GameScene", "promptTextId"));
        closePopup();
        // savedChapter was zeroed before continuing; the retry still has to use chapter 13.
        assertEquals("the retry replays chapter 13, not chapter 0", 13, get("GameScene", "chapterIndex"));
        int[][] stages = (int[][]) get("StageData", "stageTable");
        assertEquals(stages[13][1], get("GameScene", "opponentId"));
        assertTrue(waitState(9, 5000));
    }
}
