package app.feed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import online.api.listener.Callback;

/**
 * The platform's entry and session: the calls the game makes, the host of the platform screens
 * and the data calls of those screens. Every data call blocks on HTTP (see Server); a list is
 * never null, an error gives an empty one.
 */
public final class App {

    /** Session id of the last login; null while not connected. */
    public static String sessionId;
    /**
     * Both are set only by a successful login.
     */
    public static boolean ready;
    public static boolean loggedIn;
    /** The logged-in user. */
    public static UserProfile user;
    public static Image avatar;
    /** Device account, kept in the record store "feedacct". */
    public static String account;
    /** The challenge picked in ChallengeScreen; the next score submission carries it. */
    public static String challengeId;
    public static int levelId;

    /** The host canvas. */
    public static Display display;
    /** [0] the full screen, [1] the overlay (menu or dialog) or null. */
    public static BaseScreen[] screens = new BaseScreen[2];
    /** Settings (8) and share (10) have no screen. */
    public static boolean[] menuEnabled = {true, true, true, true, true, true, true, false, false};
    public static boolean platformMode;
    public static MIDlet midlet;
    public static int leftSoftKey;
    public static int rightSoftKey;
    static Callback listener;
    private static Displayable gameScreen;

    /** Paging of the last list call: the total number of pages and the page served. */
    public static int totalPages, pageServed;

    public static Image defaultIcon, unlockedIcon, lockedIcon, starIcon, checkIcon, messageIcon;

    public static void init(int gameId, String appId, String appKey) {
        Config.gameId = gameId;
        Config.appId = appId;
        Config.appKey = appKey;
        // A system property feed.server overrides the configured server address.
        String url = System.getProperty("feed.server");
        if (url != null) Config.serverUrl = url;
        defaultIcon = icon(40, 0x808080);
        unlockedIcon = icon(16, 0xe0a000);
        lockedIcon = icon(16, 0x606060);
        starIcon = icon(12, 0xffd000);
        checkIcon = icon(12, 0x00a000);
        messageIcon = icon(12, 0x2060e0);
        avatar = defaultIcon;
    }

    /**
     * A size by size square filled in color, leaving the 1-pixel edge of the new image unpainted.
     */
    private static Image icon(int size, int color) {
        Image img = Image.createImage(size, size);
        Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(1, 1, size - 2, size - 2);
        return img;
    }

    public static void setSoftKeys(int leftSoft, int rightSoft) {
        leftSoftKey = leftSoft;
        rightSoftKey = rightSoft;
    }

    /**
     * Connects and logs in with the device account. On failure sessionId stays null.
     */
    public static synchronized void login() {
        // The account is read or made once per run, before the first login.
        if (account == null) initAccount();
        String[] r = Server.call("login", "acct=" + Server.encode(account));
        if (!ok(r) || r.length < 2) return;
        String[] f = Server.split(r[1], '\t');
        UserProfile u = toUser(f, 1);
        user = u;
        // Reset first, so a failed picture download leaves no earlier user's avatar.
        avatar = defaultIcon;
        try {
            Image img = loadImage(u.pictureUrl);
            if (img != null) avatar = img;
        } catch (Exception e) {
        }
        // Set last, so sessionId is non-null only once user and avatar are in place.
        sessionId = field(f, 0);
        loggedIn = ready = true;
    }

    /**
     * Submits a score to board boardId. Element 0 is "0" on success (element 1 the rank), "-1"
     * when there is no session or no answer, or the server's error code.
     */
    public static String[] submitScore(int score, String boardId) {
        // Logs in when there is no session; the second check covers a failed login.
        if (sessionId == null) login();
        if (sessionId == null) return new String[] {"-1"};
        String q = "rid=" + Server.encode(boardId) + "&score=" + score;
        if (challengeId != null) q += "&cid=" + Server.encode(challengeId);
        String[] r = Server.call("score/submit", q);
        // No reply at all maps to "-1", like a missing session.
        if (r == null) return new String[] {"-1"};
        String code = Server.code(r);
        if (!"0".equals(code)) return new String[] {code};
        // The challenge is used up only by a successful submission; on an error code it is kept.
        challengeId = null;
        return r.length > 1 ? new String[] {code, r[1]} : new String[] {code};
    }

    public static void start(MIDlet m, Callback cb) {
        listener = cb;
        open(m, true, 0);
    }

    public static void startDefault(MIDlet m) {
        // Without a callback the platform mode is off and the first screen is 7.
        open(m, false, 7);
    }

    private static void open(MIDlet m, boolean platform, int first) {
        midlet = m;
        platformMode = platform;
        javax.microedition.lcdui.Display d = javax.microedition.lcdui.Display.getDisplay(m);
        // Remembers the game's screen so returnToGame can put it back.
        gameScreen = d.getCurrent();
        // One canvas per run, reused by later opens.
        if (display == null) display = new Display();
        // Drops any screen and overlay left from an earlier visit.
        screens[0] = screens[1] = null;
        display.nextScreen = first;
        d.setCurrent(display);
        display.start();
    }

    /**
     * Leaves the platform and puts the game's screen back. challengeId and levelId stay.
     */
    public static void returnToGame() {
        screens[0] = screens[1] = null;
        display.stop();
        javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(gameScreen);
    }

    public static void showLoading() {
        display.showLoading();
    }

    public static void hideLoading() {
        display.hideLoading();
    }

    public static void showMessage(String text) {
        display.showMessage(text);
    }

    /**
     * Reads the device account from the record store, or makes and stores a new one.
     */
    public static void initAccount() {
        try {
            // true creates the store when it does not exist.
            RecordStore rs = RecordStore.openRecordStore("feedacct", true);
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            // Only the first record is read; a new account is stored only when the store is empty.
            if (e.hasNextElement()) {
                account = new DataInputStream(new ByteArrayInputStream(e.nextRecord())).readUTF();
            } else {
                account = newAccount();
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                new DataOutputStream(b).writeUTF(account);
                rs.addRecord(b.toByteArray(), 0, b.size());
            }
            e.destroy();
            rs.closeRecordStore();
        } catch (Exception e) {
            // Without a record store the account lasts for this run only.
        }
        // Whatever fails above, account is never null after this.
        if (account == null) account = newAccount();
    }

    private static String newAccount() {
        // "d", the milliseconds and a value 0..65535 with no separator: time 123456 and 4660 give
        // "d1234564660".
        return "d" + System.currentTimeMillis() + (new Random().nextInt() & 0xffff);
    }

    // ---- feeds ----------------------------------------------------------------------------

    public static Vector loadPlayerFeeds(int page, int size) {
        return feeds("feed/mine", paging(page, size));
    }

    public static Vector loadFriendFeeds(int page, int size) {
        return feeds("feed/friends", paging(page, size));
    }

    /** Feeds of one user (the friend home page). */
    public static Vector loadUserFeeds(String userKey, int page, int size) {
        // userKey is encoded; the paging parameters follow after "&".
        return feeds("feed/user", "uk=" + Server.encode(userKey) + "&" + paging(page, size));
    }

    private static Vector feeds(String action, String params) {
        Vector rows = rows(action, params, true);
        Vector v = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            FeedEntry t = new FeedEntry();
            // Only the first field of each row is used, as the feed text.
            t.text = field((String[]) rows.elementAt(i), 0);
            v.addElement(t);
        }
        return v;
    }

    // ---- friends --------------------------------------------------------------------------

    public static Vector loadFriends(int page, int size) {
        return users("friend/list", paging(page, size));
    }

    public static Vector loadRequests(int page, int size) {
        return users("friend/requests", paging(page, size));
    }

    /** Accepts the friend request of userKey. */
    public static void acceptFriend(String userKey) {
        Server.call("friend/accept", "uk=" + Server.encode(userKey));
    }

    /** Deletes a friend or refuses a request. */
    public static void removeFriend(String userKey) {
        Server.call("friend/remove", "uk=" + Server.encode(userKey));
    }

    /** Sends a friend request to the user of that name. */
    public static boolean addFriend(String userName) {
        return ok(Server.call("friend/add", "name=" + Server.encode(userName)));
    }

    private static Vector users(String action, String params) {
        Vector rows = rows(action, params, true);
        Vector v = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            v.addElement(toUser((String[]) rows.elementAt(i), 0));
        }
        return v;
    }

    /**
     * A user record from f[at]: userKey, nickname, province, city, avatarUrl, score, rank.
     */
    private static UserProfile toUser(String[] f, int at) {
        UserProfile u = new UserProfile();
        u.userKey = field(f, at);
        // The one name field fills both userName and nickname.
        u.userName = u.nickname = field(f, at + 1);
        u.province = field(f, at + 2);
        u.city = field(f, at + 3);
        u.pictureUrl = field(f, at + 4);
        // Missing or non-numeric score and rank become 0.
        u.score = number(field(f, at + 5));
        u.rank = number(field(f, at + 6));
        return u;
    }

    // ---- rankings -------------------------------------------------------------------------

    /** Fills RankListScreen.allEntries with the rank categories; throws when that fails. */
    public static void fetchRankCategories() throws Exception {
        String[] r = Server.call("rank/categories", null);
        if (!ok(r)) throw new IOException("rank/categories");
        Vector v = new Vector();
        for (int i = 1; i < r.length; i++) {
            String[] f = Server.split(r[i], '\t');
            RankCategory s = new RankCategory();
            s.id = field(f, 0);
            s.parentId = field(f, 1);
            s.title = field(f, 2);
            s.name = field(f, 3);
            v.addElement(s);
        }
        // Replaced only after the whole reply is parsed; on error the exception leaves the
        // previous list.
        RankListScreen.allEntries = v;
    }

    public static Vector fetchTopRanks(int page, int size) {
        return ranks("rank/top", paging(page, size));
    }

    public static Vector fetchFriendRanks(int page, int size) {
        return ranks("rank/friends", paging(page, size));
    }

    public static Vector fetchRankPage(String rankId, String rankName, int page, int size) {
        return ranks("rank/page", "rid=" + Server.encode(rankId) + "&rname=" + Server.encode(rankName) + "&"
                + paging(page, size));
    }

    private static Vector ranks(String action, String params) {
        // Ranking rows use the same record layout as users.
        return users(action, params);
    }

    // ---- challenges -----------------------------------------------------------------------

    /** Wins, losses, win rate, honour points. */
    public static String[] loadChallengeStats() {
        String[] r = Server.call("challenge/stats", null);
        if (ok(r) && r.length > 1) {
            String[] f = Server.split(r[1], '\t');
            // Fewer than four fields count as no answer and give the zero defaults.
            if (f.length >= 4) return f;
        }
        return new String[] {"0", "0", "0%", "0"};
    }

    public static Vector loadChallenges(int page, int size) {
        return challenges("challenge/list", paging(page, size));
    }

    public static Vector loadChallengeHistory(int page, int size) {
        return challenges("challenge/history", paging(page, size));
    }

    public static void deleteChallenge(String id) {
        Server.call("challenge/delete", "id=" + Server.encode(id));
    }

    /**
     * Challenges opponentId on board rankId. On success challengeId and levelId hold the new
     * challenge, for the game to play.
     */
    public static boolean createChallenge(String opponentId, String rankId) {
        String[] r = Server.call("challenge/create", "opp=" + Server.encode(opponentId) + "&rid=" + Server.encode(rankId));
        if (!ok(r) || r.length < 2) return false;
        String[] f = Server.split(r[1], '\t');
        challengeId = field(f, 0);
        // A missing or non-numeric level gives 0.
        levelId = number(field(f, 1));
        return true;
    }

    private static Vector challenges(String action, String params) {
        Vector rows = rows(action, params, true);
        Vector v = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            String[] f = (String[]) rows.elementAt(i);
            Challenge s = new Challenge();
            s.id = field(f, 0);
            s.type = number(field(f, 1));
            s.levelId = number(field(f, 2));
            s.challengerUid = field(f, 3);
            s.description = field(f, 4);
            v.addElement(s);
        }
        return v;
    }

    // ---- achievements ---------------------------------------------------------------------

    public static Vector loadAchieves() {
        Vector rows = rows("achieve/list", null, false);
        Vector v = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            String[] f = (String[]) rows.elementAt(i);
            AchieveData a = new AchieveData();
            a.achieved = "1".equals(field(f, 0));
            a.title = field(f, 1);
            a.description = field(f, 2);
            a.progressText = field(f, 3);
            a.timeText = field(f, 4);
            v.addElement(a);
        }
        return v;
    }

    // ---- messages -------------------------------------------------------------------------

    /** Sends text, already %-encoded by UiUtil.encode, to the user toUserKey. */
    public static boolean sendMessage(String toUserKey, String encodedText) {
        // Not passed through Server.encode, because the caller has already encoded the text.
        return ok(Server.call("msg/send", "to=" + Server.encode(toUserKey) + "&text=" + encodedText));
    }

    public static boolean deleteMessage(String msgId) {
        return ok(Server.call("msg/delete", "id=" + Server.encode(msgId)));
    }

    /**
     * A page of the user's inbox; unread is 1 for a new message.
     */
    public static Vector loadInbox(int page, int size) {
        Vector rows = rows("msg/inbox", paging(page, size), true);
        Vector v = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            String[] f = (String[]) rows.elementAt(i);
            MessageInfo m = new MessageInfo();
            m.id = field(f, 0);
            m.senderKey = field(f, 1);
            m.sender = field(f, 2);
            m.time = field(f, 3);
            m.unread = number(field(f, 4));
            m.text = field(f, 5);
            v.addElement(m);
        }
        return v;
    }

    /** System messages: all=false gives the ones not shown yet, all=true every one, paged. */
    public static Vector loadSystemMessages(int page, int size, boolean all) {
        Vector rows = rows("msg/system", paging(page, size) + "&all=" + (all ? 1 : 0), true);
        Vector v = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            String[] f = (String[]) rows.elementAt(i);
            MessageInfo m = new MessageInfo();
            m.id = field(f, 0);
            // System rows have no sender field; the label is fixed.
            m.sender = "系统";
            m.time = field(f, 1);
            m.text = field(f, 2);
            v.addElement(m);
        }
        return v;
    }

    // ---- recommended games ----------------------------------------------------------------

    public static Vector fetchGames(int page, int size) {
        // Keyed by the device account rather than the session.
        Vector rows = rows("games/list", "acct=" + Server.encode(account) + "&" + paging(page, size), true);
        Vector v = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            String[] f = (String[]) rows.elementAt(i);
            GameInfo s = new GameInfo();
            s.name = field(f, 0);
            s.players = field(f, 1);
            s.iconUrl = field(f, 2);
            s.downloadUrl = field(f, 3);
            v.addElement(s);
        }
        return v;
    }

    /**
     * A PNG from url, absolute or relative to the server address; null when it cannot be had.
     */
    public static Image loadImage(String url) {
        if (url == null || url.length() == 0) return null;
        // A relative url is appended to Config.serverUrl as is, so any separating slash must be in
        // one of them.
        if (!url.startsWith("http")) url = Config.serverUrl + url;
        byte[] b = Server.fetch(url);
        if (b == null) return null;
        // createImage throws on bytes it cannot decode; login catches that.
        return Image.createImage(b, 0, b.length);
    }

    // ---- helpers --------------------------------------------------------------------------

    private static String paging(int page, int size) {
        // Page 2, size 10 gives "p=2&n=10".
        return "p=" + page + "&n=" + size;
    }

    private static void setPaging(int total, int cur) {
        totalPages = total;
        pageServed = cur;
    }

    /**
     * The records of a list reply, each split into fields. A paged reply's line 2 is
     * "totalPages TAB page", which sets the paging fields; on any error they are (1, 1).
     */
    private static Vector rows(String action, String params, boolean paged) {
        Vector v = new Vector();
        // Reset before the call, so any failure leaves the paging at (1, 1).
        setPaging(1, 1);
        String[] r = Server.call(action, params);
        if (!ok(r)) return v;
        int i = 1;
        // A paged reply with only its status line has no paging line, and the fields stay (1, 1).
        if (paged && r.length > 1) {
            String[] p = Server.split(r[1], '\t');
            // Non-numeric paging values set 0.
            setPaging(number(field(p, 0)), number(field(p, 1)));
            i = 2;
        }
        for (; i < r.length; i++) {
            v.addElement(Server.split(r[i], '\t'));
        }
        return v;
    }

    private static boolean ok(String[] r) {
        // Success means a reply whose code is exactly "0".
        return r != null && "0".equals(Server.code(r));
    }

    private static String field(String[] f, int i) {
        // A missing field reads as "", so short rows never index out of range.
        return i < f.length ? f[i] : "";
    }

    private static int number(String s) {
        try {
            // Whitespace is trimmed; null, non-numeric or overflowing text yields 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
