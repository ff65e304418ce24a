/*
 * Plays the career hub and its screens through real key presses, with game fields set by
 * reflection to build each case. hub starts a fresh career through newGame and jumps to state 81
 * on the team row. preMatch reaches the pre-match menu 900 either by reusing a match already on
 * one of its screens or by loading a league match. settle waits out loading and transitions and
 * clears stray popups. The title is reached once per run through begin, and later tests work on
 * the same running game's static state.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Test;

/**
 * The career hub (state 81) and its places: league match, player market, team menu, street match and item
 * shop, and the pre-match / half-time menu (900) with its equipment and lineup changes.
 */
public class HubTest {

    /**
     * Set once begin has passed the start-up prompts; later tests skip them since the game keeps
     * running between tests.
     */
    private static boolean started;

    /** A fresh career (the game's own newGame) at the given chapter with some money, in the hub on the team row. */
    private static void hub(int chapter, int money) throws Exception {
        begin();
        settle();
        // newGame resets the career first, and the lines after it override its chapter, money and
        // game index.
        call("GameCanvas", "newGame");
        set("GameScene", "chapterIndex", chapter);
        set("BasketballPlayer", "scoreTarget", money);
        set("GameScene", "gameIndex", 2);
        // The flags live in the game's shared static arrays, so they are set here each time rather
        // than relying on an earlier test.
        boolean[] tutorials = (boolean[]) get("GameCanvas", "tutorialsCleared");
        for (int i = 0; i < tutorials.length; i++) tutorials[i] = true;
        boolean[] open = (boolean[]) get("GameCanvas", "teamsOpen");
        open[2] = open[3] = true;
        set("GameCanvas", "stepLimit", 3);
        // Row 2 is the team row, set by to for state 81.
        to(81);
    }

    /** To the title once, then sound off, as at the sound prompt: with no sound device, opening each track takes seconds. */
    private static void begin() throws Exception {
        if (started) return;
        toTitle();
        started = true;
        // soundLevel is set on the music object found through reflection, not on a static field,
        // so set cannot reach it.
        Object cursor = get("GameScene", "music");
        java.lang.reflect.Field count = cursor.getClass().getDeclaredField("soundLevel");
        count.setAccessible(true);
        count.setInt(cursor, 0);
    }

    /**
     * Puts the game on a screen with setState's resets, set field by field: a reflective call into the game's
     * class loader fails after about 15 calls of one method (see GameHarness.key).
     */
    private static void to(int screen) throws Exception {
        set("GameScene", "rowIndex", screen == 81 ? 2 : 0);
        set("GameScene", "awaiting", false);
        // These four bench cursor fields are zeroed so that a list screen opens on its first page
        // and slot, not where an earlier test left it.
        for (String bench : new String[] {"benchIndex", "benchPage", "benchSlot", "benchStart"}) set("GameScene", bench, 0);
        set("GameCanvas", "state", screen);
        // Gives the game loop time to pick up the new state before the next key.
        Thread.sleep(100);
    }

    /** Waits for the game loop to draw two more frames. */
    private static void frames() throws Exception {
        int start = (Integer) get("GameCanvas", "stateTicks");
        // Counts from the tick value at entry, so this also works on a screen that has already run
        // many ticks. It gives up after 500 × 20 ms, 10 s, without failing.
        for (int i = 0; i < 500 && (Integer) get("GameCanvas", "stateTicks") - start < 2; i++) Thread.sleep(20);
    }

    /** BackgroundScene.isTransitionActive, read from its state: the screen takes no keys meanwhile. */
    private static boolean transition() throws Exception {
        int t = (Integer) get("BackgroundScene", "state");
        // Any transition state other than 0, 50, 51 and 53 counts as running.
        return t != 0 && t != 50 && t != 51 && t != 53;
    }

    /** Closes the popup on screen with the given key once its opening animation has played. */
    private static void close(int key) throws Exception {
        // Waits at most 100 × 20 ms, 2 s, then presses anyway. If the popup is still open
        // afterwards, the assert below fails.
        for (int i = 0; i < 100 && !(Boolean) get("GameScene", "promptReady"); i++) Thread.sleep(20);
        press(key);
        assertFalse((Boolean) get("GameScene", "promptOpen"));
    }

    /** Waits for a loading match to reach its pre-match menu and for a running transition to end; closes popups. */
    private static void settle() throws Exception {
        // a loaded match runs its chapter script, which ends with the transition to the pre-match menu
        for (int i = 0; i < 1500 && (state() == 9 || state() == 8); i++) Thread.sleep(20);
        frames(); // a screen change starts its opening transition after choosing the music, which may be slow
        for (int i = 0; i < 500 && transition(); i++) Thread.sleep(20);
        // A second two-frame wait lets the screen that follows the transition draw before its
        // popup and overlay flags are cleared.
        frames();
        set("GameScene", "promptOpen", false);
        set("GameCanvas", "overlayActive", false);
        set("GameCanvas", "msgVisible", false);
        set("GameCanvas", "slidingIn", false);
    }

    private static void ok() throws Exception {
        close(FIRE);
    }

    private static int row() throws Exception {
        return (Integer) get("GameScene", "rowIndex");
    }

    private static int money() throws Exception {
        return (Integer) get("BasketballPlayer", "scoreTarget");
    }

    /**
     * The failure message lists state, transition, awaiting, message and pause flags to show what
     * kept the popup from opening.
     */
    private static int popup() throws Exception {
        assertTrue("a popup is shown, state " + state() + " transition " + get("BackgroundScene", "state") + " awaiting "
                + get("GameScene", "awaiting") + " message " + get("GameCanvas", "msgVisible") + " paused " + get("GameCanvas", "paused"),
                (Boolean) get("GameScene", "promptOpen"));
        // The text id tells which refusal or confirmation popup opened, for example 539 for too
        // little money.
        return (Integer) get("GameScene", "promptTextId");
    }

    private static String message() throws Exception {
        return (String) get("GameScene", "message");
    }

    private static int[] ints(String type, String name) throws Exception {
        return (int[]) get(type, name);
    }

    private static int[][] playerData() throws Exception {
        return (int[][]) get("GameScene", "playerData");
    }

    /** The pre-match menu of a league match started from the hub. */
    private static void preMatch() throws Exception {
        begin();
        int s = state();
        // If an earlier test left the game in 900 or one of its screens 90, 91, 92 or 94, that
        // match is reused and reset to 900 instead of a new one being loaded.
        if (s == 900 || s == 90 || s == 91 || s == 92 || s == 94) {
            settle();
            to(900);
            return;
        }
        // Otherwise a chapter 13 league match is started from row 0 of the hub, with up to 30 s
        // for loading to reach 900.
        hub(13, 300);
        set("GameScene", "rowIndex", 0);
        press(FIRE);
        assertTrue("loading", waitState(9, 5000));
        assertTrue("pre-match menu", waitState(900, 30000));
        settle();
    }

    @Test
    public void leagueMatchFromTheHub() throws Exception {
        hub(13, 300);
        press(UP);
        assertEquals("up from the team row: market", 1, row());
        press(RIGHT);
        assertEquals("right from the market: league", 0, row());
        press(FIRE);
        assertTrue("the league match loads", waitState(9, 5000));
        // friendlyMatch false marks a league match. The street match test below expects true.
        assertFalse((Boolean) get("GameScene", "friendlyMatch"));
        int[][] stages = (int[][]) get("StageData", "stageTable");
        // stageTable[chapter][1] holds the opponent for that chapter, here chapter 13.
        assertEquals("the chapter's opponent", stages[13][1], get("GameScene", "opponentId"));
    }

    @Test
    public void aLostLeagueGamePastChapterElevenAsksToRetry() throws Exception {
        // Chapter 12 with a 1-3 final score is a lost league game, so row 0 shows the retry prompt
        // 559 and the game stays in the hub.
        hub(12, 300);
        set("GameCanvas", "finalScoreA", 1);
        set("GameCanvas", "finalScoreB", 3);
        set("GameScene", "rowIndex", 0);
        press(FIRE);
        assertEquals(559, popup());
        assertEquals(81, state());
        // RIGHT_SOFT declines the retry. The scores are then reset because they are static, and a
        // later test would otherwise see a lost game.
        close(RIGHT_SOFT);
        set("GameCanvas", "finalScoreA", 0);
        set("GameCanvas", "finalScoreB", 0);
    }

    @Test
    public void marketRecruitsAndRefusesOwnedOrTooDear() throws Exception {
        hub(13, 300);
        press(UP);
        press(FIRE);
        assertEquals(83, state());
        // recruitPool[0] is the market's first row. Column 14 of that player's PLAYER_STATS row is
        // the price.
        int id = ints("GameScene", "recruitPool")[0];
        int price = ((short[][]) get("GameData", "PLAYER_STATS"))[id][14];
        int count = (Integer) get("GameScene", "rosterCount");
        press(FIRE);
        // The recruit goes into playerData[0] at index rosterCount, the first free slot, and the
        // price comes off the 300.
        assertEquals("recruited", id, playerData()[0][count]);
        assertEquals(count + 1, get("GameScene", "rosterCount"));
        assertEquals(300 - price, money());
        ok();
        // FIRE on the same row again now refuses with 537, because that player is owned.
        press(FIRE);
        assertEquals("already owned", 537, popup());
        ok();
        set("GameScene", "rowIndex", 1);
        id = ints("GameScene", "recruitPool")[1];
        price = ((short[][]) get("GameData", "PLAYER_STATS"))[id][14];
        set("BasketballPlayer", "scoreTarget", price - 1);
        press(FIRE);
        assertEquals("too dear", 539, popup());
        assertEquals(count + 1, get("GameScene", "rosterCount"));
        ok();
        set("BasketballPlayer", "scoreTarget", price);
        press(FIRE);
        assertEquals("the exact price is enough", id, playerData()[0][count + 1]);
        assertEquals(0, money());
        ok();
        press(RIGHT_SOFT);
        assertEquals("back to the hub", 81, state());
    }

    @Test
    public void recruitingKeepsTheLevelOfTheOwnedPlayerWhoseIdIsTheNewSlot() throws Exception {
        hub(13, 0);
        // playerData[0] lists player ids by roster slot, while rows 1 and 2 are indexed by player
        // id. So [1][3] = 5 is player 3's level, not slot 3's.
        int[][] data = playerData();
        for (int i = 0; i < data[0].length; i++) data[0][i] = -1;
        data[0][0] = 0;
        data[0][1] = 1;
        data[0][2] = 3;
        data[1][3] = 5;
        data[2][3] = 40;
        data[1][7] = 4;
        set("GameScene", "rosterCount", 3);
        // Adding id 7 as the fourth player fills slot 3. Player 3's entries at index 3 must stay 5
        // and 40, and only [1][7] is reset from 4 to 0.
        call("GameScene", "addRoster", 7, data);
        assertEquals(7, data[0][3]);
        assertEquals("player 3 keeps his level", 5, data[1][3]);
        assertEquals(40, data[2][3]);
        assertEquals("the recruit starts at level 0", 0, data[1][7]);
    }

    @Test
    public void teamMenuShowsRosterEquipmentAndItems() throws Exception {
        hub(13, 300);
        // Item 0 is owned at level 0 and item 6 at level 1. positionFilter 0 selects slot 0's item
        // list.
        int[] levels = ints("GameScene", "upgradeLevels");
        levels[0] = 0;
        levels[6] = 1;
        set("GameScene", "positionFilter", 0);
        press(FIRE);
        assertEquals("team menu, roster tab", 100, state());
        press(FIRE);
        // rosterIds has one entry per roster player.
        assertEquals(get("GameScene", "rosterCount"), ints("GameScene", "rosterIds").length);
        press(DOWN);
        assertEquals(1, row());
        press(RIGHT_SOFT);
        press(RIGHT);
        assertEquals("equipment tab", 101, state());
        press(FIRE);
        press(FIRE);
        assertEquals("items for slot 0", 92, state());
        // Slot 0's list holds every sixth item id, from 0 to 24.
        assertArrayEquals(new int[] {0, 6, 12, 18, 24}, ints("GameScene", "filteredIds"));
        press(FIRE);
        // 532 confirms the change, after which item 0 sits in squadSlots[0] and the game returns
        // to the equipment tab.
        assertEquals(532, popup());
        assertEquals("item 0 equipped", 0, ints("GameScene", "squadSlots")[0]);
        ok();
        assertEquals(101, state());
        press(RIGHT_SOFT);
        press(RIGHT);
        assertEquals("items tab", 102, state());
        press(RIGHT_SOFT);
        assertEquals(81, state());
    }

    @Test
    public void streetMatchPicksDifficultyAndOpponentThenPlays() throws Exception {
        hub(13, 300);
        // LEFT from the team row reaches row 3. The street screen 89 opens behind a transition,
        // which settle waits out.
        press(LEFT);
        assertEquals("street row", 3, row());
        press(FIRE);
        assertTrue(waitState(89, 5000));
        settle();
        press(RIGHT);
        // stepCount counts from 0, so 1 is difficulty 2.
        assertEquals("difficulty 2", 1, get("GameScene", "stepCount"));
        press(FIRE);
        press(RIGHT);
        press(RIGHT);
        assertEquals(2, get("GameScene", "menuSelect"));
        press(FIRE);
        assertEquals("VS", 890, state());
        assertEquals(3, get("GameScene", "opponentId"));
        assertEquals("street match 6 + 2", 8, get("GameScene", "matchNumber"));
        Thread.sleep(500);
        press(FIRE);
        assertTrue("the street match loads", waitState(9, 5000));
        assertTrue((Boolean) get("GameScene", "friendlyMatch"));
        short[][] players = (short[][]) get("GameData", "PLAYER_STATS");
        // Column 10 of PLAYER_STATS is the player's team, and every opponent in the lineup must
        // belong to team 3, the one chosen.
        for (int id : ints("GameScene", "lineupIds")) assertEquals("opponents of team 3", 3, players[id][10]);
    }

    @Test
    public void streetMatchRefusals() throws Exception {
        // Chapter 11 is below chapter 12, where street matches open, so row 3 refuses with 555 and
        // stays in the hub.
        hub(11, 300);
        set("GameScene", "rowIndex", 3);
        press(FIRE);
        assertEquals("street matches open at chapter 12", 555, popup());
        ok();
        hub(13, 300);
        set("GameScene", "rowIndex", 3);
        press(FIRE);
        assertTrue(waitState(89, 5000));
        settle();
        press(FIRE);
        // The second FIRE picks team 1, which is locked (551). Two RIGHTs then reach team 3, which
        // needs difficulty 2 (552) while stepCount is still 0.
        press(FIRE);
        assertEquals("team 1 is locked", 551, popup());
        ok();
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        assertEquals("team 3 needs difficulty 2", 552, popup());
        ok();
        set("GameScene", "rowIndex", 6);
        set("GameScene", "menuSelect", 6);
        // rowIndex and menuSelect are both moved to 6 before FIRE, and the test expects the
        // empty-place refusal 550.
        press(FIRE);
        assertEquals("an empty place", 550, popup());
        ok();
        set("GameScene", "rowIndex", 1);
        set("GameScene", "menuSelect", 1);
        set("GameScene", "stepCount", 4);
        press(FIRE);
        assertEquals("difficulty 5 is past the unlocked 4", 553, popup());
        ok();
        // No refusal leaves the street screen.
        assertEquals(89, state());
    }

    @Test
    public void shopBuysAndRefusesLockedTooDearAndAtMax() throws Exception {
        hub(13, 300);
        int[] levels = ints("GameScene", "upgradeLevels");
        levels[0] = 0;
        // A stored level of 19 already counts as the cap of 20, so buying item 2 is refused and it
        // stays at 19.
        levels[2] = 19;
        press(LEFT);
        press(DOWN);
        assertEquals("shop row", 4, row());
        press(FIRE);
        assertEquals(82, state());
        press(FIRE);
        // Buying item 0 costs 50 of the 300, leaving 250, and raises its level by one to three.
        assertTrue(message(), message().startsWith("购买成功，消耗金钱50"));
        assertEquals(250, money());
        assertTrue("one to three levels", levels[0] >= 1 && levels[0] <= 3);
        ok();
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        assertEquals("at the maximum of 20", "该道具已经满20级！", message());
        assertEquals(19, levels[2]);
        ok();
        press(DOWN);
        press(DOWN);
        // With gameIndex 2 from hub, item 10 is still locked (556). shopRules shows it opening at
        // gameIndex 3.
        assertEquals(10, get("GameScene", "benchIndex"));
        press(FIRE);
        assertEquals("item 10 opens after league game 2", 556, popup());
        ok();
        press(LEFT);
        set("BasketballPlayer", "scoreTarget", 139);
        press(FIRE);
        assertEquals("金钱不足，需要金钱140", message());
        assertEquals(139, money());
        ok();
        press(RIGHT_SOFT);
        assertEquals(81, state());
    }

    @Test
    public void shopRules() throws Exception {
        hub(13, 0);
        int[] levels = ints("GameScene", "upgradeLevels");
        // Jumps straight to the shop, 82, and selects items by benchPage and benchSlot instead of
        // keys.
        to(82);
        set("GameScene", "gameIndex", 3);
        levels[10] = -1;
        set("BasketballPlayer", "scoreTarget", 150);
        set("GameScene", "benchPage", 2);
        set("GameScene", "benchSlot", 2);
        // Page 2, slot 2 is item 10, unowned at -1. With gameIndex 3, one past its unlock value 2,
        // and 150 money, exactly its price, the buy goes through and leaves 0.
        press(FIRE);
        assertTrue("locked until the game after its unlock value, exact money buys", message().startsWith("购买成功"));
        assertEquals(0, money());
        assertTrue("first ownership", levels[10] >= 0);
        ok();
        set("BasketballPlayer", "scoreTarget", 1000);
        set("GameScene", "gameIndex", 5);
        // Item 24's cap is 99. At 98 the buy is refused as full, and at 97 one more buy goes
        // through.
        levels[24] = 98;
        set("GameScene", "benchPage", 6);
        set("GameScene", "benchSlot", 0);
        press(FIRE);
        assertEquals("item 24 goes to 99", "该道具已经满99级！", message());
        ok();
        levels[24] = 97;
        press(FIRE);
        assertTrue(message().startsWith("购买成功"));
        ok();
    }

    @Test
    public void preMatchMenuOpensEquipmentAndPlayersByChapter() throws Exception {
        preMatch();
        set("GameScene", "chapterIndex", 5);
        press(DOWN);
        // Row 1, equipment, opens at chapter 6, and row 2, players, opens at chapter 10. One
        // chapter earlier each shows the not-yet-open message and stays in 900.
        press(FIRE);
        assertEquals("暂时还未开启！", message());
        ok();
        assertEquals(900, state());
        set("GameScene", "chapterIndex", 6);
        press(FIRE);
        assertEquals("equipment opens at chapter 6", 91, state());
        // The game is in 91 here, so preMatch only settles and resets to 900 instead of loading a
        // new match.
        preMatch();
        set("GameScene", "chapterIndex", 9);
        set("GameScene", "rowIndex", 2);
        press(FIRE);
        assertEquals("暂时还未开启！", message());
        ok();
        set("GameScene", "chapterIndex", 10);
        press(FIRE);
        assertEquals("players open at chapter 10", 90, state());
    }

    @Test
    public void changeEquipmentComparesTheStats() throws Exception {
        preMatch();
        set("GameScene", "chapterIndex", 13);
        // Item 0 is owned and equipped in slot 0, item 6 is owned, and item 12 is unowned (-1).
        int[] levels = ints("GameScene", "upgradeLevels");
        levels[0] = 0;
        levels[6] = 0;
        levels[12] = -1;
        int[] squad = ints("GameScene", "squadSlots");
        squad[0] = 0;
        set("GameScene", "positionFilter", 0);
        set("GameScene", "rowIndex", 1);
        press(FIRE);
        assertEquals(91, state());
        press(FIRE);
        assertEquals(92, state());
        // FIRE on the first entry, item 0, refuses as already equipped (531). Two RIGHTs reach
        // item 12, not owned (530), and LEFT goes back to item 6, which is swapped in.
        press(FIRE);
        assertEquals("already equipped", 531, popup());
        ok();
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        assertEquals("not owned", 530, popup());
        ok();
        press(LEFT);
        press(FIRE);
        assertEquals(532, popup());
        assertEquals(6, squad[0]);
        // swapOut and swapIn hold the replaced and new item ids, 0 and 6. The message shows both
        // items' stats.
        assertEquals(0, get("GameScene", "swapOut"));
        assertEquals(6, get("GameScene", "swapIn"));
        assertTrue("old and new stats", message().contains("[n]"));
        ok();
        assertEquals("back to the slots", 91, state());
        press(RIGHT_SOFT);
        assertEquals(900, state());
    }

    @Test
    public void changePlayersPutsARosterPlayerOnCourt() throws Exception {
        preMatch();
        set("GameScene", "chapterIndex", 13);
        int[][] data = playerData();
        // Roster slot 2 holds player 5, while players 0 and 1 are on court.
        data[0][2] = 5;
        set("GameScene", "rosterCount", 3);
        int[] court = ints("GameScene", "selectedPlayers");
        court[0] = 0;
        court[1] = 1;
        set("GameScene", "rowIndex", 2);
        press(FIRE);
        assertEquals(90, state());
        press(FIRE);
        assertEquals("roster list", 94, state());
        press(FIRE);
        // The first roster row, player 0, is already on court (538). Two DOWNs reach slot 2, whose
        // player 5 takes court position 0.
        assertEquals("already on court", 538, popup());
        ok();
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(90, state());
        assertEquals(5, ints("GameScene", "selectedPlayers")[0]);
    }
}
