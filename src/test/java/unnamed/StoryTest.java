/*
 * Plays one new game's story in method order, each test starting where the one before left off:
 * from the title through chapters 1 to 9 in the first match, then the hub and chapters 10 to 13, a
 * jump to chapter 27 and the credits, and a retry from the continue entry. Test h then checks
 * checkTrigger directly against fixed cases. The helpers hide the waiting: reach polls
 * chapterIndex while paging dialogs and answering key prompts, endMatch ends a match on the clock,
 * throughRewards drives the results and the lottery, and toRow walks the hub map. Tests that call
 * scene methods directly set the canvas paused first and wait briefly, so the game loop does not
 * run between those calls.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The story of one new game, chapter by chapter (StageData.stageTable rows), through the canvas and the game's own triggers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

    /**
     * The characters '1' and '7' are used as the key codes of the number keys.
     */
    static final int KEY1 = '1', KEY7 = '7';

    static int chapter() throws Exception {
        return ((Integer) get("GameScene", "chapterIndex")).intValue();
    }

    static boolean flag(String type, String name, int i) throws Exception {
        return ((boolean[]) get(type, name))[i];
    }

    /** Waits for the chapter index, paging dialogs and answering key prompts a chapter's script opens on the way. */
    static boolean reach(int chapter) throws Exception {
        // Returns false after 20 seconds instead of failing, so callers assert on it; a script
        // paused at prompt step 6 is answered with 7.
        return waitFor(() -> {
            if (state() == 21) press(FIRE);
            else if ((Boolean) get("ScriptRunner", "paused") && (Integer) get("GameCanvas", "promptStep") == 6) press(KEY7);
            return chapter() == chapter;
        }, 20000);
    }

    /** Ends the match on the clock with the given score, then goes through the online prompt (no) to the results. */
    static void endMatch(int home, int away) throws Exception {
        setField(get("SceneManager", "sideA"), "score", home);
        setField(get("SceneManager", "sideB"), "score", away);
        set("GameCanvas", "period", 2);
        set("GameCanvas", "remainingMillis", 0L);
        assertTrue("online score prompt", waitState(213, 15000));
        press(RIGHT_SOFT);
        assertTrue("results", waitState(103, 5000));
    }

    /** Results with OK, the lottery's free draw if won, then Back out of the lottery. */
    static void throughRewards() throws Exception {
        // FIRE is pressed each poll because the number of result pages and popups before the
        // lottery varies; it stops once the shuffle timer has reached 50.
        assertTrue("lottery", waitFor(() -> {
            press(FIRE);
            return state() == 104 && ((Integer) get("GameCanvas", "lotteryTimer")).intValue() >= 50;
        }, 30000));
        closePopups();
        // pendingRewards above zero means a free draw was won, and FIRE takes it from the chest
        // under the cursor.
        if (((Integer) get("GameScene", "pendingRewards")).intValue() > 0) {
            press(FIRE);
            closePopups();
        }
        press(RIGHT_SOFT);
    }

    /** Waits for the screen transition to end: until then the screen takes no keys. */
    static void settled() throws Exception {
        // Until the transition ends, key presses are ignored; the extra 100 ms gives the screen
        // time to start taking them.
        assertTrue(waitFor(() -> !(Boolean) invoke(null, "BackgroundScene", "isTransitionActive"), 5000));
        Thread.sleep(100);
    }

    static void closePopups() throws Exception {
        for (int i = 0; i < 10 && ((Boolean) get("GameScene", "promptOpen")).booleanValue(); i++) press(FIRE);
    }

    /** Pages a hub tutorial (overlay) to its end, and the message that may follow it. */
    static void pageOverlay() throws Exception {
        settled();
        // At most 20 pages; if the overlay is still open, the assertion message lists the fields
        // needed to tell where it stopped.
        for (int i = 0; i < 20 && ((Boolean) get("GameCanvas", "overlayActive")).booleanValue(); i++) press(FIRE);
        assertFalse("state " + state() + " pending " + get("GameScene", "promptOpen") + " msg " + get("GameCanvas", "msgVisible")
                + " paused " + get("GameCanvas", "paused") + " page " + get("GameCanvas", "dialogPage") + "/" + get("GameCanvas", "dialogPageCount")
                + " parse " + get("TextUtil", "nextParseIndex") + " step " + get("GameCanvas", "overlayStep"),
                (Boolean) get("GameCanvas", "overlayActive"));
        // A message that follows the overlay takes one more FIRE.
        if (((Boolean) get("GameCanvas", "msgVisible")).booleanValue()) press(FIRE);
    }

    /** Hub: across the map to the league match (row 0), then OK. */
    static void leagueMatch() throws Exception {
        toRow(0);
        press(FIRE);
    }

    /** Hub map: the rows form a chain 0-1-2-3-4, walked with LEFT/DOWN upwards and RIGHT/UP downwards. */
    static void toRow(int target) throws Exception {
        assertTrue("hub", waitState(81, 20000));
        settled();
        // Twelve presses are enough for the chain of five rows. On the way to a higher row, even
        // rows step with LEFT and odd rows with DOWN; on the way back, even rows use UP and odd
        // rows RIGHT. For example, 0 to 3 goes LEFT, DOWN, LEFT.
        for (int i = 0; i < 12; i++) {
            int row = ((Integer) get("GameScene", "rowIndex")).intValue();
            if (row == target) break;
            press(row < target ? (row % 2 == 0 ? LEFT : DOWN) : (row % 2 == 0 ? UP : RIGHT));
        }
        // Fails here if the row was not reached within the twelve presses.
        assertEquals(target, get("GameScene", "rowIndex"));
    }

    @Test
    public void a_theFirstChaptersOpenTheMatchWithADialogAndItsTutorial() throws Exception {
        toTitle();
        press(FIRE);
        // FIRE on the title starts a new game, and state 900 is the screen before a half.
        assertTrue(waitState(900, 30000));
        assertEquals("chapter 0 is the script at load", 1, chapter());
        assertTrue(flag("GameScene", "chapterCleared", 0));
        startHalf();
        assertTrue("chapter 1's dialog at the first half", waitState(21, 5000));
        // Chapter 1's dialog has two pages, each closed with FIRE before play (state 8) resumes.
        assertEquals(2, get("GameCanvas", "dialogPageCount"));
        press(FIRE);
        assertEquals("OK pages the dialog", 1, get("GameCanvas", "dialogPage"));
        press(FIRE);
        assertTrue(waitState(8, 2000));
        assertTrue(waitFor(() -> chapter() == 2, 3000));
        // the match tutorial: tip-off (FIRE), its message, then the pass (1) once the ball is in hand
        assertTrue(tipOff());
        // Entry 0 of stepsLearnt is the tip-off and entry 2 the pass, asserted after key 1.
        assertTrue("tip-off learnt", waitFor(() -> flag("GameCanvas", "stepsLearnt", 0), 3000));
        assertTrue(waitFor(() -> (Boolean) get("GameCanvas", "msgVisible"), 5000));
        press(FIRE);
        assertTrue("pass step shown", waitFor(() -> (Boolean) get("GameCanvas", "tutorialPending")
                && (Integer) get("GameCanvas", "tutorialStep") == 2, 10000));
        press(KEY1);
        assertTrue("pass learnt", flag("GameCanvas", "stepsLearnt", 2));
        // The match tutorial is not yet marked cleared after these two steps.
        assertFalse(flag("GameCanvas", "tutorialsCleared", 0));
    }

    @Test
    public void b_aCpuBasketChainsTwoChaptersAndPossessionChangesStartTheNext() throws Exception {
        set("GameCanvas", "paused", true);
        // The sleep lets the game loop see the pause before fields are changed under it.
        Thread.sleep(200);
        set("GameWorld", "homeSureShotUsed", true); // set by a CPU basket while chapter 2 waits (Ball)
        // With true as first argument the home side gets the ball, which together with the CPU
        // basket flag set above moves chapter 2 on.
        invoke(null, "SceneManager", "switchSide", true, true);
        set("GameCanvas", "paused", false);
        assertTrue("script 4 clears chapter 2 and queues chapter 3's, whose skill prompt is answered with 7",
                reach(4));
        assertTrue(flag("GameCanvas", "stepsLearnt", 6));
        assertTrue(flag("GameScene", "chapterCleared", 3));
        set("GameCanvas", "paused", true);
        Thread.sleep(200);
        // A home ball while chapter 4 waits must not start it; the following switch with false,
        // the CPU ball, does.
        invoke(null, "SceneManager", "switchSide", true, true);
        assertEquals("home ball does not start chapter 4 (CPU ball, type 6)", 4, chapter());
        invoke(null, "SceneManager", "switchSide", false, true);
        set("GameCanvas", "paused", false);
        assertTrue(reach(5));
        set("GameCanvas", "paused", true);
        Thread.sleep(200);
        // This time a home ball is what moves chapter 5 on.
        invoke(null, "SceneManager", "switchSide", true, true);
        set("GameCanvas", "paused", false);
        assertTrue("home ball: chapter 5 (type 7)", reach(6));
    }

    @Test
    public void c_theHalfChangeStartsChapterSixThenTheEquipmentTutorialRunsOnce() throws Exception {
        set("GameCanvas", "tutorialActive", false);
        set("GameScene", "busy", false);
        set("GameCanvas", "remainingMillis", 150000L);
        // With the tutorial and busy flags cleared, the half change (state 900) brings chapter 6
        // and then 7.
        assertTrue(reach(7));
        assertTrue("half time", waitState(900, 15000));
        assertTrue("equipment tutorial, cleared " + flag("GameCanvas", "tutorialsCleared", 2) + " type " + get("GameCanvas", "overlayType")
                + " step " + get("GameCanvas", "overlayStep"), waitFor(() -> (Boolean) get("GameCanvas", "overlayActive"), 2000));
        // Overlay type 2 is the equipment tutorial, shown at half time.
        assertEquals(2, get("GameCanvas", "overlayType"));
        settled();
        press(FIRE); // its one-line dialog
        assertEquals(1, get("GameCanvas", "overlayStep"));
        press(DOWN); // "change equipment"
        press(FIRE);
        // Choosing "change equipment" opens state 91; FIRE then moves to state 92 in at most three
        // presses.
        assertTrue(waitState(91, 2000));
        for (int i = 0; i < 3 && state() != 92; i++) press(FIRE);
        assertTrue("shown once", waitFor(() -> !(Boolean) get("GameCanvas", "overlayActive"), 2000));
        assertTrue("and remembered", flag("GameCanvas", "tutorialsCleared", 2));
        // The right soft key backs out through the equipment screens to state 900, in at most six
        // presses.
        for (int i = 0; i < 6 && state() != 900; i++) press(RIGHT_SOFT);
        assertEquals(900, state());
        // Row 0 of the half-time menu is "start", reached with UP in at most three presses.
        for (int i = 0; i < 3 && (Integer) get("GameScene", "rowIndex") != 0; i++) press(UP);
        assertEquals("start", 0, get("GameScene", "rowIndex"));
        startHalf();
        assertTrue("second half: chapter 7, which chains chapter 8", reach(9));
    }

    @Test
    public void d_afterTheLotteryChapterNineLeadsToTheHubAndIsSaved() throws Exception {
        assertTrue(waitFor(() -> state() == 8 && !(Boolean) invoke(null, "ScriptRunner", "isRunning"), 10000));
        // playStart changes when the hub is saved, so its value before the match is kept to detect
        // the save.
        Object saved = get("GameCanvas", "playStart");
        endMatch(10, 2);
        throughRewards();
        assertTrue("hub", waitState(81, 20000));
        assertEquals(10, chapter());
        assertTrue("the hub is saved as it opens", waitFor(() -> !saved.equals(get("GameCanvas", "playStart")), 5000));
        Thread.sleep(1000); // the record is written after playStart is set
        // Reloading save slot 0 proves that the chapter and the flags were written, not just held
        // in memory.
        invoke(null, "GameCanvas", "loadGame", 0);
        assertEquals("the hub saved the story", 10, chapter());
        assertTrue(flag("GameScene", "chapterCleared", 9));
        assertTrue(flag("GameCanvas", "tutorialsCleared", 2));
    }

    @Test
    public void e_chaptersTenAndTwelveUnlockTheHubAndStreetMatches() throws Exception {
        leagueMatch();
        assertTrue("chapter 10 plays at load and returns to the hub", reach(11));
        assertTrue(waitState(81, 20000));
        // Chapter 10 opens team 3 and sets overlay type 1, the hub tutorial paged next.
        assertTrue(flag("GameCanvas", "teamsOpen", 3));
        assertEquals(1, get("GameCanvas", "overlayType"));
        pageOverlay(); // the hub tutorial
        assertTrue(flag("GameCanvas", "tutorialsCleared", 1));
        leagueMatch();
        assertTrue("chapter 11 at load", reach(12));
        assertTrue(waitState(900, 20000));
        startHalf();
        endMatch(10, 2);
        throughRewards();
        assertTrue("chapter 12 after the lottery", reach(13));
        assertTrue(waitState(81, 20000));
        // Chapter 12 opens team 2 and queues overlay type 3, the street match tutorial.
        assertTrue(flag("GameCanvas", "teamsOpen", 2));
        assertEquals(3, get("GameCanvas", "overlayType"));
        pageOverlay(); // the street match tutorial
        assertTrue(flag("GameCanvas", "tutorialsCleared", 3));
        toRow(3); // street match: its own tutorial (overlay 4) on the opponent screen, once
        press(FIRE);
        // State 89 is the opponent screen, where the street match's own tutorial (overlay 4)
        // appears.
        assertTrue(waitState(89, 10000));
        assertEquals(4, get("GameCanvas", "overlayType"));
        pageOverlay();
        assertTrue(flag("GameCanvas", "tutorialsCleared", 4));
        press(RIGHT_SOFT);
    }

    @Test
    public void f_theLastChapterEndsInTheCredits() throws Exception {
        boolean[] cleared = (boolean[]) get("GameScene", "chapterCleared");
        // Chapters 0 to 26 are marked cleared and chapter 27 set, so the test skips straight to
        // the last match.
        for (int i = 0; i < 27; i++) cleared[i] = true;
        set("GameScene", "chapterIndex", 27);
        leagueMatch();
        assertTrue(reach(28));
        assertTrue(waitState(900, 20000));
        startHalf();
        endMatch(10, 2);
        throughRewards();
        // State 6 is the credits, the same screen the title menu opens.
        assertTrue("credits", waitState(6, 20000));
        assertEquals(29, chapter());
    }

    @Test
    public void g_aLostMatchIsPlayedAgainFromItsChapter() throws Exception {
        // From the credits the right soft key returns to the title (state 2), where row 1 is
        // "continue".
        press(RIGHT_SOFT);
        assertTrue(waitState(2, 5000));
        for (int i = 0; i < 8 && (Integer) get("GameScene", "rowIndex") != 1; i++) press(RIGHT);
        assertEquals(1, get("GameScene", "rowIndex"));
        press(FIRE); // continue
        assertTrue(waitState(81, 10000));
        // as after chapter 13's match, lost: its script cleared chapter 13 at the match's start
        boolean[] cleared = (boolean[]) get("GameScene", "chapterCleared");
        // The flags past 13 are cleared and 13 set, as a lost chapter 13 match would leave them;
        // savedChapter 13 and a 2-10 score make the next league match offer a retry.
        for (int i = 14; i < cleared.length; i++) cleared[i] = false;
        cleared[13] = true;
        set("GameScene", "chapterIndex", 14);
        set("GameScene", "savedChapter", 13);
        set("GameCanvas", "finalScoreA", 2);
        set("GameCanvas", "finalScoreB", 10);
        leagueMatch();
        assertTrue("retry?", waitFor(() -> (Boolean) get("GameScene", "promptReady"), 5000));
        press(FIRE);
        // Accepting the retry sets the chapter back to 13, and its script runs again up to chapter
        // 14.
        assertTrue("back to the lost match's chapter", waitFor(() -> chapter() == 13, 3000));
        assertTrue("whose script plays again", reach(14));
        assertTrue(flag("GameScene", "chapterCleared", 13));
        assertTrue(waitState(900, 20000));
    }

    @Test
    public void h_chapterTriggersMatchTypeSceneAndParameter() throws Exception {
        // A new flags array, so no chapter counts as cleared in these cases.
        boolean[] cleared = new boolean[29];
        set("GameScene", "chapterCleared", cleared);
        set("GameWorld", "sceneId", 0);
        // Each case is chapter, trigger type, parameter and expected result; for example chapter 6
        // with trigger 3 starts only with parameter 6, and chapter 4 starts on type 6 but not type
        // 7.
        Object[][] cases = { // chapter, trigger, param, starts
            {2, 3, 2, true}, {6, 3, 2, false}, {6, 3, 6, true}, {4, 6, 0, true}, {4, 7, 0, false},
            {5, 7, 0, true}, {9, 4, 0, true}, {9, 0, 0, false}, {1, 0, 0, true}, {3, 0, 0, false}};
        for (Object[] c : cases) {
            set("GameScene", "chapterIndex", c[0]);
            assertEquals("chapter " + c[0] + ", trigger " + c[1] + "/" + c[2], c[3],
                    invoke(null, "GameScene", "checkTrigger", c[1], c[2]));
        }
        set("GameScene", "chapterIndex", 10);
        // Chapter 10 with trigger 5 starts only when sceneId is 1.
        assertEquals("another scene", false, invoke(null, "GameScene", "checkTrigger", 5, 0));
        set("GameWorld", "sceneId", 1);
        assertEquals(true, invoke(null, "GameScene", "checkTrigger", 5, 0));
        cleared[10] = true;
        // A cleared chapter does not start again, even with the matching trigger and scene.
        assertEquals("a cleared chapter", false, invoke(null, "GameScene", "checkTrigger", 5, 0));
        set("GameScene", "chapterIndex", 29);
        // Chapter 29 is one past the last index of the 29 flags, so no trigger starts anything.
        assertEquals("past the last chapter", false, invoke(null, "GameScene", "checkTrigger", 0, 0));
    }
}
