/*
 * Drives the platform as a player would, inside a headless MicroEmulator in the same JVM, where
 * Game is a minimal MIDlet whose Form stands for the game screen and App's host canvas builds each
 * platform screen. Keys go in through Display.queueKey, and after each one settle() reads private
 * fields of the host by reflection until the key is consumed and no screen is loading or building.
 * Each test logs in as a new player, opens the platform from the game, moves through menus and
 * rows by key, and checks App.screens[0], static lists on the screen classes, values in App, and
 * the requests the server logged since the test began.
 */
package app.feed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import feedserver.FeedServer;

/**
 * The platform jobs as a player does them: the host canvas builds each screen in MicroEmulator
 * (started in-process, headless), keys go in through the host, and the results are checked in App,
 * the screens and the stand-in server.
 */
public class PlatformTest {
    /**
     * Action codes handed to Display.queueKey; the tests refer to them by name only.
     */
    static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 8, MENU = 99, BACK = 98;

    /** Stands in for the game: a MIDlet whose screen the platform returns to. */
    public static class Game extends MIDlet {
        /**
         * Set by startApp, so the tests can reach the running MIDlet; screen is the Form that
         * "back to the game" is checked against with assertSame.
         */
        static Game midlet;
        static Form screen;

        protected void startApp() {
            midlet = this;
            screen = new Form("game");
            javax.microedition.lcdui.Display.getDisplay(this).setCurrent(screen);
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    private static FeedServer server;
    private static int accounts;
    private static int logStart;

    @BeforeClass
    public static void startEmulator() throws Exception {
        // startApp sets midlet, so once the MIDlet runs a later run of this setup does not start
        // the emulator again; the 240 by 320 device matches the screen size the painters clear.
        if (Game.midlet == null) {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
                    Game.class.getName()});
        }
        server = FeedServer.start(0);
        Config.serverUrl = "http://127.0.0.1:" + server.port() + "/";
        App.init(10815, "app", "key");
        App.setSoftKeys(-6, -7);
    }

    @AfterClass
    public static void stopServer() {
        // display is null if the platform was never opened in this run.
        if (App.display != null) App.display.stop();
        server.stop();
    }

    @Before
    public void newPlayer() {
        // A new account per test; the static caches on the screens are cleared so each screen
        // fetches its lists again instead of showing data from an earlier test.
        App.sessionId = null;
        App.account = "player" + (++accounts);
        App.login();
        assertNotNull(App.sessionId);
        AchievementsScreen.unlocked = AchievementsScreen.locked = null;
        MessageScreen.sysMsgs = null;
        // Marks where this test's requests begin, so logged() counts only those.
        logStart = server.log.size();
    }

    // ---- driving the host ------------------------------------------------------------------

    private static Object field(String name) throws Exception {
        // Display here is this package's host canvas, not the lcdui one, which the code names in
        // full; its private state is read by reflection.
        Field f = Display.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(App.display);
    }

    /** Waits until the host has handled the queued key and no screen is loading or building. */
    private static void settle() throws Exception {
        // Polls every 40 ms for up to 300 rounds. Once no key is pending and nothing loads or
        // builds, it waits 120 ms and checks the two flags again, because a handled key can start
        // a load just afterwards; if the host never settles, the test fails.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(40);
            if (((Integer) field("pendingKey")).intValue() == 0 && !((Boolean) field("loading")).booleanValue()
                    && !((Boolean) field("building")).booleanValue()) {
                Thread.sleep(120);
                if (!((Boolean) field("loading")).booleanValue() && !((Boolean) field("building")).booleanValue()) return;
            }
        }
        fail("the host did not settle");
    }

    private static void keys(int... actions) throws Exception {
        for (int i = 0; i < actions.length; i++) {
            // Settling after each key keeps the next key from landing on a screen that is still
            // loading.
            Display.queueKey(actions[i]);
            settle();
        }
    }

    private static Object open(int id, Class<?> type) throws Exception {
        // The host switches to the screen with this id; shown waits until it is built.
        App.display.nextScreen = id;
        return shown(type);
    }

    private static Object shown(Class<?> type) throws Exception {
        // Waits up to 250 rounds of 40 ms for the type before settling, so the assertion reports
        // which screen was shown instead.
        for (int i = 0; i < 250 && !type.isInstance(App.screens[0]); i++) Thread.sleep(40);
        settle();
        assertTrue("expected " + type.getName() + " but got " + App.screens[0], type.isInstance(App.screens[0]));
        return App.screens[0];
    }

    private static javax.microedition.lcdui.Displayable current() throws Exception {
        // The pause gives a pending setCurrent time to take effect before the current Displayable
        // is read.
        Thread.sleep(100);
        return javax.microedition.lcdui.Display.getDisplay(Game.midlet).getCurrent();
    }

    /** Types text into the native editor the host opened and presses its OK command. */
    private static void type(String text) throws Exception {
        // Waits for the native TextBox, fills it and fires the host's own OK command as the device
        // would, then waits until the host canvas is current again and settled.
        for (int i = 0; i < 100 && !(current() instanceof TextBox); i++) Thread.sleep(40);
        TextBox box = (TextBox) current();
        box.setString(text);
        App.display.commandAction((Command) field("okCommand"), box);
        for (int i = 0; i < 100 && current() != App.display; i++) Thread.sleep(40);
        settle();
    }

    /** Opens the platform from the game, as the title's "community" does. */
    private static void platform() throws Exception {
        // Shows the game's Form first, so App.start opens the platform from the game as in play;
        // the feed is the first screen it shows.
        javax.microedition.lcdui.Display.getDisplay(Game.midlet).setCurrent(Game.screen);
        while (current() != Game.screen) Thread.sleep(40);
        App.start(Game.midlet, null);
        shown(FeedScreen.class);
    }

    private static int logged(String prefix) {
        int n = 0;
        // Reads under the log's own lock and counts entries from logStart on that start with the
        // prefix, such as "msg/send".
        synchronized (server.log) {
            for (int i = logStart; i < server.log.size(); i++) if (((String) server.log.get(i)).startsWith(prefix)) n++;
        }
        return n;
    }

    private static void down(int n) throws Exception {
        for (int i = 0; i < n; i++) keys(DOWN);
    }

    /** Logs in with another account (a second player). */
    private static void switchTo(String account) {
        // Unlike newPlayer, no session is asserted here.
        App.sessionId = null;
        App.account = account;
        App.login();
    }

    private static String message() throws Exception {
        // The text the host shows the player, such as the refusal of an empty message.
        return (String) field("message");
    }

    // ---- jobs -----------------------------------------------------------------------------

    @Test
    public void menuOpensScreensAndBackReturnsToTheGame() throws Exception {
        // MENU shows the main menu over the current screen in App.screens[1]; choosing an entry
        // opens its screen and clears that slot.
        platform();
        keys(MENU);
        assertTrue(App.screens[1] instanceof MainMenuScreen);
        keys(UP, LEFT, FIRE);   // from the centre cell to "排行"
        shown(RankListScreen.class);
        assertNull(App.screens[1]);
        keys(BACK);
        shown(FeedScreen.class);
        keys(MENU, DOWN, FIRE);   // "设置" has no screen: the menu stays
        assertTrue(App.screens[1] instanceof MainMenuScreen);
        keys(MENU);
        assertNull(App.screens[1]);
        keys(BACK);
        // Back from the feed leaves the platform and shows the game's Form again.
        assertSame(Game.screen, current());
    }

    @Test
    public void feedsPageSwitchTabsAndEditTheNickname() throws Exception {
        platform();
        FeedScreen feed = (FeedScreen) App.screens[0];
        // The first page holds 10 of the player's 12 feed entries; 11 DOWNs pass from the tabs
        // over the 10 rows to the pager, which on page 1 offers only "下一页".
        assertEquals(10, feed.myFeeds.size());
        down(11);   // into the list, down to the pager
        assertEquals("下一页|", links(feed.myFeedList));
        keys(FIRE);
        assertEquals(2, feed.myFeeds.size());
        assertEquals("上一页|", links(feed.myFeedList));   // the last page
        keys(UP, RIGHT);   // back to the tabs, friends' feeds
        assertEquals(10, feed.friendFeeds.size());
        keys(UP, FIRE);   // the header's "(修改)"
        type("Ace " + accounts);
        assertEquals("Ace " + accounts, App.user.nickname);
        // Logging in again reads the profile back from the server, so the nickname is shown to
        // have been saved there.
        switchTo(App.account);
        assertEquals("Ace " + accounts, App.user.nickname);
    }

    @Test
    public void rankingsCategoriesTabsAndSinglePage() throws Exception {
        platform();
        open(1, RankListScreen.class);
        // Four rank categories for a new player.
        assertEquals(4, RankListScreen.allEntries.size());
        keys(FIRE);   // "Total"
        RankScreen rank = (RankScreen) shown(RankScreen.class);
        assertEquals(10, RankScreen.totalEntries.size());
        assertEquals("Player 1", ((UserProfile) RankScreen.totalEntries.elementAt(0)).nickname);
        // 11 friends make two pages: 10 rows, then 1 after the pager.
        keys(RIGHT);   // friends' ranking: 11 friends, two pages
        assertEquals(10, rank.pageEntries.size());
        down(11);
        keys(FIRE);   // "下一页"
        assertEquals(1, rank.pageEntries.size());
        keys(DOWN, FIRE);   // "发起挑战" on Player 11
        shown(ChallengePlayerScreen.class);
        // Challenging from the row records that row's player as the opponent.
        assertEquals("u11", Router.opponentId);
        keys(BACK);
        shown(RankScreen.class);
        keys(BACK);
        shown(RankListScreen.class);
        keys(DOWN, FIRE, FIRE);   // "Skills", then its first board
        SinglePageRankScreen single = (SinglePageRankScreen) shown(SinglePageRankScreen.class);
        assertEquals("Shooting", single.title);
        assertEquals("1", SinglePageRankScreen.rankId);
        keys(BACK);
        shown(RankListScreen.class);
    }

    @Test
    public void challengeAPlayerFromARankRow() throws Exception {
        platform();
        // currentPage is static and may still hold another page from an earlier test, so the
        // second row would not be Player 2.
        RankScreen.currentPage = 1;
        open(1, RankListScreen.class);
        keys(FIRE);
        shown(RankScreen.class);
        keys(DOWN, DOWN, FIRE);   // the second row's "发起挑战"
        shown(ChallengePlayerScreen.class);
        keys(FIRE);   // "确定"
        shown(RankScreen.class);
        // Confirming sets challengeId; the new challenge comes first in the list, and its
        // description names Player 2 and its level.
        assertNotNull(App.challengeId);
        Vector open = App.loadChallenges(1, 10);
        Challenge made = (Challenge) open.elementAt(0);
        assertEquals(App.challengeId, made.id);
        assertTrue(made.description, made.description.endsWith("challenges Player 2, level " + made.levelId));
    }

    @Test
    public void achievementsUnlockedThenLocked() throws Exception {
        platform();
        open(2, AchievementsScreen.class);
        // A new player has 2 of 5 achievements; once the score unlocks a third, the cached lists
        // are cleared and the screen is reopened by way of the feed, so it fetches them again.
        assertEquals(2, AchievementsScreen.unlocked.size());
        assertEquals(3, AchievementsScreen.locked.size());
        App.submitScore(1200, "0");   // unlocks "Achievement 3" on the server
        AchievementsScreen.unlocked = AchievementsScreen.locked = null;
        open(0, FeedScreen.class);
        open(2, AchievementsScreen.class);
        assertEquals(3, AchievementsScreen.unlocked.size());
        assertEquals("Achievement 3", ((AchieveData) AchievementsScreen.unlocked.elementAt(2)).title);
    }

    @Test
    public void challengesRefuseAndDeleteRows() throws Exception {
        platform();
        ChallengeScreen screen = (ChallengeScreen) open(3, ChallengeScreen.class);
        // texts joins every component's text, so each contains() finds one whole label.
        assertTrue(texts(screen).contains("胜率:50%"));
        assertTrue(texts(screen).contains("荣誉点数:10"));
        // Three challenges: one received, one of the player's own, and one of type 5; refusing the
        // first and deleting the second leaves only the type 5 one.
        assertEquals(3, App.loadChallenges(1, 10).size());
        keys(DOWN, RIGHT, FIRE);   // "拒绝" on the challenge received
        assertEquals(2, App.loadChallenges(1, 10).size());
        keys(RIGHT, FIRE);   // "删除" on the user's own
        Vector left = App.loadChallenges(1, 10);
        assertEquals(1, left.size());
        assertEquals(5, ((Challenge) left.elementAt(0)).type);
    }

    @Test
    public void acceptingAChallengeReturnsToTheGameWithIt() throws Exception {
        platform();
        open(3, ChallengeScreen.class);
        Challenge received = (Challenge) App.loadChallenges(1, 10).elementAt(0);
        // Accepting returns straight to the game with the challenge and its level set in App,
        // ready for the game's score submission below.
        keys(DOWN, FIRE);   // "应战"
        assertSame(Game.screen, current());
        assertEquals(received.id, App.challengeId);
        assertEquals(received.levelId, App.levelId);
        assertEquals("0", App.submitScore(2000, "0")[0]);   // the match the game then plays
        assertEquals(3, App.loadChallengeHistory(1, 10).size());
        assertEquals("2", App.loadChallengeStats()[0]);
    }

    @Test
    public void arenaChallengeViewJoinAndHistory() throws Exception {
        platform();
        open(3, ChallengeScreen.class);
        // The arena row is the fourth one down; "查看" sits to the right of its first button.
        keys(DOWN, DOWN, DOWN, RIGHT, FIRE);   // "查看" on the arena row
        shown(ChallengeDetailScreen.class);
        assertEquals(5, ChallengeDetailScreen.challenge.type);
        keys(FIRE);   // "参加"
        assertSame(Game.screen, current());
        assertEquals(ChallengeDetailScreen.challenge.id, App.challengeId);
        App.submitScore(1000, "0");
        // The game screen is current after joining, so the platform is opened again to check the
        // history tab.
        platform();
        open(3, ChallengeScreen.class);
        keys(RIGHT);   // "查看战果"
        keys(DOWN, DOWN, DOWN, FIRE);   // the arena row, the third, has "查看"
        shown(ChallengeDetailScreen.class);
        assertTrue(ChallengeDetailScreen.challenge.description.indexOf("opens a challenge") > 0);
        keys(BACK);
        shown(ChallengeScreen.class);
    }

    @Test
    public void friendsPageViewAndDelete() throws Exception {
        platform();
        FriendsScreen screen = (FriendsScreen) open(5, FriendsScreen.class);
        // 11 friends: 10 on the first page, then Player 11 alone after the pager.
        assertEquals(10, screen.friends.size());
        down(11);   // the pager
        keys(FIRE);
        assertEquals(1, screen.friends.size());
        assertEquals("Player 11", ((UserProfile) screen.friends.elementAt(0)).userName);
        keys(RIGHT, FIRE);   // "查看": the friend's page
        shown(FriendPageScreen.class);
        // Viewing the friend's page fetched that friend's feed once.
        assertEquals(1, logged("feed/user"));
        keys(BACK);
        screen = (FriendsScreen) shown(FriendsScreen.class);
        keys(DOWN, RIGHT, RIGHT, FIRE);   // "删除" on Player 1
        assertTrue(App.screens[1] instanceof DeleteFriendConfirm);
        keys(FIRE);   // "确定"
        // After back the list shows page 1; deleting Player 1 leaves 10 friends, which fill the
        // page starting at Player 2.
        assertEquals(10, screen.friends.size());
        assertEquals("Player 2", ((UserProfile) screen.friends.elementAt(0)).userName);
    }

    @Test
    public void friendRequestsAcceptAndRefuse() throws Exception {
        platform();
        open(5, FriendsScreen.class);
        keys(RIGHT, DOWN);   // "好友请求"
        // Two pending requests; accepting one adds a twelfth friend, so friends' page 2 holds 2.
        assertEquals(2, App.loadRequests(1, 10).size());
        keys(FIRE);   // "添加"
        assertEquals(1, App.loadRequests(1, 10).size());
        assertEquals(2, App.loadFriends(2, 10).size());
        keys(DOWN, RIGHT, FIRE);   // "拒绝"
        assertTrue(App.screens[1] instanceof IgnoreDialog);
        keys(FIRE);
        // Refusing through the IgnoreDialog removes the last request without adding a friend.
        assertEquals(0, App.loadRequests(1, 10).size());
        assertEquals(2, App.loadFriends(2, 10).size());
    }

    @Test
    public void addAFriendByName() throws Exception {
        // The other account logs in first so its nickname exists and is known; the test then
        // returns to this test's player to send the request.
        String other = "other" + accounts;
        switchTo(other);
        String otherName = App.user.nickname;
        switchTo("player" + accounts);
        String me = App.user.nickname;
        platform();
        open(5, FriendsScreen.class);
        keys(UP, FIRE);   // "添加好友"
        shown(AddFriendScreen.class);
        keys(FIRE);
        type(otherName);
        keys(DOWN, FIRE);   // "添加"
        shown(FriendsScreen.class);
        switchTo(other);
        Vector requests = App.loadRequests(1, 10);
        // The request arrives last in the other account's list, under this player's nickname.
        assertEquals(me, ((UserProfile) requests.elementAt(requests.size() - 1)).userName);
    }

    @Test
    public void sendAMessageToAFriendRefusedWhenEmptyOrSpecial() throws Exception {
        platform();
        open(6, MessageScreen.class);
        keys(UP, FIRE);   // "发消息" picks a friend
        shown(FriendsScreen.class);
        keys(DOWN, DOWN, FIRE);   // "发信息" on Player 1
        shown(ChatSendScreen.class);
        // Both refusals are checked on the device: the message text is set and no msg/send request
        // reaches the server until plain text is sent.
        keys(DOWN, FIRE);   // "发送" with nothing written
        assertEquals("不能为空!", message());
        keys(UP, FIRE);
        type("a\tb");
        keys(DOWN, FIRE);
        assertEquals("含有特殊字符", message());
        assertEquals(0, logged("msg/send"));
        keys(UP, FIRE);
        type("hello there");
        keys(DOWN, FIRE);
        shown(FriendsScreen.class);
        assertEquals(1, logged("msg/send"));
    }

    @Test
    public void messagesUnreadMarkDetailReplyAndDelete() throws Exception {
        platform();
        open(6, MessageScreen.class);
        // The newest user message starts unread; opening a system message must not change that.
        MessageInfo newest = (MessageInfo) MessageScreen.userMsgs.elementAt(0);
        assertEquals(1, newest.unread);
        keys(RIGHT, DOWN, FIRE);   // a system message first
        shown(MessageDetailScreen.class);
        assertEquals(1, MessageDetailScreen.mode);
        keys(BACK);
        shown(MessageScreen.class);
        assertEquals(1, ((MessageInfo) MessageScreen.userMsgs.elementAt(0)).unread);   // still unread
        keys(DOWN, FIRE);   // "查看" on the unread message
        shown(MessageDetailScreen.class);
        // Mode 0 is the user message, mode 1 the system message seen earlier; reading it here also
        // clears its unread mark.
        assertEquals(0, MessageDetailScreen.mode);
        keys(FIRE);   // "回复"
        shown(ChatSendScreen.class);
        keys(FIRE);
        type("thanks");
        keys(DOWN, FIRE);
        shown(MessageDetailScreen.class);
        // The reply is sent once and returns to the detail screen.
        assertEquals(1, logged("msg/send"));
        keys(RIGHT, FIRE);   // "删除"
        assertTrue(App.screens[1] instanceof DeleteReplyConfirm);
        keys(FIRE);
        shown(MessageScreen.class);
        // Deleting the opened message leaves 2, and the new first one is already read.
        assertEquals(2, MessageScreen.userMsgs.size());
        assertEquals(0, ((MessageInfo) MessageScreen.userMsgs.elementAt(0)).unread);
    }

    @Test
    public void systemMessagesSeeMore() throws Exception {
        platform();
        open(6, MessageScreen.class);
        keys(RIGHT);
        // Two system messages, then "查看更多" fills a second list of 2.
        assertEquals(2, MessageScreen.sysMsgs.size());
        keys(DOWN, DOWN, DOWN, FIRE);   // "查看更多"
        assertEquals(2, MessageScreen.moreSysMsgs.size());
    }

    @Test
    public void recommendedGamesPageAndDownload() throws Exception {
        final Vector urls = new Vector();
        // The emulator reports the download through its message listener; the URL is caught from
        // the text it shows.
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                urls.addElement(text);
            }
        });
        javax.microedition.lcdui.Display.getDisplay(Game.midlet).setCurrent(Game.screen);
        while (current() != Game.screen) Thread.sleep(40);
        // startDefault opens the recommended list directly, without the feed; with no tabs above
        // it, 10 DOWNs reach the pager.
        App.startDefault(Game.midlet);
        OnlineListScreen list = (OnlineListScreen) shown(OnlineListScreen.class);
        assertEquals("精品推荐", list.title);
        assertEquals(10, list.items.size());
        down(10);
        keys(FIRE);   // "下一页"
        // Page 2 holds the remaining 2 of 12 games.
        assertEquals(2, list.items.size());
        keys(FIRE);   // "下载" on "Game 11"
        Thread.sleep(300);
        assertTrue(urls.toString(), urls.toString().indexOf("dl/game11") > 0);
        keys(BACK);
        assertSame(Game.screen, current());
    }

    @Test
    public void backGoesWhereEachScreenSendsIt() throws Exception {
        platform();
        // Each id opens its screen from the feed, and back from each returns to the feed.
        int[] ids = {1, 2, 3, 5, 6, 7};
        Class[] types = {RankListScreen.class, AchievementsScreen.class, ChallengeScreen.class, FriendsScreen.class,
                MessageScreen.class, OnlineListScreen.class};
        for (int i = 0; i < ids.length; i++) {
            open(ids[i], types[i]);
            keys(BACK);
            shown(FeedScreen.class);
        }
        RankScreen.currentPage = 1;
        open(1, RankListScreen.class);
        keys(FIRE);
        shown(RankScreen.class);
        keys(DOWN, DOWN, FIRE);
        shown(ChallengePlayerScreen.class);
        // Leaving the confirmation with back makes no challenge, so challengeId stays null.
        keys(BACK);   // no challenge made
        shown(RankScreen.class);
        assertNull(App.challengeId);
        open(5, FriendsScreen.class);
        keys(UP, FIRE);
        shown(AddFriendScreen.class);
        keys(BACK);
        shown(FriendsScreen.class);
        keys(DOWN, FIRE);
        shown(ChatSendScreen.class);
        keys(BACK);
        shown(FriendsScreen.class);
        // None of the screens left with back sent anything to the server.
        assertEquals(0, logged("msg/send") + logged("friend/add") + logged("challenge/create"));
    }

    @Test
    public void deletingAnUnreadMessageDropsItsMark() throws Exception {
        platform();
        open(6, MessageScreen.class);
        String id = ((MessageInfo) MessageScreen.userMsgs.elementAt(0)).id;
        // The unread message's id is kept in the cached ids until the message is deleted.
        assertTrue(UiUtil.loadCachedIds().containsKey(id));
        keys(DOWN, RIGHT, FIRE);   // "删除" on the unread message
        assertTrue(App.screens[1] instanceof DeleteMsgConfirm);
        keys(RIGHT, FIRE);   // "取消" keeps it
        assertEquals(3, MessageScreen.userMsgs.size());
        keys(FIRE);
        keys(FIRE);   // again, "确定"
        // Confirming deletes the message on the server too, and drops its id from the cached ids.
        assertEquals(2, MessageScreen.userMsgs.size());
        assertFalse(UiUtil.loadCachedIds().containsKey(id));
        assertEquals(2, App.loadInbox(1, 10).size());
    }

    private static String links(MenuList list) {
        // The pager is the list's last child, and its panel holds one component per link.
        ListItem pager = (ListItem) list.children.lastElement();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < pager.panel.items.size(); i++) b.append(((Component) pager.panel.items.elementAt(i)).text).append('|');
        return b.toString();
    }

    private static String texts(BaseScreen s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.components.size(); i++) b.append(((Component) s.components.elementAt(i)).text).append('|');
        return b.toString();
    }
}
