/*
 * Plays one match through the canvas, reading and writing game fields by reflection to set up each
 * situation. live() brings the court back between tests: it settles any dialog or key prompt that
 * a basket started, pauses the world, clears the tutorial, hands the ball to the chosen side with
 * switchSide and forces match state 2. Tests then place sprites while the world is still paused,
 * and only afterwards call play(). Tests run in name order, and later ones carry on from the score
 * and clock that earlier ones left.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One new game's match, played through the canvas: tip-off, the keys of play, shots, the CPU, the clock and both halves. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {

    /**
     * Digit keys are sent as their character codes. In these tests 1 passes, 4 moves left, and 7
     * and 9 play the skill shot with the ball; without the ball, 7 steals.
     */
    static final int KEY1 = '1', KEY4 = '4', KEY7 = '7', KEY9 = '9';

    /**
     * Sides are read from SceneManager by field name; sideA is the human team and sideB the CPU's.
     */
    static Object side(String name) throws Exception {
        return get("SceneManager", name);
    }

    static Object unit(String side, int i) throws Exception {
        return ((Object[]) fieldOf(side(side), "sprites"))[i];
    }

    static Object ball() throws Exception {
        return get("SceneManager", "ball");
    }

    static int num(Object o, String name) throws Exception {
        return ((Integer) fieldOf(o, name)).intValue();
    }

    static int matchState() throws Exception {
        return ((Integer) get("SpritePair", "state")).intValue();
    }

    static int score(String side) throws Exception {
        return num(side(side), "score");
    }

    static long clock() throws Exception {
        return ((Long) get("GameCanvas", "remainingMillis")).longValue();
    }

    /** Plays through what a basket's chapter trigger may start: its dialog (state 21) or its key prompt. */
    static void settle() throws Exception {
        assertTrue("back on the court", waitFor(() -> {
            // Each poll answers at most one screen, and the wait repeats until nothing more is
            // pending.
            if (state() == 21) {
                press(FIRE);
            } else if ((Boolean) get("ScriptRunner", "paused") && (Integer) get("GameCanvas", "promptStep") != -1) {
                // The key for a paused prompt comes from the first mask of its TUTORIAL_STEPS row:
                // FIRE when bit 0x40000 is set, else KEY1 when bit 2 is set, else KEY7. For
                // example, a mask of 2 presses KEY1.
                int mask = ((int[][]) get("GameData", "TUTORIAL_STEPS"))[(Integer) get("GameCanvas", "promptStep")][0];
                press((mask & 0x40000) != 0 ? FIRE : (mask & 2) != 0 ? KEY1 : KEY7);
            }
            // Back on the court means canvas state 8 with no script still running, so a prompt
            // that opens after a dialog is played through as well.
            return state() == 8 && !(Boolean) invoke(null, "ScriptRunner", "isRunning");
        }, 10000));
    }

    /** Freezes the world, lets the setup run, then plays on in live play (match state 2) with the tutorial done. */
    static void live(boolean humanAttacks) throws Exception {
        settle();
        set("GameCanvas", "paused", true);
        Thread.sleep(200);
        set("GameCanvas", "tutorialActive", false);
        // An argument of true gives the ball to the CPU (test h relies on this for its inbound),
        // hence the negation of humanAttacks.
        invoke(null, "SceneManager", "switchSide", !humanAttacks, false);
        invoke(null, "SpritePair", "setState", 2);
    }

    static void place(Object sprite, int x, int z) throws Exception {
        invoke(sprite, null, "setPosition", x, 0, z);
    }

    /** Both defenders far off, at the other end. */
    static void defendersAway() throws Exception {
        place(unit("sideB", 0), 100, 200);
        place(unit("sideB", 1), 100, 300);
    }

    static void play() throws Exception {
        set("GameCanvas", "paused", false);
        Thread.sleep(200);
    }

    @Test
    public void a_newGameLoadsAndTheJumperNearTheBallTakesTheTipOff() throws Exception {
        toMatch();
        assertEquals(1, get("GameCanvas", "period"));
        assertTrue("the ball is tossed up and falls", tipOff());
        assertTrue("the tip-off ends in live play", waitFor(() -> matchState() == 2, 5000));
        Object holder = fieldOf(ball(), "holder");
        // Either jumper may win the tip-off, so the holder is checked against both the human's
        // active unit and the CPU's first player.
        assertTrue(holder == get("SceneManager", "activeUnit") || holder == unit("sideB", 0));
        assertTrue((Boolean) fieldOf(holder, "hasBall"));
        assertEquals(1, num(ball(), "ballState"));
    }

    @Test
    public void b_arrowsAndDigitsMoveTheControlledPlayerAndTheCameraFollows() throws Exception {
        live(true);
        Object me = get("SceneManager", "activeUnit");
        place(me, 200, 256);
        place(unit("sideB", 0), 600, 200);
        place(unit("sideB", 1), 600, 300);
        play();
        int x = num(me, "posX"), camera = (Integer) get("GameWorld", "cameraX");
        keyDown(RIGHT);
        Thread.sleep(800);
        keyUp(RIGHT);
        Thread.sleep(300);
        // The margin of 20 units leaves room for the varying number of frames that run in the 800
        // ms.
        assertTrue(num(me, "posX") > x + 20);
        assertTrue("the camera follows", (Integer) get("GameWorld", "cameraX") > camera);
        x = num(me, "posX");
        keyDown(KEY4);
        Thread.sleep(600);
        keyUp(KEY4);
        Thread.sleep(300);
        assertTrue(num(me, "posX") < x - 20);
        // A court 16 tiles wide and 21 tall has no scroll range to scale the view by: it is drawn as it is.
        set("GameCanvas", "paused", true);
        int maxX = (Integer) get("TileMap", "viewMaxX"), height = (Integer) get("TileMap", "mapHeight");
        set("TileMap", "viewMaxX", 256);
        set("TileMap", "mapHeight", 21);
        try {
            // It draws into a 240 by 320 off-screen image, and the check passes if render returns
            // without throwing.
            call("TileMap", "render", Image.createImage(240, 320).getGraphics(), 8, 0);
        } finally {
            set("TileMap", "viewMaxX", maxX);
            set("TileMap", "mapHeight", height);
            play();
        }
    }

    @Test
    public void c_onePassesAndControlMovesToTheReceiverOrSwitchesWithoutTheBall() throws Exception {
        live(true);
        Object passer = unit("sideA", 0), receiver = unit("sideA", 1);
        place(passer, 300, 256);
        place(receiver, 400, 256);
        defendersAway();
        play();
        // After live(true) the side's first unit is the active one, and the pass relies on that.
        assertSame(passer, get("SceneManager", "activeUnit"));
        press(KEY1);
        assertTrue("the receiver catches", waitFor(() -> fieldOf(ball(), "holder") == receiver && num(ball(), "ballState") == 1, 3000));
        assertSame(receiver, get("SceneManager", "activeUnit"));

        // With the CPU attacking there is no ball to pass, so KEY1 must move control to the other
        // teammate.
        live(false);
        play();
        Object before = get("SceneManager", "activeUnit");
        press(KEY1);
        assertNotSame(before, get("SceneManager", "activeUnit"));
    }

    /** Shoots from a spot until the rim lets one in (the code's odds give at most 90%), then checks the basket. */
    void scoresFrom(int x, int points) throws Exception {
        // Allows up to six tries. Each try restarts with live(true), so a miss leaves no loose
        // ball in play for the next shot.
        for (int attempt = 0; attempt < 6; attempt++) {
            live(true);
            Object me = unit("sideA", 0);
            place(me, x, 256);
            invoke(me, null, "setFacing", false);
            place(unit("sideA", 1), 300, 300);
            defendersAway();
            int before = score("sideA"), cpu = score("sideB");
            set("GameWorld", "homeSureShotUsed", false); // the code's first-shot rule: the best odds
            play();
            press(FIRE);
            assertTrue("the ball flies", waitFor(() -> num(ball(), "ballState") == 3, 2000));
            // Waits until ballState has left both 3 and 4, whichever way the shot ends.
            assertTrue("the rim decides", waitFor(() -> num(ball(), "ballState") != 3 && num(ball(), "ballState") != 4, 5000));
            if (score("sideA") == before) continue; // a miss: the ball is loose
            assertEquals(before + points, score("sideA"));
            assertEquals(cpu, score("sideB"));
            assertEquals(5, matchState()); // popup
            // After a basket the popup (state 5) gives way to an inbound (state 1) by the CPU,
            // whose first player then holds the ball.
            assertTrue("the other side inbounds", waitFor(() -> matchState() == 1, 5000));
            assertTrue((Boolean) fieldOf(unit("sideB", 0), "hasBall"));
            assertFalse((Boolean) fieldOf(unit("sideA", 0), "hasBall"));
            return;
        }
        fail("no basket in 6 shots");
    }

    @Test
    public void d_aJumpShotScoresTwoInsideTheArcAndThreeBeyondItThenTheOtherSideInbounds() throws Exception {
        // x 430 is inside the arc and x 380 beyond it. Each basket is checked against the score
        // taken just before that shot, so the second call expects exactly 3 more.
        scoresFrom(430, 2);
        scoresFrom(380, 3);
    }

    @Test
    public void e_nearTheBasketFireDunks() throws Exception {
        live(true);
        Object me = unit("sideA", 0);
        place(me, 560, 256);
        defendersAway();
        play();
        press(FIRE);
        int anim = num(me, "animKind");
        assertTrue("a dunk anim, not " + anim, anim == 12 || anim == 15 || anim == 35);
    }

    @Test
    public void f_sevenOrNineWithTheBallPlaysTheSkillShotOnlyWithAFullGauge() throws Exception {
        live(true);
        Object me = unit("sideA", 0);
        place(me, 400, 256);
        defendersAway();
        // An anger of 50 is short of full, so KEY9 only shows the toast and specialPlay stays
        // false. At 100, KEY7 starts the skill shot and the gauge drops below 10.
        setField(me, "anger", 50);
        play();
        press(KEY9);
        assertTrue("the 'gauge not full' message", (Boolean) get("GameCanvas", "toastShowing"));
        assertFalse((Boolean) get("BasketballPlayer", "specialPlay"));
        int before = score("sideA");
        setField(me, "anger", 100);
        press(KEY7);
        assertTrue((Boolean) get("BasketballPlayer", "specialPlay"));
        assertTrue("the gauge is spent", num(me, "anger") < 10);
        assertTrue("the skill shot always scores", waitFor(() -> score("sideA") > before, 15000));
    }

    @Test
    public void g_withoutTheBallSevenStealsAndFireJumps() throws Exception {
        live(false);
        Object me = get("SceneManager", "activeUnit"), holder = fieldOf(ball(), "holder");
        place(holder, 300, 256);
        place(me, 280, 256);
        // The holder's teammate is sent to x 600, so only the holder is near the defender at x
        // 280.
        place(invoke(holder, null, "getTeammate"), 600, 200);
        play();
        keyDown(KEY7);
        // Either the steal anim (18) or the ball changing hands passes this check. Since the steal
        // can fail, the holder losing the ball is checked only on a success.
        assertTrue("the steal", waitFor(() -> num(me, "animKind") == 18 || (Boolean) fieldOf(me, "hasBall"), 1000));
        keyUp(KEY7);
        if ((Boolean) fieldOf(me, "hasBall")) assertFalse((Boolean) fieldOf(holder, "hasBall"));

        live(false);
        Object jumper = get("SceneManager", "activeUnit");
        place(jumper, 100, 256);
        play();
        keyDown(FIRE);
        assertTrue("the jump", waitFor(() -> num(jumper, "animKind") == 30, 1000));
        keyUp(FIRE);
    }

    @Test
    public void h_theCpuTeamPlaysItsAttackToAShot() throws Exception {
        live(false);
        set("GameCanvas", "paused", true);
        invoke(null, "SceneManager", "switchSide", true, false); // the CPU inbounds (state 1)
        play();
        assertTrue("the CPU inbounds and shoots or dunks", waitFor(() -> {
            Object w = fieldOf(ball(), "holder");
            int anim = num(w, "animKind");
            // A CPU attack counts as finished when a sideB holder's ball is in flight (state 3) or
            // the holder plays one of the dunk anims 12, 15 or 35.
            return fieldOf(w, "team") == side("sideB") && (num(ball(), "ballState") == 3 || anim == 12 || anim == 15 || anim == 35);
        }, 30000));
    }

    @Test
    public void i_cpuChasesALooseBall() throws Exception {
        live(false);
        set("GameCanvas", "paused", true);
        Object b = ball();
        // The loose ball is built by hand: the holder drops it, the ball goes to state 0, flag 128
        // is removed, and it is placed at x 320.
        setField(fieldOf(b, "holder"), "hasBall", false);
        invoke(b, null, "setState", 0);
        invoke(b, null, "removeFlag", 128);
        place(b, 320, 256);
        place(unit("sideA", 0), 40, 200);
        place(unit("sideA", 1), 40, 300);
        place(unit("sideB", 0), 400, 256);
        play();
        assertTrue(waitFor(() -> num(ball(), "ballState") == 1 && fieldOf(fieldOf(ball(), "holder"), "team") == side("sideB"), 10000));
    }

    @Test
    public void j_theClockRunsOnlyInLivePlay() throws Exception {
        live(true);
        play();
        long t = clock();
        Thread.sleep(600);
        // 600 ms of live play must take more than 300 ms off the clock; in match state 1 and while
        // paused, the clock must not move at all.
        assertTrue(clock() < t - 300);
        invoke(null, "SpritePair", "setState", 1);
        t = clock();
        Thread.sleep(600);
        assertEquals(t, clock());
        invoke(null, "SpritePair", "setState", 2);
        set("GameCanvas", "paused", true);
        t = clock();
        Thread.sleep(600);
        assertEquals(t, clock());
        set("GameCanvas", "paused", false);
    }

    @Test
    public void k_halfTimeShowsTheHalfTimeMenuWhoseStartPlaysTheSecondHalfWithEndsSwapped() throws Exception {
        live(true);
        boolean ends = (Boolean) fieldOf(side("sideA"), "mirrored");
        int[] ids = (int[]) get("GameScene", "selectedPlayers");
        int[] levels = ((int[][]) get("GameScene", "playerData"))[1];
        // Setting the first selected player's level to 7 in playerData row 1 lets the check after
        // half time show that the level carries over.
        levels[ids[0]] = 7;
        set("GameCanvas", "remainingMillis", 150300L);
        play();
        assertTrue(waitFor(() -> matchState() == 7, 3000));
        assertTrue(waitState(900, 15000));
        startHalf();
        assertEquals(2, get("GameCanvas", "period"));
        assertEquals(!ends, (Boolean) fieldOf(side("sideA"), "mirrored"));
        assertTrue(clock() <= 150000L && clock() > 140000L);
        Object[] players = (Object[]) fieldOf(side("sideA"), "sprites");
        assertEquals("the player keeps his level", 7, fieldOf(players[0], "level"));
    }

    @Test
    public void l_fullTimeShowsTheResults() throws Exception {
        live(true);
        set("GameCanvas", "period", 2); // the second half
        set("GameCanvas", "remainingMillis", 300L);
        play();
        assertTrue("state " + state() + "/" + matchState() + " " + clock(), waitFor(() -> matchState() == 9, 5000));
        // Match state 9 ends the match; canvas state 213 is the score-upload prompt and 103 the
        // results.
        assertTrue("the final banner, then the score prompt or the results", waitFor(() -> state() == 213 || state() == 103, 30000));
        if (state() == 213) press(RIGHT_SOFT); // "no": don't submit the score
        assertTrue(waitState(103, 3000));
    }
}
