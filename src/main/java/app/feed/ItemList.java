package app.feed;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of rows (ListItem) with a scrollbar. UP/DOWN move between the rows, LEFT/RIGHT
 * go to the selected row's panel (which picks a link), FIRE notifies the listener.
 */
public class ItemList extends MenuList {
    /** Row-relative y of a tap, handed to that row's panel while it is painted. */
    private Component touchRow;
    private int touchRowY = -1;

    /** Stacks the rows, whose heights change as their panels fill. */
    void measure() {
        // Rows are stacked from the top padding, rowGap apart. Heights 20 and 30 with gap 2 and
        // padding 4 give y 4 and 26.
        int yy = padTop();
        for (int i = 0; i < children.size(); i++) {
            Component c = (Component) children.elementAt(i);
            c.x = padLeft();
            c.y = yy;
            yy += c.height + rowGap();
        }
        super.measure();
    }

    public void select(int i) {
        TextPanel old = panelOf(selectedItem());
        super.select(i);
        TextPanel now = panelOf(selectedItem());
        // Focus follows the selection. The old row's panel loses it, and the new one gains it and
        // starts on its first link if none is chosen.
        if (old != null && old != now) {
            old.setFocus(false);
        }
        if (now != null) {
            now.setFocus(true);
            if (now.selectedIndex < 0 && now.items.size() > 0) {
                now.select(0);
            }
        }
    }

    static TextPanel panelOf(Component item) {
        return item instanceof ListItem ? ((ListItem) item).panel : null;
    }

    public void update() {
        int key = InputState.keyAction;
        switch (key) {
            // LEFT and RIGHT go to the row's panel. A row without a panel ignores them.
            case 2:
            case 5:
                TextPanel p = panelOf(selectedItem());
                if (p != null) p.update();
                break;
            default:
                super.update();
        }
    }

    public void handleTouch() {
        // Converts the tap to list coordinates. Removing the translation and x, y gives the offset
        // in the view, and adding scrollY gives content y.
        int tx = InputState.touchX - InputState.layer.getTranslateX() - x;
        int ty = InputState.touchY - InputState.layer.getTranslateY() - y;
        if (!UiUtil.hitTest(tx, ty, 0, 0, width, height)) return;
        ty += scrollY;
        for (int i = 0; i < items.size(); i++) {
            Component row = (Component) items.elementAt(i);
            if (ty >= row.y && ty < row.y + row.height) {
                TextPanel p = panelOf(row);
                int link = p != null ? p.selectedIndex : -1;
                if (i != selectedIndex) {
                    select(i);
                    // -2 marks a tap that only selected the row, so that tap never fires.
                    link = -2;
                }
                touchRow = row;
                touchRowY = ty - row.y;
                touchLink = link;
                return;
            }
        }
    }

    private int touchLink;

    void paintChild(Graphics g, Component c) {
        if (c == touchRow) {
            // The panel reads the row-relative tap while it paints. The value is reset right
            // after, so no other child sees it.
            InputState.pendingTouchY = touchRowY;
            c.paint(g);
            InputState.pendingTouchY = -1;
            TextPanel p = panelOf(c);
            // a second tap on the chosen link of the selected row acts like FIRE
            if (touchLink != -2 && (p == null || p.selectedIndex == touchLink)) {
                Display.queueKey(8);
            }
            // A tap is handled in one paint only.
            touchRow = null;
        } else {
            c.paint(g);
        }
    }
}
