package app.feed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the platform screens: a 25-pixel title bar, the content area, and the 25-pixel soft-key
 * bar (painted by the host). The geometry fields are set once by the constructor under every name
 * the screens read.
 */
public class BaseScreen implements ActionListener {
    public static final int BAR = 25;

    public String title;
    /** Labels [left, right] of the soft-key bar. */
    public String[] softKeys = new String[] { "菜单", "上一级" };
    /** Font of the tab bar built by createTabs. */
    public Font font = UiUtil.defaultFont;
    public Font titleFont;
    /** Chrome style (set under one of these names by each screen). */
    public int screenId, screenType, screenKind, mode;

    /** The components, drawn in order. */
    public Vector components = new Vector();

    /** Content area: between the title bar and the soft-key bar. */
    public int contentX, contentY, contentWidth, contentHeight;
    public int x, left, top, y, startY, width, bottom, height;
    /** Canvas area. */
    public int viewX, viewY, viewWidth, viewHeight;
    public int screenWidth, screenHeight, contentSize;

    public BaseScreen() {
        viewX = 0;
        viewY = 0;
        // contentSize mirrors the canvas width.
        viewWidth = screenWidth = contentSize = InputState.screenWidth;
        viewHeight = InputState.screenHeight;
        screenHeight = viewHeight - BAR; // above the soft-key bar: RankScreen sizes its lists from it
        contentX = x = left = 0;
        contentY = top = y = startY = BAR;
        contentWidth = width = viewWidth;
        // Both bars are taken off: a 320-pixel canvas leaves 320 - 25 - 25 = 270.
        contentHeight = height = bottom = viewHeight - BAR - BAR;
    }

    /** Mode 5 = overlay: the view covers the whole canvas except the soft-key bar. */
    public void setLayout(byte layoutMode) {
        // Other modes keep the geometry set by the constructor.
        if (layoutMode == 5) {
            viewX = 0;
            viewY = 0;
            viewWidth = InputState.screenWidth;
            viewHeight = InputState.screenHeight - BAR;
        }
    }

    public void add(Component c) {
        components.addElement(c);
        // The screen becomes the listener, so component actions reach onAction.
        c.listener = this;
    }

    public final void addComponent(Component c) {
        add(c);
    }

    /** Builds a two-tab bar in the screen font, adds it and selects tab 0. */
    public MenuList createTabs(String leftLabel, String rightLabel, int x, int y, int w, int h,
            int gap) {
        MenuList bar = new MenuList();
        bar.tabs = true;
        bar.wrapped = false;
        // titleFont, when set, takes precedence over font.
        Font f = titleFont != null ? titleFont : font;
        // Two equal tabs after a gap: w 240 and gap 10 give tabW 110, at x 10 and 120.
        int tabW = (w - 2 * gap) / 2;
        String[] labels = { leftLabel, rightLabel };
        for (int i = 0; i < 2; i++) {
            Component tab = new TextItem(0, labels[i], f);
            tab.inList = true;
            tab.x = gap + i * tabW;
            tab.y = 2;
            tab.width = tabW;
            tab.height = h - 3;
            bar.children.addElement(tab);
        }
        bar.setBounds(x, y, w, h);
        bar.select(0);
        add(bar);
        return bar;
    }

    public final MenuList createTabBar(String l, String r, int x, int y, int w, int h, int gap) {
        return createTabs(l, r, x, y, w, h, gap);
    }

    public final MenuList addTabs(String l, String r, int x, int y, int w, int h, int gap) {
        return createTabs(l, r, x, y, w, h, gap);
    }

    /**
     * Common input: the left soft key (99) or a tap on its label opens the menu, the right soft
     * key (98) or a tap on its label goes back. Components are updated by the screens themselves.
     */
    public void update() {
        // Menu taps are checked first; checkMenuClick ignores them while an overlay is open.
        if (InputState.touched) {
            checkMenuClick();
        }
        // While an overlay is open the soft keys and the back tap do nothing here.
        if (App.screens[1] != null) {
            return;
        }
        if (InputState.keyAction == InputState.LEFT_SOFT) {
            openMenu();
        } else if (InputState.keyAction == InputState.RIGHT_SOFT) {
            back();
        } else if (InputState.touched && UiUtil.hitTest(InputState.touchX, InputState.touchY,
                viewWidth - softKeyWidth(1), InputState.screenHeight - BAR, softKeyWidth(1), BAR)) {
            back();
        }
    }

    private int softKeyWidth(int i) {
        String s = softKeys != null && softKeys.length > i ? softKeys[i] : "";
        // A missing or empty label has width 0, so no tap can hit it.
        return s == null || s.length() == 0 ? 0 : UiUtil.defaultFont.stringWidth(s) + 20;
    }

    /** A tap on the bottom-left label opens the menu. */
    public void checkMenuClick() {
        if (App.screens[1] == null && UiUtil.hitTest(InputState.touchX, InputState.touchY, 0,
                InputState.screenHeight - BAR, softKeyWidth(0), BAR)) {
            openMenu();
        }
    }

    private void openMenu() {
        // No menu opens while the left label is missing or empty.
        if (softKeys != null && softKeys.length > 0 && softKeys[0] != null && softKeys[0].length() > 0) {
            App.screens[1] = new MainMenuScreen();
        }
    }

    private void back() {
        // Back does nothing while the right label is missing or empty.
        if (softKeys != null && softKeys.length > 1 && softKeys[1] != null && softKeys[1].length() > 0) {
            onBack();
        }
    }

    /** Whole frame: background and title bar (paint), then the components. */
    public void drawScreen(Graphics g) {
        paint(g);
        for (int i = 0; i < components.size(); i++) {
            Component c = (Component) components.elementAt(i);
            // Only buttons and input fields take their highlight from focus; other components keep
            // their own selected flag.
            if (c instanceof Button || c instanceof InputField) {
                c.selected = c.hasFocus();
            }
            c.paint(g);
        }
    }

    /** Background and title bar. */
    public void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(viewX, viewY, viewWidth, viewHeight);
        g.setColor(0x3d7eb0);
        g.fillRect(viewX, viewY, viewWidth, BAR);
        if (title != null) {
            g.setColor(0xffffff);
            g.setFont(UiUtil.largeFont);
            g.drawString(title, viewX + viewWidth / 2, viewY + (BAR - UiUtil.largeFont.getHeight()) / 2,
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    // ---------------------------------------------------------------- callbacks

    /** Calls the screen's handler, whichever of the names it uses. */
    public void onAction(Object source, int index) {
        // All three hooks run, so a screen that overrides more than one handles the action more
        // than once.
        onEvent(source, index);
        onItemSelected(source, index);
        onCommand(source, index);
    }

    public void onEvent(Object source, int index) {
    }

    public void onItemSelected(Object source, int index) {
    }

    public void onCommand(Object source, int index) {
    }

    /** Back (right soft key). */
    public void onBack() {
        // Both hooks run; by default neither does anything.
        goBack();
        onExit();
    }

    public void goBack() {
    }

    public void onExit() {
    }

    public void onShow() {
        showScreen();
    }

    public void onHide() {
        hideScreen();
    }

    public void showScreen() {
    }

    public void hideScreen() {
    }
}
