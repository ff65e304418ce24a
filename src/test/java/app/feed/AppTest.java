/*
 * Runs App's network calls against an in-process FeedServer bound to a free port. Before each test
 * the server URL is reset and a new account logs in, so each test starts from the same per-account
 * server data. The tests check the paging state App leaves in its static fields (pageServed,
 * totalPages), messages marked new only on first load, a message sent from one account to another,
 * and the fallback results App returns when nothing is listening or the session is unknown.
 */
package app.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
 * The rules under the platform jobs, through App against the stand-in server: the game's score
 * submission, paging and its clamping, new-once messages, and the error paths. (The jobs themselves
 * go through the screens in PlatformTest.) MIDP's Connector needs no set-up outside the emulator.
 */
public class AppTest {
    private static FeedServer server;
    private static String url;
    /**
     * Counts the accounts used so far, so each test logs in under a new name and what one test
     * changes (scores, deleted messages) cannot show up in the next.
     */
    private static int accounts;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the URL is then built from the port actually
        // bound.
        server = FeedServer.start(0);
        url = "http://127.0.0.1:" + server.port() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void login() {
        // Set again before every test because noServerGivesEmptyResultsAndNoSession points it at a
        // closed port.
        Config.serverUrl = url;
        login("acct" + (++accounts));
    }

    private static void login(String acct) {
        // Cleared so the assertion below proves this login obtained a session of its own rather
        // than keeping the previous one.
        App.sessionId = null;
        App.account = acct;
        App.login();
        assertNotNull(App.sessionId);
    }

    @Test
    public void loginAndScoreSubmissionChangeTheRanking() {
        assertTrue(App.ready && App.loggedIn);
        assertTrue(App.user.nickname.startsWith("Guest"));

        // A new account's 5000 takes first place, so the top-10 page below starts with this user
        // at rank 1.
        String[] r = App.submitScore(5000, "0");
        assertEquals("0", r[0]);
        assertEquals("1", r[1]);
        Vector top = App.fetchTopRanks(1, 10);
        UserProfile first = (UserProfile) top.elementAt(0);
        assertEquals(App.user.userKey, first.userKey);
        assertEquals(5000, first.score);
        assertEquals(1, first.rank);
        // Page 1 was asked for and served; at least 3 pages of 10 means the ranking holds more
        // than 20 entries.
        assertEquals(1, App.pageServed);
        assertTrue(App.totalPages >= 3);
    }

    @Test
    public void feedsArePagedAndScoresAddFeeds() {
        // A new account has 12 feed entries: page 2 of 10 holds 2 and there are 2 pages. The score
        // below adds one feed entry, so page 2 then holds 3, and a request for page 9 is served as
        // page 2.
        Vector mine = App.loadPlayerFeeds(2, 10);
        assertEquals(2, App.totalPages);
        assertEquals(2, App.pageServed);
        assertEquals(2, mine.size());
        App.submitScore(800, "0");
        Vector page1 = App.loadPlayerFeeds(9, 10);   // clamped to the last page
        assertEquals(2, App.pageServed);
        assertEquals(3, page1.size());
        String newest = ((FeedEntry) App.loadPlayerFeeds(1, 10).elementAt(0)).text;
        assertTrue(newest, newest.endsWith("scored 800 points"));
        // totalPages follows the latest call only: here the friends' feeds, which fill a first
        // page of 10 and span 3 pages.
        assertEquals(10, App.loadFriendFeeds(1, 10).size());
        assertEquals(3, App.totalPages);
    }

    @Test
    public void messagesInboxSystemSendAndDelete() {
        Vector inbox = App.loadInbox(1, 10);
        assertEquals(3, inbox.size());
        // The same message reads 0 on the next load, as checked just below: a message counts as
        // new only the first time it is fetched.
        assertEquals(1, ((MessageInfo) inbox.elementAt(0)).unread);   // the newest is new
        assertEquals(0, ((MessageInfo) inbox.elementAt(1)).unread);
        assertEquals(0, ((MessageInfo) App.loadInbox(1, 10).elementAt(0)).unread);   // only once

        // With false, only new system messages come back: 2 the first time and none the second;
        // with true both are returned again.
        assertEquals(2, App.loadSystemMessages(1, 10, false).size());
        assertEquals(0, App.loadSystemMessages(1, 10, false).size());
        Vector all = App.loadSystemMessages(1, 10, true);
        assertEquals(2, all.size());
        assertEquals("系统", ((MessageInfo) all.elementAt(0)).sender);

        String me = App.user.userKey;
        String sender = App.user.nickname;
        MessageInfo first = (MessageInfo) inbox.elementAt(0);
        // Deleting the same id a second time returns false because it is already gone, leaving 2
        // of the 3 messages.
        assertTrue(App.deleteMessage(first.id));
        assertFalse(App.deleteMessage(first.id));
        assertEquals(2, App.loadInbox(1, 10).size());

        // Sends from a new account to the first one; accounts - 1 is the name this test logged in
        // with, so the second login reads the first account's inbox.
        login("acct" + (++accounts));
        // The text is sent percent-encoded and, as asserted below, arrives decoded in the
        // recipient's inbox.
        assertTrue(App.sendMessage(me, "%E4%BD%A0%E5%A5%BD%20there"));
        login("acct" + (accounts - 1));
        MessageInfo got = (MessageInfo) App.loadInbox(1, 10).elementAt(0);
        assertEquals("你好 there", got.text);
        assertEquals(1, got.unread);
        assertTrue(got.senderKey.length() > 0);
        // The message carries the sending account's name, not the recipient's own nickname.
        assertTrue(!got.sender.equals(sender));
    }

    @Test
    public void noServerGivesEmptyResultsAndNoSession() throws Exception {
        // Binding port 0 and closing it yields a port with nothing listening, so every request
        // below fails to connect.
        ServerSocket s = new ServerSocket(0);
        int closed = s.getLocalPort();
        s.close();
        Config.serverUrl = "http://127.0.0.1:" + closed + "/";
        App.sessionId = null;
        // On failure submitScore returns just {"-1"} and no session is created.
        assertArrayEquals(new String[] {"-1"}, App.submitScore(100, "0"));
        assertNull(App.sessionId);
        // Page 3 was asked for, yet with no answer both totalPages and pageServed fall back to 1.
        assertEquals(0, App.loadFriends(3, 10).size());
        assertEquals(1, App.totalPages);
        assertEquals(1, App.pageServed);
        // The stats fall back to zeros, with the third value given as a percentage.
        assertArrayEquals(new String[] {"0", "0", "0%", "0"}, App.loadChallengeStats());
        assertFalse(App.deleteMessage("m1"));
        // Unlike the other calls, which return empty or default results, this one throws when the
        // server cannot be reached.
        try {
            App.fetchRankCategories();
            fail("fetchRankCategories must throw so the screen retries");
        } catch (Exception expected) {
        }
    }

    @Test
    public void unknownSessionIsDropped() {
        // A session id the server does not know makes the call return nothing and App drops the
        // id, so the send that follows fails.
        App.sessionId = "stale";
        assertEquals(0, App.loadInbox(1, 10).size());
        assertNull(App.sessionId);
        assertFalse(App.sendMessage("u1", "x"));
    }
}
