/*
 * Drives the after-match flow through the GameHarness helpers (reflective get, set and invoke, key
 * presses and state waits), then checks the reward rules by calling scene methods directly. The
 * tests run in name order and share the game's static state: a ends on the lottery screen (state
 * 104) that b starts from, and b leaves through to the hub. c and d call trainPlayer, rollRewards
 * and openChest without the screens, so they depend only on the fields they set. Money is read
 * from BasketballPlayer.scoreTarget in every test.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** After a match: the results (money, experience, level-ups) and the lottery, through the canvas; then their rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RewardsTest {

    /**
     * The game keeps money in BasketballPlayer's scoreTarget field, so every money assertion in
     * this class reads it here.
     */
    static int money() throws Exception {
        return ((Integer) get("BasketballPlayer", "scoreTarget")).intValue();
    }

    static String message() throws Exception {
        return (String) get("GameScene", "message");
    }

    static int[][] playerData() throws Exception {
        return (int[][]) get("GameScene", "playerData");
    }

    static boolean popup() throws Exception {
        return ((Boolean) get("GameScene", "promptOpen")).booleanValue();
    }

    /** Waits for a popup to be open and answerable. */
    static void awaitPopup() throws Exception {
        // Requiring promptReady as well as promptOpen means the key press that follows reaches a
        // popup that takes input, instead of being lost while it opens.
        assertTrue("popup", waitFor(() -> popup() && (Boolean) get("GameScene", "promptReady"), 5000));
    }

    static void closePopups() throws Exception {
        // At most ten presses, so a popup that never closes cannot hang the test; it returns
        // without failing if one is still open.
        for (int i = 0; i < 10 && popup(); i++) press(FIRE);
    }

    @Test
    public void a_resultsPayMoneyThenTrainEachPlayerWithLevelUps() throws Exception {
        toTitle();
        ((boolean[]) get("GameCanvas", "tutorialsCleared"))[0] = true; // match tutorial already learnt
        toMatch();
        // The first chapter's dialog (state 21) is paged with FIRE until the match is in play
        // (state 8) with no script running, so the score and clock set next act on a plain match.
        assertTrue(waitFor(() -> {
            if (state() == 21) press(FIRE); // the first chapter's dialog
            return state() == 8 && !(Boolean) invoke(null, "ScriptRunner", "isRunning");
        }, 10000));
        // A 10-2 lead in period 2 with no time left ends the match on the clock; state 213 is the
        // online score prompt, declined with the right soft key, and 103 is the results screen.
        setField(get("SceneManager", "sideA"), "score", 10);
        setField(get("SceneManager", "sideB"), "score", 2);
        set("GameCanvas", "period", 2);
        set("GameCanvas", "remainingMillis", 0L);
        assertTrue("online score prompt", waitState(213, 15000));
        press(RIGHT_SOFT);
        assertTrue("results", waitState(103, 5000));
        assertEquals("a win pays the league game's money", 100, get("GameCanvas", "rewardMoney"));
        set("GameCanvas", "rewardExp", 150);
        set("GameScene", "moraleBase", 0);
        set("GameScene", "trainingSlots", new int[][] {{0, 2}, {1, 1}, {-1, 0}, {-1, 0}});
        // Row 1 of playerData holds levels and row 2 experience, by player: player 0 starts at
        // level 0 with 90, player 1 at level 0 with none, matching the slots {0, 2} and {1, 1} set
        // above (-1 marks an empty slot).
        playerData()[1][0] = 0;
        playerData()[2][0] = 90;
        playerData()[1][1] = 0;
        playerData()[2][1] = 0;
        set("BasketballPlayer", "scoreTarget", 0);
        assertTrue(waitFor(() -> (Integer) get("GameCanvas", "resultPhase") >= 2, 10000));
        press(FIRE);
        awaitPopup();
        // Money was zeroed just before, so after the first popup the balance is exactly the 100
        // paid.
        assertEquals(100, money());
        assertEquals("获得金钱：100", message());
        press(FIRE);
        press(FIRE);
        awaitPopup();
        assertEquals("T433获得经验：150[n]球员升级！现在级别为：2", message());
        assertEquals(1, playerData()[1][0]);
        // Player 0 had 90 and gains 150, making 240; level 1 costs 100, leaving 140.
        assertEquals("100 of 240 pays level 1", 140, playerData()[2][0]);
        press(FIRE); // OK on it trains the next player: one appearance, half the experience
        awaitPopup();
        assertEquals("T434获得经验：75", message());
        // Player 1's 75 stays below the 100 that level 0 cost player 0, so the level stays 0.
        assertEquals(0, playerData()[1][1]);
        press(FIRE);
        assertTrue("then the lottery", waitState(104, 3000));
    }

    @Test
    public void b_lotteryGivesAChanceForAWinThenPaidDrawsWithTheirConfirm() throws Exception {
        set("GameScene", "rowIndex", 0);
        press(FIRE); // shuffle
        // The lottery timer reaching 50 ends the shuffle; only then does the free-draw popup
        // appear.
        assertTrue(waitFor(() -> (Integer) get("GameCanvas", "lotteryTimer") == 50, 5000));
        awaitPopup();
        assertEquals("您获得了1次抽奖机会！", message());
        closePopups();
        press(RIGHT);
        int before = money();
        press(FIRE);
        awaitPopup();
        int prize = ((int[]) get("GameScene", "rewardPool"))[1];
        assertTrue(((boolean[]) get("GameScene", "rewardTaken"))[1]);
        // Only a prize above 25 adds money, so the expected balance counts the prize only in that
        // case.
        assertEquals(before + (prize > 25 ? prize : 0), money());
        closePopups();
        // FIRE again on chest 1, which is already opened, shows a message instead of a second
        // draw.
        press(FIRE);
        awaitPopup();
        assertEquals("an opened chest", "T533", message());
        closePopups();
        set("BasketballPlayer", "scoreTarget", 1000);
        press(RIGHT);
        press(FIRE);
        awaitPopup();
        // With 1000 in hand, a second chest first asks to confirm the cost of 40.
        assertEquals("T534[n]是否花费金钱40来开宝箱？", message());
        press(FIRE);
        awaitPopup();
        prize = ((int[]) get("GameScene", "rewardPool"))[2];
        assertTrue(((boolean[]) get("GameScene", "rewardTaken"))[2]);
        // 1000 minus the 40 paid is 960, plus the prize if it is money.
        assertEquals(960 + (prize > 25 ? prize : 0), money());
        closePopups();
        set("BasketballPlayer", "scoreTarget", 10);
        press(RIGHT);
        press(FIRE);
        awaitPopup();
        press(FIRE);
        awaitPopup();
        // With 10, below the cost of 40, the draw is refused and chest 3 stays unopened.
        assertEquals("too poor", "T539", message());
        assertFalse(((boolean[]) get("GameScene", "rewardTaken"))[3]);
        closePopups();
        press(RIGHT_SOFT);
        awaitPopup();
        press(FIRE);
        // Leaving the lottery opens a popup; FIRE confirms it and leads to the hub (state 81).
        assertTrue("back to the hub", waitState(81, 10000));
        assertEquals("a league win moves to the next game", 1, get("GameScene", "gameIndex"));
    }

    @Test
    public void c_experienceSharesAndLevelThresholds() throws Exception {
        set("GameScene", "chapterIndex", 5);
        set("GameScene", "moraleBase", 0);
        set("GameCanvas", "rewardExp", 950);
        set("GameScene", "trainingIndex", 0);
        set("GameScene", "trainingSlots", new int[][] {{5, 2}, {18, 2}, {0, 2}, {-1, 0}});
        // Player 5 starts at level 3 with no experience and is in slot 0, with 950 to share at
        // morale base 0.
        playerData()[1][5] = 3;
        playerData()[2][5] = 0;
        assertTrue((Boolean) invoke(null, "GameScene", "trainPlayer"));
        // 950 pays 400 and then 500, two levels from 3 to 5, leaving the 50 asserted next.
        assertEquals("400 for level 3, 500 for level 4", 5, playerData()[1][5]);
        assertEquals(50, playerData()[2][5]);
        // The false result is the signal to stop the training pass; the call after it trains
        // player 0.
        assertFalse("player 18 ends the pass before chapter 11", (Boolean) invoke(null, "GameScene", "trainPlayer"));
        playerData()[1][0] = 12;
        playerData()[2][0] = 0;
        set("GameScene", "moraleBase", 4);
        set("GameCanvas", "rewardExp", 100);
        assertTrue((Boolean) invoke(null, "GameScene", "trainPlayer"));
        // Level 12 minus morale base 4 is 8, and the 100 gained shrinks to 40.
        assertEquals("8 levels above the morale base: 40 percent", 40, playerData()[2][0]);
        closePopups();
    }

    @Test
    public void d_lotteryDrawsNeverRepeatAPrize() throws Exception {
        // A fixed seed makes each round's opening order repeatable.
        Random order = new Random(7);
        for (int round = 0; round < 30; round++) {
            // Each round rolls a new pool and allows six draws, so all six chests can be opened.
            invoke(null, "GameScene", "rollRewards");
            set("GameScene", "pendingRewards", 6);
            Set<Integer> got = new HashSet<Integer>();
            int[] slots = {0, 1, 2, 3, 4, 5};
            // Fisher-Yates shuffle of the slot order, so prizes are drawn in many different orders
            // and not only left to right.
            for (int i = 5; i > 0; i--) {
                int j = order.nextInt(i + 1), t = slots[i];
                slots[i] = slots[j];
                slots[j] = t;
            }
            int[] given = new int[6];
            for (int slot : slots) {
                invoke(null, "GameScene", "openChest", slot);
                given[slot] = ((int[]) get("GameScene", "rewardPool"))[slot];
                // Set.add returns false on a value already present, which fails the test on any
                // repeated prize.
                assertTrue("prize " + given[slot] + " drawn twice", got.add(given[slot]));
            }
            // Once all are open, each chest must still show the prize recorded when it was opened,
            // so later draws do not rewrite opened chests.
            for (int slot = 0; slot < 6; slot++) {
                assertEquals("an opened chest shows its prize", given[slot], ((int[]) get("GameScene", "rewardPool"))[slot]);
            }
        }
        closePopups();
    }
}
