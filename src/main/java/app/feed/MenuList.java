package app.feed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Selectable list of components: the menu grid, the compose form, the tab bar (see
 * BaseScreen.createTabs) and the base of the row list (ItemList) and the text panel (TextPanel).
 * children holds everything drawn, items the selectable entries that selectedIndex indexes; in
 * plain lists they are the same Vector, TextPanel keeps its own items.
 */
public class MenuList extends TextItem {
    public Vector items;
    public Vector children;

    /**
     * -1 means nothing is selected.
     */
    public int selectedIndex = -1;
    /** Listener of lists that are not added through BaseScreen.add. */
    public ActionListener owner;
    /** Width available to the rows. */
    public int innerWidth, itemWidth;
    /** Scrollbar shown, and the selection kept in view. */
    public boolean scrollable, showScrollbar;
    /** The selection wraps from last to first. */
    public boolean cyclic;
    /** Rows are hit-tested on full-width bands. */
    public boolean wrapped = true, wrap = true;
    /** Vertical gap between rows (three names, summed; each caller sets one). */
    public int lineGap, gap, spacing;
    /** Inner padding (the names are summed; each caller sets one of them). */
    public int padX, padY, padding, paddingX, paddingY, paddingLeft, paddingRight, paddingTop,
            paddingBottom, marginX, marginLeft, marginTop;
    /** Frame around the list. */
    public boolean bordered, showFrame, showBorder, drawBackground;
    /** fixed: the height is set by setBounds, else it grows with the content. */
    public boolean fixed, animating;
    public Component hovered;
    public int offsetX, offsetY, scrollY, wrapWidth, topBound, bottomBound, scrollLimit;

    /** This list is a tab bar: LEFT/RIGHT switch the tab and notify the listener. */
    boolean tabs;
    /** Set by the row that holds this panel: no link highlight while the row is not selected. */
    boolean muted;
    boolean dirty;
    int contentHeight;
    /**
     * The top and bottom of the current row, which appendItem extends. They are -1 until the first
     * entry is added.
     */
    private int rowTop, rowBottom;

    public MenuList() {
        init();
    }

    /** Creates the Vectors and sets the defaults. */
    public void init() {
        children = new Vector();
        items = children;
        selectedIndex = -1;
        scrollY = 0;
        fixed = false;
        font = UiUtil.defaultFont;
        // Resetting to -1 makes the next addItem start at padTop.
        rowTop = rowBottom = -1;
    }

    final int padLeft() {
        // Margins count on the left and top only. padX 2, padding 3 and marginLeft 1 give padLeft
        // 6 but padRight 5.
        return padX + paddingX + paddingLeft + padding + marginX + marginLeft;
    }

    final int padRight() {
        return padX + paddingX + paddingRight + padding;
    }

    final int padTop() {
        return padY + paddingY + paddingTop + padding + marginTop;
    }

    final int padBottom() {
        return padY + paddingY + paddingBottom + padding;
    }

    final int rowGap() {
        return lineGap + gap + spacing;
    }

    public void setWidth(int w) {
        width = w;
        innerWidth = itemWidth = w;
    }

    public final void setExtent(int w) {
        setWidth(w);
    }

    public void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        setWidth(w);
        height = h;
        fixed = true;
        layout();
    }

    public void setDirty(boolean d) {
        dirty = d;
    }

    // ---------------------------------------------------------------- adding entries

    /** Appends an entry on a new row. */
    public void addItem(Component item) {
        item.inList = true;
        item.x = padLeft();
        // The first row sits at padTop. Later rows go below the tallest entry of the previous row
        // plus rowGap: rowBottom 30 and gap 4 give y 34.
        item.y = rowBottom < 0 ? padTop() : rowBottom + rowGap();
        rowTop = item.y;
        rowBottom = item.y + item.height;
        children.addElement(item);
        // The list is measured after every add, so an unfixed list's height follows its content.
        measure();
    }

    public final void add(Component item) {
        addItem(item);
    }

    public final void addButton(Button button) {
        addItem(button);
    }

    /** Appends an entry on the same row, after the previous one. */
    public void appendItem(Component item) {
        // With no entries there is no row to join, so the entry starts a new one.
        if (children.size() == 0) {
            addItem(item);
            return;
        }
        Component prev = (Component) children.lastElement();
        item.inList = true;
        // There is no gap: the entry starts exactly at the previous entry's right edge.
        item.x = prev.x + prev.width;
        item.y = rowTop;
        // The row's bottom grows to its tallest entry, so the next addItem clears all of them.
        if (item.y + item.height > rowBottom) rowBottom = item.y + item.height;
        children.addElement(item);
        measure();
    }

    public final void addElement(Component item) {
        appendItem(item);
    }

    public final void addToRow(Component item) {
        appendItem(item);
    }

    /** Text label on a new line. */
    public final Component addLabel(String s, int color) {
        Component item = new TextItem(color, s, font);
        addItem(item);
        return item;
    }

    public final Component addLine(String s, int color) {
        return addLabel(s, color);
    }

    public final Component addLine(String s) {
        return addLabel(s, 0);
    }

    public final Component addText(String s, int color) {
        return addLabel(s, color);
    }

    public final Component addText(String s) {
        return addLabel(s, 0);
    }

    public final Component addText(String s, Font f) {
        Component item = new TextItem(0, s, f);
        addItem(item);
        return item;
    }

    public final Component appendLine(String s) {
        return addLabel(s, 0);
    }

    /** One label per line. */
    public final void addLines(String[] lines, int color) {
        for (int i = 0; i < lines.length; i++) {
            addLabel(lines[i], color);
        }
    }

    public final void addLine(String[] lines, int color) {
        addLines(lines, color);
    }

    /** Link text on the same row; the callers make it selectable themselves. */
    public final Component addLink(String s, int color) {
        Component item = new TextItem(color, s, font);
        appendItem(item);
        return item;
    }

    public final Component addTextLink(String s, int color) {
        return addLink(s, color);
    }

    /** Link button on the same row, a little apart from the text before it. */
    public final Component addButton(String s, int color) {
        Component item = addLink(s, color);
        item.x += font.charWidth(' ') * 2;
        return item;
    }

    /** Right-aligned label on the same row. */
    public final Component addRightLabel(String s, int color) {
        Component item = addLink(s, color);
        // This overrides the x that appendItem set. Entries appended later continue from this
        // right-aligned edge.
        item.x = width - padRight() - item.width;
        return item;
    }

    /** Centred label on the same row. */
    public final Component addCenterLabel(String s, int color) {
        Component item = addLink(s, color);
        // The label is centred on the full width, not on the padded area.
        item.x = (width - item.width) / 2;
        return item;
    }

    /** Picture on the same row. */
    public final Component addImage(Image img, int color) {
        Component item = new IconItem(img);
        appendItem(item);
        return item;
    }

    // ---------------------------------------------------------------- selection

    public final Component selectedItem() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) return null;
        return (Component) items.elementAt(selectedIndex);
    }

    public final Component currentItem() {
        return selectedItem();
    }

    public final TextItem getSelectedItem() {
        return (TextItem) selectedItem();
    }

    /** Selects entry i (-1 clears) and scrolls it into view. */
    public void select(int i) {
        // There is no range check. An out-of-range index makes selectedItem null and ensureVisible
        // do nothing.
        selectedIndex = i;
        measure();
        ensureVisible();
        setDirty(true);
    }

    /** Enters the list: focus on, and the first entry selected if none is. */
    public final void refresh() {
        setFocus(true);
        // An existing selection is kept. On an empty list the 0 becomes -1 again in layout.
        select(selectedIndex < 0 ? 0 : selectedIndex);
        layout();
    }

    public final void show() {
        refresh();
    }

    public final void open() {
        refresh();
    }

    /** Re-lays out with the current selectedIndex, fixing an index one past either end. */
    public void layout() {
        int n = items.size();
        // Clamps to the last entry, which is -1 when the list is empty. Without focus, -1 stays
        // -1.
        if (selectedIndex >= n) selectedIndex = n - 1;
        if (selectedIndex < 0 && n > 0 && hasFocus()) selectedIndex = 0;
        measure();
        ensureVisible();
        setDirty(true);
    }

    public final void layout(int top) {
        scrollY = top;
        layout();
    }

    /** Removes the selected entry from both Vectors. */
    public final void removeSelectedItem() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) return;
        Object item = items.elementAt(selectedIndex);
        items.removeElementAt(selectedIndex);
        // When items and children are the same Vector, the entry is already gone and this removes
        // nothing.
        children.removeElement(item);
        // After the last entry is removed, the selection moves to the new last one, or to -1 when
        // the list is empty.
        if (selectedIndex >= items.size()) selectedIndex = items.size() - 1;
        select(selectedIndex);
    }

    /** Computes the content height and the scroll limits. */
    void measure() {
        int h = 0;
        for (int i = 0; i < children.size(); i++) {
            Component c = (Component) children.elementAt(i);
            if (c.y + c.height > h) h = c.y + c.height;
        }
        // The content ends at the lowest child's bottom edge plus the bottom padding.
        contentHeight = h + padBottom();
        scrollLimit = contentHeight;
        topBound = 0;
        bottomBound = contentHeight;
        // A fixed list (see setBounds) keeps its height. Any other list takes the content height.
        if (!fixed) height = contentHeight;
        animating = contentHeight > height;
        // The upper clamp comes first, so content shorter than the view ends at scrollY 0: content
        // 100 in height 150 gives -50, then 0.
        if (scrollY > contentHeight - height) scrollY = contentHeight - height;
        if (scrollY < 0) scrollY = 0;
    }

    final void ensureVisible() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) return;
        Component it = (Component) items.elementAt(selectedIndex);
        // The bottom is fixed before the top, so an entry taller than the view shows its top.
        if (it.y + it.height > scrollY + height) scrollY = it.y + it.height - height;
        if (it.y < scrollY) scrollY = it.y;
        if (scrollY > contentHeight - height) scrollY = contentHeight - height;
        if (scrollY < 0) scrollY = 0;
    }

    // ---------------------------------------------------------------- input

    /** UP/DOWN move, FIRE notifies the listener; a tab bar switches tabs with LEFT/RIGHT. */
    public void update() {
        int key = InputState.keyAction;
        if (tabs) {
            if (key == 2 || key == 5) {
                // 2 steps back and 5 steps forward. A tab bar never wraps and fires only on a real
                // change.
                int next = selectedIndex + (key == 2 ? -1 : 1);
                if (next >= 0 && next < items.size() && next != selectedIndex) {
                    select(next);
                    fire();
                }
            }
            return;
        }
        switch (key) {
            case 1:
                if (selectedIndex > 0) select(selectedIndex - 1);
                else if (cyclic && items.size() > 0) select(items.size() - 1);
                break;
            case 6:
                if (selectedIndex < items.size() - 1) select(selectedIndex + 1);
                else if (cyclic && items.size() > 0) select(0);
                break;
            case 8:
                fire();
                break;
        }
    }

    final void fire() {
        // listener takes precedence; owner is used only when listener is null. The index passed on
        // may be -1.
        ActionListener l = listener != null ? listener : owner;
        if (l != null) l.onAction(this, selectedIndex);
    }

    /** A tap selects the entry under it; a tap on the selected entry acts like FIRE. */
    public void handleTouch() {
        // Converts the touch into list coordinates by removing the layer translation and the list
        // position.
        int tx = InputState.touchX - InputState.layer.getTranslateX() - x;
        int ty = InputState.touchY - InputState.layer.getTranslateY() - y;
        if (!UiUtil.hitTest(tx, ty, 0, 0, width, height)) return;
        // From here ty is in content coordinates, matching the children's y.
        ty += scrollY;
        for (int i = 0; i < items.size(); i++) {
            Component item = (Component) items.elementAt(i);
            // Tab bars always test the entry's own box. Other lists test a full-width band
            // starting at wrapWidth.
            boolean hit = wrapped && wrap && !tabs
                    ? UiUtil.hitTest(tx, ty, wrapWidth, item.y, width, item.height)
                    : item.contains(tx, ty);
            if (hit) {
                if (tabs) {
                    // A tab tap queues one step toward the tapped tab, so it runs through update
                    // like a key press and fires there.
                    if (i != selectedIndex) Display.queueKey(i < selectedIndex ? 2 : 5);
                } else if (i == selectedIndex) {
                    // Tapping the selected entry queues FIRE instead of acting during paint.
                    Display.queueKey(8);
                } else {
                    select(i);
                }
                return;
            }
        }
    }

    public void unload() {
        super.unload();
        hovered = null;
        for (int i = 0; i < children.size(); i++) {
            ((Component) children.elementAt(i)).unload();
        }
    }

    public void release() {
        unload();
    }

    // ---------------------------------------------------------------- painting

    public void paint(Graphics g) {
        measure();
        // Touches are handled while painting. A list nested in another list handles one only when
        // pendingTouchY is set.
        if (InputState.touched && hasFocus() && (!inList || InputState.pendingTouchY != -1)) {
            offsetX = InputState.pendingTouchY != -1 ? g.getTranslateX() + x : x;
            offsetY = y;
            handleTouch();
        }
        // The caller's clip is saved here and restored at the end, so the list's clip never
        // reaches later drawing.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, width, height);
        if (tabs) {
            paintTabs(g);
        } else {
            boolean showSel = hasFocus() && !muted;
            Component sel = selectedItem();
            g.translate(x, y - scrollY);
            for (int i = 0; i < children.size(); i++) {
                Component c = (Component) children.elementAt(i);
                // Children entirely outside the visible band are skipped.
                if (c.y + c.height < scrollY || c.y > scrollY + height) continue;
                // The selected flag is rewritten on every paint, and it shows only with focus and
                // when the list is not muted.
                c.selected = showSel && c == sel;
                paintChild(g, c);
            }
            g.translate(-x, -(y - scrollY));
        }
        if (bordered || showFrame || showBorder || drawBackground) {
            g.setColor(0xb5b5b5);
            // drawRect covers width+1 by height+1 pixels, hence the -1.
            g.drawRect(x, y, width - 1, height - 1);
        }
        // height > 0 together with contentHeight > height keeps the division below away from zero.
        if ((scrollable || showScrollbar) && contentHeight > height && height > 0) {
            g.setColor(0xdddddd);
            g.fillRect(x + width - 3, y, 3, height);
            // The bar length is proportional to the visible share. Height 100 and content 400 give
            // 25. At scrollY 300, by is 75·300/300 = 75, so the bar ends at the bottom.
            int bar = height * height / contentHeight;
            if (bar < 6) bar = 6;
            int by = (height - bar) * scrollY / Math.max(1, contentHeight - height);
            g.setColor(HIGHLIGHT);
            g.fillRect(x + width - 3, y + by, 3, bar);
        }
        g.setClip(cx, cy, cw, ch);
    }

    /** Paints one child; the translation is at the content origin. */
    void paintChild(Graphics g, Component c) {
        c.paint(g);
    }

    private void paintTabs(Graphics g) {
        g.setColor(0xe8eef2);
        g.fillRect(x, y, width, height);
        for (int i = 0; i < items.size(); i++) {
            Component tab = (Component) items.elementAt(i);
            int tx = x + tab.x;
            int ty = y + tab.y;
            if (i == selectedIndex) {
                g.setColor(hasFocus() ? HIGHLIGHT : 0xa9c6dc);
                g.fillRect(tx, ty, tab.width, tab.height);
                g.setColor(0xffffff);
            } else {
                g.setColor(0x333333);
            }
            g.setFont(tab.font);
            // Text is centred in the tab both ways.
            g.drawString(tab.text, tx + tab.width / 2, ty + (tab.height - tab.font.getHeight()) / 2,
                    Graphics.HCENTER | Graphics.TOP);
        }
        g.setColor(0xb5b5b5);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    }
}
