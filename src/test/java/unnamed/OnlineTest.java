/*
 * Exercises the game's online features against a FeedServer on a free local port, with the game's
 * own copy of app.feed pointed at it by reflection through the midlet's class loader. Tests drive
 * the canvas with the harness and confirm requests from the server's log, read under its lock from
 * a size recorded at the start. title() first brings each test to an idle title menu, waiting out
 * any login thread left by an earlier test. No test order is fixed, so a test that needs a session
 * logs in itself when sessionId is null.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.feed.App;
import app.feed.Config;
import app.feed.UserProfile;
import feedserver.FeedServer;

/**
 * The platform as the game reaches it: the online prompt (210), the score upload (213-216) and the title items
 * "community" (11) and "recommended" (12), against the stand-in server. The game's own copy of app.feed lives in the
 * emulator's class loader and is reached by reflection (feed/setFeed); the test's copy of App only reads the ranking.
 */
public class OnlineTest {

    private static FeedServer server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which port() reads back to build the URL.
        server = FeedServer.start(0);
        url = "http://127.0.0.1:" + server.port() + "/";
        toTitle();
        // toTitle() runs first because feedField needs the running midlet's class loader.
        setFeed("Config", "serverUrl", url);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static Field feedField(String type, String name) throws Exception {
        // Loading with initialization on, through the midlet's loader, reaches the game's copy
        // rather than the test's own app.feed classes.
        Field f = Class.forName("app.feed." + type, true, midlet.getClass().getClassLoader()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A static field of the game's copy of an app.feed class. */
    private static Object feed(String type, String name) throws Exception {
        return feedField(type, name).get(null);
    }

    private static void setFeed(String type, String name, Object value) throws Exception {
        feedField(type, name).set(null, value);
    }

    /** Whether the server got the action, with the given parameter, since the log position from. */
    private static boolean logged(int from, String action, String param) {
        synchronized (server.log) {
            for (int i = from; i < server.log.size(); i++) {
                String request = server.log.get(i);
                // The request must begin with the action and a question mark, and param must
                // appear as a whole parameter. Appending & and searching for &param& stops
                // score=15 from matching score=150.
                if (request.startsWith(action + "?") && (request + "&").indexOf("&" + param + "&") > 0) return true;
            }
        }
        return false;
    }

    private static boolean waitSession() throws Exception {
        // Polls every 20 ms, up to 250 times (about 5 s), for the background login to set
        // sessionId.
        for (int i = 0; i < 250 && feed("App", "sessionId") == null; i++) Thread.sleep(20);
        return feed("App", "sessionId") != null;
    }

    /** The title menu, not paused, with no login of an earlier test still running (BackgroundTask, RetryTask). */
    private static void title() throws Exception {
        // Repeats every 20 ms until no thread's stack holds a class named unnamed.<word>Task.
        for (boolean busy = true; busy; Thread.sleep(20)) {
            busy = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                for (StackTraceElement e : stack) busy |= e.getClassName().matches("unnamed\\.\\w+Task");
        }
        // Forcing state 2 puts the canvas on the title wherever a test left it; a paused title is
        // resumed with the right soft key.
        if (state() != 2) set("GameCanvas", "state", 2);
        if ((Boolean) get("GameCanvas", "paused")) press(RIGHT_SOFT);
        assertEquals(2, state());
    }

    private static void choose(int item) throws Exception {
        // Rows are found by value, so the item's position in menuSponsored does not matter.
        int[] items = (int[]) get("GameData", "menuSponsored");
        int row = 0;
        while (items[row] != item) row++;
        set("GameScene", "rowIndex", row);
        press(FIRE);
    }

    /** Waits for the platform host to show a screen of the given class; null when it doesn't. */
    private static Object platform(String screen) throws Exception {
        for (int i = 0; i < 250; i++) {
            Object shown = ((Object[]) feed("App", "screens"))[0];
            // A screen counts as shown only when App.screens[0] is of the wanted class and the
            // display has left the game canvas. It polls every 40 ms, for about 10 s.
            if (shown != null && shown.getClass().getName().equals("app.feed." + screen)
                    && javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent() != canvas) return shown;
            Thread.sleep(40);
        }
        return null;
    }

    /** Right soft key in the platform: back to the game, paused where it was; the back key resumes it. */
    private static void backToGame(int state) throws Exception {
        press(RIGHT_SOFT);
        for (int i = 0; i < 100 && javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent() != canvas; i++)
            Thread.sleep(40);
        assertSame(canvas, javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent());
        Thread.sleep(300);
        assertEquals(state, state());
        assertTrue((Boolean) get("GameCanvas", "paused"));
        press(RIGHT_SOFT);
        assertFalse((Boolean) get("GameCanvas", "paused"));
        assertEquals(state, state());
    }

    @Test
    public void onlinePromptAfterTheSplash() throws Exception {
        title();
        setFeed("App", "sessionId", null);
        int from = server.log.size();
        set("GameCanvas", "prevState", 23);
        set("GameCanvas", "state", 210);
        press(RIGHT_SOFT);
        assertTrue("no goes on to 'press any key'", waitState(4, 3000));
        Thread.sleep(300);
        assertNull(feed("App", "sessionId"));
        assertEquals("no: nothing is sent", from, server.log.size());

        set("GameCanvas", "prevState", 23);
        set("GameCanvas", "state", 210);
        press(LEFT_SOFT);
        assertTrue("yes goes on at once", waitState(4, 3000));
        assertTrue("yes logs in in the background", waitSession());
        // The login request must carry the account held by the game's App, as acct=<account>.
        assertTrue(logged(from, "login", "acct=" + feed("App", "account")));
        press(FIRE);
        assertTrue(waitState(2, 3000));
    }

    @Test
    public void communityAsksToGoOnlineFirstThenOpensTheFeedAndBackToGame() throws Exception {
        title();
        setFeed("App", "sessionId", null);
        choose(11);
        // With sessionId cleared, community shows the online prompt (210) instead of the feed.
        // Accepting returns to the title and logs in, and FIRE on the still-selected row then
        // opens the feed.
        assertTrue("no session: the online prompt first", waitState(210, 3000));
        press(LEFT_SOFT);
        assertTrue(waitState(2, 3000));
        assertTrue(waitSession());
        press(FIRE);
        assertNotNull("community opens the feed", platform("FeedScreen"));
        assertEquals(Boolean.TRUE, feed("App", "platformMode"));
        backToGame(2);
    }

    @Test
    public void recommendedOpensTheGamesListAndBackToGame() throws Exception {
        title();
        int from = server.log.size();
        if (feed("App", "sessionId") == null) {
            choose(12);
            assertTrue(waitState(210, 3000));
            press(LEFT_SOFT);
            assertTrue(waitSession());
        }
        choose(12);
        Object list = platform("OnlineListScreen");
        assertNotNull("recommended opens the games list", list);
        // Unlike community, the games list leaves platformMode false.
        assertEquals(Boolean.FALSE, feed("App", "platformMode"));
        assertTrue(logged(from, "games/list", "p=1"));
        backToGame(2);
    }

    @Test
    public void scoreUploadSucceedsAndTheScoreIsRanked() throws Exception {
        title();
        int from = server.log.size();
        set("GameCanvas", "score", 150);
        set("GameCanvas", "state", 213);
        press(RIGHT_SOFT);
        assertTrue("no: to the results", waitState(103, 3000));
        assertFalse(logged(from, "score/submit", "rid=0"));

        set("GameCanvas", "state", 213);
        press(LEFT_SOFT);
        // State 214 starts at once on accepting; 215 follows when the upload completes.
        assertEquals(214, state());
        assertTrue("uploaded", waitState(215, 8000));
        assertTrue(logged(from, "score/submit", "score=150"));
        press(RIGHT_SOFT);
        assertTrue("then the results", waitState(103, 3000));
        set("GameCanvas", "state", 2);

        // The nickname comes from the game's user profile. The test's own App then logs in as
        // another account and reads the top ranks, ten per page, until that nickname with a score
        // of 150 appears.
        String nick = (String) member(feed("App", "user"), "nickname");
        Config.serverUrl = url;
        App.account = "ranker";
        App.login();
        int page = 1;
        boolean found = false;
        do {
            Vector rows = App.fetchTopRanks(page, 10);
            for (int i = 0; i < rows.size(); i++) {
                UserProfile u = (UserProfile) rows.elementAt(i);
                if (u.nickname.equals(nick) && u.score == 150) found = true;
            }
        } while (!found && page++ < App.totalPages);
        assertTrue("the score is in the overall ranking", found);
    }

    @Test
    public void failedUploadOffersRetry() throws Exception {
        title();
        int from = server.log.size();
        set("GameCanvas", "score", 100);
        // Nothing listens on port 1 of the loopback address, so the upload fails and state 216
        // offers a retry.
        setFeed("Config", "serverUrl", "http://127.0.0.1:1/");
        try {
            set("GameCanvas", "state", 213);
            press(LEFT_SOFT);
            assertTrue("no server: failure", waitState(216, 8000));
            press(RIGHT_SOFT);
            assertTrue("no: to the results", waitState(103, 3000));

            set("GameCanvas", "state", 213);
            press(LEFT_SOFT);
            assertTrue(waitState(216, 8000));
            // The URL is restored before answering yes, so the retry reaches the server.
            setFeed("Config", "serverUrl", url);
            press(LEFT_SOFT);
            assertEquals("yes: uploads again", 214, state());
            assertTrue(waitState(215, 8000));
            assertTrue(logged(from, "score/submit", "score=100"));
        } finally {
            // Restores the URL and the title state even when an assertion fails, so the tests that
            // follow still reach the server.
            setFeed("Config", "serverUrl", url);
            set("GameCanvas", "state", 2);
        }
    }
}
