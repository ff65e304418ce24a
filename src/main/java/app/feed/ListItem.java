/*
 * Wraps one TextPanel as a list row, sizing the row from the panel and painting the panel in row
 * coordinates. Subclasses can reserve room on the left for a picture through iconArea, iconHeight
 * and paintIcon.
 */
package app.feed;

import javax.microedition.lcdui.Graphics;

/**
 * One row of an ItemList, holding one TextPanel.
 */
public class ListItem extends TextItem {
    /** The row's panel. */
    public TextPanel panel;
    public int padding;
    public int spacing;

    public ListItem() {
        height = 0;
        width = 0;
    }

    /** Width left of the panel for a picture (AchieveItem). */
    int iconArea() {
        return 0;
    }

    int iconHeight() {
        return 0;
    }

    /** Attaches the panel and measures the row from it. */
    public void setPanel(TextPanel p) {
        panel = p;
        // Example: width 200, padding 4 and no icon give the panel x 4 and width 192. The row's
        // width must be set before this call.
        int left = padding + iconArea();
        p.x = left;
        p.y = padding;
        p.setWidth(width - left - padding);
        p.innerWidth = p.itemWidth = p.width - p.padLeft() - p.padRight();
        p.layout();
        int h = p.height;
        if (iconHeight() > h) h = iconHeight();
        // A 40 px panel makes a 48 px row at padding 4. Call this again after the panel's content
        // changes.
        height = h + 2 * padding;
    }

    public final void add(TextPanel p) {
        setPanel(p);
    }

    public final void setTextPanel(TextPanel p) {
        setPanel(p);
    }

    public void unload() {
        super.unload();
        if (panel != null) panel.unload();
    }

    public void release() {
        super.release();
        if (panel != null) panel.release();
    }

    public void paint(Graphics g) {
        if (selected) {
            g.setColor(0xdcecf8);
            g.fillRect(x, y, width, height);
        }
        if (inList) {
            g.setColor(0xe0e0e0);
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        }
        paintIcon(g);
        if (panel != null) {
            panel.inList = inList;
            // Rows that are in a list but not selected draw their panel muted.
            panel.muted = inList && !selected;
            g.translate(x, y);
            panel.paint(g);
            g.translate(-x, -y);
        }
    }

    void paintIcon(Graphics g) {
    }
}
