package app.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import feedserver.FeedServer;

/**
 * The platform client against the stand-in server, through App as the game and the screens call
 * it. MIDP's Connector needs no set-up outside the emulator; the record store does, so App keeps
 * the account in memory here.
 */
public class AppTest {
    private static FeedServer server;
    private static String url;
    private static int accounts;

    @BeforeClass
    public static void startServer() throws Exception {
        server = FeedServer.start(0);
        url = "http://127.0.0.1:" + server.port() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void login() {
        Config.serverUrl = url;
        login("acct" + (++accounts));
    }

    private static void login(String acct) {
        App.current = null;
        App.account = acct;
        App.upload();
        assertNotNull(App.current);
    }

    private static UserProfile find(Vector users, String nick) {
        for (int i = 0; i < users.size(); i++) {
            UserProfile u = (UserProfile) users.elementAt(i);
            if (u.nickname.equals(nick)) return u;
        }
        return null;
    }

    @Test
    public void loginAndScoreSubmissionChangeTheRanking() {
        assertTrue(App.ready && App.loggedIn);
        assertSame(App.user, App.localUser);
        assertTrue(App.user.nickname.startsWith("Guest"));
        assertEquals(App.user.userKey, App.user.id);

        String[] r = App.query(5000, "0");
        assertEquals("0", r[0]);
        assertEquals("1", r[1]);
        Vector top = App.fetchTopRanks(1, 10);
        UserProfile first = (UserProfile) top.elementAt(0);
        assertEquals(App.user.id, first.id);
        assertEquals(5000, first.score);
        assertEquals(1, first.rank);
        assertEquals(1, App.pageCount);
        assertTrue(App.resultTotal >= 3);
    }

    @Test
    public void feedsArePagedAndScoresAddFeeds() {
        Vector mine = App.loadPlayerFeeds(2, 10);
        assertEquals(2, App.pageCount);
        assertEquals(2, App.currentPage);
        assertEquals(2, mine.size());
        App.query(800, "0");
        Vector page1 = App.loadPlayerFeeds(9, 10);   // clamped to the last page
        assertEquals(2, App.currentPage);
        assertEquals(3, page1.size());
        String newest = ((TextHolder) App.loadPlayerFeeds(1, 10).elementAt(0)).text;
        assertTrue(newest, newest.endsWith("scored 800 points"));
        assertEquals(10, App.loadFriendFeeds(1, 10).size());
        assertEquals(3, App.pageCount);
    }

    @Test
    public void friendRequestsAcceptRefuseAndAdd() {
        Vector friends = App.loadFriends(1, 10);
        assertEquals(10, friends.size());
        assertEquals(2, App.sentCount);
        assertEquals(1, App.totalCount);
        assertEquals(1, App.loadFriends(2, 10).size());
        Vector requests = App.loadRequests(1, 10);
        assertEquals(2, requests.size());

        App.ignoreUser(((UserProfile) requests.elementAt(0)).userKey);   // the "add" link accepts
        assertEquals(2, App.loadFriends(2, 10).size());
        App.removeFriend(((UserProfile) requests.elementAt(1)).userKey);  // refuse
        assertEquals(0, App.loadRequests(1, 10).size());
        App.removeFriend(((UserProfile) friends.elementAt(0)).userKey);   // delete a friend
        assertEquals(1, App.loadFriends(2, 10).size());

        String a = "acct" + accounts;
        String me = App.user.nickname;
        login("acct" + (++accounts));
        String other = App.user.nickname;
        login(a);
        assertTrue(App.addFriend(other));
        assertFalse(App.addFriend("nobody"));
        login("acct" + accounts);
        Vector theirs = App.loadRequests(1, 10);
        assertEquals(3, theirs.size());
        assertNotNull(find(theirs, me));
    }

    @Test
    public void rankCategoriesAndBoards() throws Exception {
        RankListScreen.allEntries = null;
        App.fetchRankCategories();
        ScoreInfo total = (ScoreInfo) RankListScreen.allEntries.elementAt(0);
        assertEquals("0", total.id);
        assertEquals("-1", total.parentId);
        assertEquals(4, RankListScreen.allEntries.size());

        Vector shooting = App.fetchRankPage("1", "shooting", 1, 10);
        assertEquals(10, shooting.size());
        assertEquals(2, App.resultTotal);
        assertEquals(1, App.pageCount);
        App.query(999, "1");
        UserProfile top = (UserProfile) App.fetchRankPage("1", "shooting", 1, 10).elementAt(0);
        assertEquals(App.user.id, top.id);

        assertEquals(10, App.fetchFriendRanks(1, 10).size());
        assertEquals(1, App.fetchFriendRanks(2, 10).size());   // the user has no score on board 0 yet
        App.query(100, "0");
        Vector friends = App.fetchFriendRanks(2, 10);
        assertEquals(2, friends.size());
        assertEquals(App.user.id, ((UserProfile) friends.elementAt(1)).id);
    }

    @Test
    public void achievementsUnlockWithAScore() {
        Vector a = App.loadAchieves();
        assertEquals(5, a.size());
        assertEquals(2, unlocked(a));
        App.query(1200, "0");
        assertEquals(3, unlocked(App.loadAchieves()));
    }

    private static int unlocked(Vector a) {
        int n = 0;
        for (int i = 0; i < a.size(); i++) if (((AchieveData) a.elementAt(i)).achieved) n++;
        return n;
    }

    @Test
    public void challengesListHistoryAndPlay() {
        assertArrayEquals(new String[] {"1", "1", "50%", "10"}, App.loadChallengeStats());
        Vector open = App.loadChallenges(1, 10);
        assertEquals(3, open.size());
        Sprite mine = null, received = null, arena = null;
        for (int i = 0; i < open.size(); i++) {
            Sprite s = (Sprite) open.elementAt(i);
            if (s.type == 5) arena = s;
            else if (s.challengerUid.equals(App.user.uid)) mine = s;
            else received = s;
        }
        assertNotNull(mine);
        assertNotNull(received);
        assertNotNull(arena);
        assertEquals(2, App.loadChallengeHistory(1, 10).size());

        App.deleteChallenge(mine.id);
        assertEquals(2, App.loadChallenges(1, 10).size());

        App.challengeId = arena.id;   // join the arena challenge and beat its target
        assertEquals("0", App.query(1600, "0")[0]);
        assertNull(App.challengeId);
        assertEquals(3, App.loadChallengeHistory(1, 10).size());
        assertEquals("2", App.loadChallengeStats()[0]);

        assertTrue(App.createChallenge("u7", "0"));
        assertNotNull(App.challengeId);
        assertTrue(App.levelId > 0);
    }

    @Test
    public void messagesInboxSystemSendAndDelete() {
        Vector inbox = App.fetchPage(1, 10);
        assertEquals(3, inbox.size());
        assertEquals(1, ((MessageInfo) inbox.elementAt(0)).count);   // the newest is new
        assertEquals(0, ((MessageInfo) inbox.elementAt(1)).count);
        assertEquals(0, ((MessageInfo) App.fetchPage(1, 10).elementAt(0)).count);   // only once

        assertEquals(2, App.fetchList(1, 10, false).size());
        assertEquals(0, App.fetchList(1, 10, false).size());
        Vector all = App.fetchList(1, 10, true);
        assertEquals(2, all.size());
        assertEquals("系统", ((MessageInfo) all.elementAt(0)).province);

        String me = App.user.userKey;
        String sender = App.user.nickname;
        MessageInfo first = (MessageInfo) inbox.elementAt(0);
        assertTrue(App.deleteOnServer(first.senderName));
        assertFalse(App.deleteOnServer(first.senderName));
        assertEquals(2, App.fetchPage(1, 10).size());

        login("acct" + (++accounts));
        assertTrue(App.sendMessage(me, "%E4%BD%A0%E5%A5%BD%20there"));
        login("acct" + (accounts - 1));
        MessageInfo got = (MessageInfo) App.fetchPage(1, 10).elementAt(0);
        assertEquals("你好 there", got.city);
        assertEquals(1, got.count);
        assertTrue(got.senderKey.length() > 0);
        assertTrue(!got.province.equals(sender));
    }

    @Test
    public void recommendedGamesArePaged() {
        Vector games = App.fetchGames(2, 10);
        assertEquals(2, games.size());
        assertEquals(2, App.pageTotal);
        assertEquals(2, App.pageNumber);
        SignInfo g = (SignInfo) games.elementAt(0);
        assertEquals("Game 11", g.alias);
        assertTrue(g.signText.startsWith(url + "img/"));
    }

    @Test
    public void noServerGivesEmptyResultsAndNoSession() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int closed = s.getLocalPort();
        s.close();
        Config.serverUrl = "http://127.0.0.1:" + closed + "/";
        App.current = null;
        assertArrayEquals(new String[] {"-1"}, App.query(100, "0"));
        assertNull(App.current);
        assertEquals(0, App.loadFriends(3, 10).size());
        assertEquals(1, App.sentCount);
        assertEquals(1, App.totalCount);
        assertArrayEquals(new String[] {"0", "0", "0%", "0"}, App.loadChallengeStats());
        assertFalse(App.deleteOnServer("m1"));
        try {
            App.fetchRankCategories();
            fail("fetchRankCategories must throw so the screen retries");
        } catch (Exception expected) {
        }
    }

    @Test
    public void unknownSessionIsDropped() {
        App.current = "stale";
        assertEquals(0, App.fetchPage(1, 10).size());
        assertNull(App.current);
        assertFalse(App.sendMessage("u1", "x"));
    }
}
