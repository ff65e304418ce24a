package app.feed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every UI component of the platform screens, and the plain text item (label or link).
 * Bounds are relative to the parent (a list or panel), or to the canvas for screen components.
 */
public class Component {
    /**
     * Colour of selection bars and focused frames; an unselected item in this colour is also
     * underlined.
     */
    public static final int HIGHLIGHT = 0x59a9de;

    public int x, y, width, height;
    public Font font;
    public String text = "";
    public String label = "";
    public int color;
    /** Row kind: 0 data row, 1 pager or link row, 2 placeholder row. */
    public int kind, type, actionCode;
    /** Button look: 1 standalone button, 2 grid-menu button. */
    public int style;
    /** 0 left, 1 centre, 2 right. */
    public int align;
    /** Key focus; both names stand for it, both start true. */
    public boolean active = true;
    public boolean focused = true;
    public boolean enabled = true;
    public ActionListener listener;
    /** Drawn highlighted: set by the parent list while painting. */
    boolean selected;
    /** Set for components that a list or panel holds. */
    boolean inList;

    /**
     * Leaves the text empty and the size at zero until setCaption measures it.
     */
    public Component() {
        font = UiUtil.defaultFont;
    }

    public Component(String text) {
        this(0, text, UiUtil.defaultFont);
    }

    public Component(int color, String text, Font font) {
        this.color = color;
        this.font = font;
        setCaption(text);
    }

    /**
     * Null becomes the empty string. The size is measured in the current font, so font must be set
     * before this runs.
     */
    void setCaption(String s) {
        if (s == null) s = "";
        text = label = s;
        width = font.stringWidth(s);
        height = font.getHeight();
    }

    /** Key focus: both focus names must be set. */
    boolean hasFocus() {
        return active && focused;
    }

    void setFocus(boolean on) {
        active = focused = on;
    }

    public boolean contains(int px, int py) {
        return UiUtil.hitTest(px, py, x, y, width, height);
    }

    /** Processes the InputState of this frame. */
    public void update() {
    }

    public final void handleInput() {
        update();
    }

    public void handleTouch() {
    }

    /** Drops the transient state. */
    public void unload() {
        selected = false;
    }

    public void release() {
        unload();
    }

    /** Paints at (x, y) in the current translation. */
    public void paint(Graphics g) {
        g.setFont(font);
        int tx = x;
        // Centring adds half the spare width. Width 100 and text 60 give tx = x + 20. A text wider
        // than width starts left of x.
        if (align == 1) tx = x + (width - font.stringWidth(text)) / 2;
        else if (align == 2) tx = x + width - font.stringWidth(text);
        if (selected) {
            g.setColor(HIGHLIGHT);
            // The highlight bar reaches 1 px past the text on each side.
            g.fillRect(tx - 1, y, font.stringWidth(text) + 2, height);
            g.setColor(0xffffff);
        } else {
            // A disabled item is grey whatever its colour.
            g.setColor(enabled ? color : 0x999999);
        }
        g.drawString(text, tx, y, Graphics.LEFT | Graphics.TOP);
        // An unselected item in the highlight colour gets an underline along its last pixel row.
        if (color == HIGHLIGHT && !selected) {
            int w = font.stringWidth(text);
            g.drawLine(tx, y + height - 1, tx + w - 1, y + height - 1);
        }
    }

    public String toString() {
        return text;
    }
}
