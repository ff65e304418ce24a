/*
 * Runs the platform UI on its own thread at about twenty frames a second. Key and pointer
 * callbacks only store one pending key and a touch flag. Each tick builds the screen asked for
 * through nextScreen or currentScreen, copies the input into InputState, updates the overlay in
 * App.screens[1] (or else the base screen), paints synchronously and then clears the input.
 * Painting stacks the base screen, the overlay, the soft-key bar and a loading or notice box. It
 * also swaps the canvas for a system TextBox while a text is edited and returns to the canvas when
 * a command comes back.
 */
package app.feed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Host canvas of the platform screens (App.display). Its thread builds
 * the screen for each requested id (nextScreen or currentScreen), updates the current screen or the
 * overlay in App.screens[1], and paints them with the soft-key bar, the loading box and notices.
 */
public final class Display extends Canvas implements Runnable, CommandListener {
    /** Screen requests; both names ask for a switch to that id. */
    public int nextScreen;
    public int currentScreen;

    /**
     * Id of the built screen, where -1 means none. The first tick, and the first after stop,
     * therefore builds the requested id.
     */
    private int shown = -1;
    private volatile boolean running;
    private Thread thread;
    private volatile boolean loading;
    private volatile boolean building;
    private String message;
    private long messageUntil;

    /**
     * Written by the event callbacks and read once per tick. Only the latest key of a frame
     * survives, because each new key overwrites the last.
     */
    private static volatile int pendingKey;
    private static volatile boolean pendingTouch;

    /** Editor screen (TextBox) state. */
    private TextBox editor;
    private int editKind;
    private InputField editing;
    private Command okCommand = new Command("确定", Command.OK, 1);
    private Command backCommand = new Command("返回", Command.BACK, 1);

    public Display() {
        setFullScreenMode(true);
        InputState.screenWidth = getWidth();
        InputState.screenHeight = getHeight();
    }

    public void start() {
        if (running) return;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        running = false;
        shown = -1;
    }

    /** Key (game action) for the next frame; used for taps that act like a key. */
    static void queueKey(int action) {
        if (action != 0) pendingKey = action;
    }

    public void showLoading() {
        loading = true;
        repaint();
    }

    public void hideLoading() {
        loading = false;
        repaint();
    }

    public void showMessage(String text) {
        message = text;
        messageUntil = System.currentTimeMillis() + 1500;
        repaint();
    }

    // ---------------------------------------------------------------- frame loop

    public void run() {
        // The loop also ends once start has made a newer thread, so after stop and start only one
        // loop keeps running.
        while (running && thread == Thread.currentThread()) {
            long t0 = System.currentTimeMillis();
            try {
                tick();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Aims at 50 ms per frame but always sleeps at least 10 ms. A 45 ms tick sleeps 10,
            // and a 20 ms tick sleeps 30.
            long wait = 50 - (System.currentTimeMillis() - t0);
            try {
                Thread.sleep(wait < 10 ? 10 : wait);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void tick() {
        int want = shown;
        // nextScreen wins when both fields ask for a switch.
        if (nextScreen != shown) {
            want = nextScreen;
        } else if (currentScreen != shown) {
            want = currentScreen;
        }
        if (want != shown || App.screens[0] == null) {
            build(want);
        }
        int key = pendingKey;
        pendingKey = 0;
        boolean touch = pendingTouch;
        pendingTouch = false;
        // Input that arrives while a screen is being built or the loading box is up is dropped,
        // not delivered later.
        if (loading || building || !running) {
            key = 0;
            touch = false;
        }
        InputState.setKey(key);
        InputState.touched = touch;
        BaseScreen s = App.screens[1] != null ? App.screens[1] : App.screens[0];
        if (s != null && running) {
            s.update();
        }
        repaint();
        serviceRepaints();
        // Cleared only after serviceRepaints, because the paint pass may still read this frame's
        // key and touch state.
        InputState.clear();
    }

    /** Builds the screen for the id; an id without a screen keeps the current one. */
    private void build(int id) {
        building = true;
        // Painting first shows the loading box while the constructor runs, since screens such as
        // FriendPageScreen load their data there.
        repaint();
        serviceRepaints();
        int previous = shown;
        BaseScreen screen = null;
        try {
            screen = create(id, previous);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (screen != null) {
            BaseScreen old = App.screens[0];
            if (old != null) old.onHide();
            App.screens[0] = screen;
            screen.onShow();
            shown = id;
        }
        // Requests are reset to the shown id even when creation failed, so an id that yields no
        // screen is not retried every frame.
        nextScreen = currentScreen = shown;
        building = false;
    }

    private BaseScreen create(int id, int previous) {
        switch (id) {
            case 0:
                return new FeedScreen();
            case 1:
                return new RankListScreen();
            case 2:
                return new AchievementsScreen();
            case 3:
                return new ChallengeScreen();
            case 5:
                return new FriendsScreen();
            case 6:
                return new MessageScreen();
            case 7:
                return new OnlineListScreen();
            case 9:
                // The chat screen takes its mode and the screen to return to from static fields.
                // Id 9 returns to the screen shown before it, and id 17 returns to
                // Router.returnScreen with the open message.
                ChatSendScreen.mode = 9;
                ChatSendScreen.returnScreen = previous;
                return new ChatSendScreen();
            case 11:
                return new SinglePageRankScreen();
            case 12:
                return new RankScreen();
            case 16:
                return new MessageDetailScreen();
            case 17:
                ChatSendScreen.mode = 17;
                ChatSendScreen.returnScreen = Router.returnScreen;
                Server.currentMessage = MessageDetailScreen.currentMsg;
                return new ChatSendScreen();
            case 32:
                return new ChallengePlayerScreen();
            case 52:
                return new AddFriendScreen();
            case 111:
                return new FriendPageScreen();
            case 112:
                return new ChallengeDetailScreen();
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- editor screens

    /** Opens the text editor for the current screen's input field (11 message, 13 reply). */
    public void openInputEditor(byte kind) {
        BaseScreen s = App.screens[0];
        editing = null;
        if (s instanceof ChatSendScreen) editing = ((ChatSendScreen) s).input;
        if (s instanceof AddFriendScreen) editing = ((AddFriendScreen) s).input;
        String text = Config.savedText == null ? "" : Config.savedText;
        // The title is "回复" for kind 13, "发消息" for kind 11, and otherwise the screen's title. The
        // editor starts from Config.savedText.
        openEditor(kind, kind == 13 ? "回复" : kind == 11 ? "发消息" : s.title, text);
    }

    /** Kind 1: edit the nickname of the user. */
    public void openNicknameEditor(byte kind) {
        if (kind == 1 && App.user != null) {
            openEditor(kind, "修改", App.user.nickname == null ? "" : App.user.nickname);
        }
    }

    private void openEditor(int kind, String title, String text) {
        editKind = kind;
        // Capacity is at least 200 characters and never below the starting text's length, so
        // TextBox, which rejects a text longer than its capacity, accepts the initial string.
        editor = new TextBox(title, text, Math.max(200, text.length()), TextField.ANY);
        editor.addCommand(okCommand);
        editor.addCommand(backCommand);
        editor.setCommandListener(this);
        javax.microedition.lcdui.Display.getDisplay(App.midlet).setCurrent(editor);
    }

    public void commandAction(Command c, Displayable d) {
        // Both commands return to the canvas, but only OK keeps the text.
        if (c == okCommand && d == editor) {
            String text = editor.getString();
            if (editKind == 1) {
                // Kind 1 sends the nickname to the server and updates the local names only when
                // the reply code is "0". Other kinds store the text as the draft and in the field
                // being edited, if any.
                String[] reply = Server.call("profile/set", "nick=" + Server.encode(text));
                if (reply != null && "0".equals(Server.code(reply))) {
                    App.user.nickname = App.user.userName = text;
                }
            } else {
                Config.savedText = text;
                if (editing != null) editing.text = text;
            }
        }
        editor = null;
        javax.microedition.lcdui.Display.getDisplay(App.midlet).setCurrent(this);
    }

    // ---------------------------------------------------------------- input

    protected void keyPressed(int code) {
        // Soft keys are matched against App's key codes first. Other codes map to game actions,
        // and a code with no action, or one that getGameAction rejects, queues nothing because
        // queueKey ignores 0.
        if (code == App.leftSoftKey) {
            queueKey(InputState.LEFT_SOFT);
        } else if (code == App.rightSoftKey) {
            queueKey(InputState.RIGHT_SOFT);
        } else {
            int action = 0;
            try {
                action = getGameAction(code);
            } catch (Exception e) {
                action = 0;
            }
            queueKey(action);
        }
    }

    protected void keyRepeated(int code) {
        keyPressed(code);
    }

    protected void pointerPressed(int px, int py) {
        InputState.touchX = px;
        InputState.touchY = py;
        pendingTouch = true;
        int w = getWidth();
        // A tap on the left third of the bottom bar acts as the left soft key, and on the right
        // third as the right one. On a 240 px wide canvas that means x < 80 and x > 160. The touch
        // flag is set either way.
        if (py >= getHeight() - BaseScreen.BAR) {
            if (px < w / 3) queueKey(InputState.LEFT_SOFT);
            else if (px > w * 2 / 3) queueKey(InputState.RIGHT_SOFT);
        }
    }

    protected void sizeChanged(int w, int h) {
        InputState.screenWidth = w;
        InputState.screenHeight = h;
    }

    // ---------------------------------------------------------------- painting

    protected void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        InputState.layer = g;
        g.setClip(0, 0, w, h);
        BaseScreen s0 = App.screens[0];
        BaseScreen s1 = App.screens[1];
        try {
            if (s0 != null) {
                s0.drawScreen(g);
            } else {
                g.setColor(0xffffff);
                g.fillRect(0, 0, w, h);
            }
            // The clip is restored after each screen, since a screen may narrow it while drawing.
            g.setClip(0, 0, w, h);
            if (s1 != null) {
                s1.drawScreen(g);
            }
        } catch (RuntimeException e) {
            // a list swapped by a loading thread while it was drawn; the next frame redraws it
            e.printStackTrace();
        }
        g.setClip(0, 0, w, h);
        // Undoes any translation a screen left, so the bar is drawn in canvas coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // Soft-key captions come from the overlay only when it is a Dialog. Any other overlay
        // shows the base screen's keys.
        String[] keys = s1 instanceof Dialog ? s1.softKeys : s0 != null ? s0.softKeys : null;
        int bar = BaseScreen.BAR;
        g.setColor(0x3d7eb0);
        g.fillRect(0, h - bar, w, bar);
        g.setFont(UiUtil.defaultFont);
        g.setColor(0xffffff);
        int ty = h - bar + (bar - UiUtil.defaultFont.getHeight()) / 2;
        if (keys != null && keys.length > 0 && keys[0] != null) {
            g.drawString(keys[0], 10, ty, Graphics.LEFT | Graphics.TOP);
        }
        if (keys != null && keys.length > 1 && keys[1] != null) {
            g.drawString(keys[1], w - 10, ty, Graphics.RIGHT | Graphics.TOP);
        }
        // The loading box hides any notice. A notice shows until 1.5 s after showMessage.
        if (loading || building) {
            box(g, "加载中...", w, h);
        } else if (message != null && System.currentTimeMillis() < messageUntil) {
            box(g, message, w, h);
        }
    }

    private void box(Graphics g, String text, int w, int h) {
        // The box is 30 px wider than the text and 20 px taller than one line, and it is centred
        // on the whole canvas, bar included.
        int bw = UiUtil.defaultFont.stringWidth(text) + 30;
        int bh = UiUtil.defaultFont.getHeight() + 20;
        int bx = (w - bw) / 2, by = (h - bh) / 2;
        g.setColor(0xc1d5e0);
        g.fillRect(bx, by, bw, bh);
        UiUtil.drawFrame(g, bx, by, bw, bh);
        g.setColor(0);
        g.drawString(text, w / 2, by + 10, Graphics.HCENTER | Graphics.TOP);
    }
}
