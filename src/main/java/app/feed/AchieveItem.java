/*
 * Draws a list row with a picture to the left of its panel. iconArea and iconHeight give the room
 * the picture takes, and paintIcon draws the picture and an optional grey frame. setIcon
 * re-applies setPanel with the current panel, if there is one, after the picture changes.
 */
package app.feed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Row with a picture left of its panel (achievement, recommended game, the feed header).
 */
public class AchieveItem extends ListItem {
    public Image icon;
    /** Offset of the picture. */
    public int offsetX, offsetY;
    /** Frame around the row; tight layout. */
    public boolean framed, compact;

    public AchieveItem() {
        padding = 2;
        spacing = 4;
    }

    public AchieveItem(int y, int width) {
        this();
        this.y = y;
        this.width = width;
    }

    public final void setIcon(Image img) {
        icon = img;
        if (panel != null) setPanel(panel);
    }

    public final void setImage(Image img) {
        setIcon(img);
    }

    public final void add(Image img) {
        setIcon(img);
    }

    int iconArea() {
        // Width used left of the panel. For example, offsetX 2, a 40-pixel icon and spacing 4 give
        // 46; with no icon it is 0.
        return icon == null ? 0 : offsetX + icon.getWidth() + spacing;
    }

    int iconHeight() {
        return icon == null ? 0 : offsetY + icon.getHeight();
    }

    void paintIcon(Graphics g) {
        if (icon != null) {
            // Compact rows pin the picture to the top padding plus offsetY. Otherwise it is
            // centred and offsetY is ignored: for example, height 50 and a 40-pixel icon give y +
            // 5.
            int iy = compact ? y + padding + offsetY : y + (height - icon.getHeight()) / 2;
            g.drawImage(icon, x + padding + offsetX, iy, Graphics.LEFT | Graphics.TOP);
        }
        if (framed) {
            g.setColor(0xb5b5b5);
            g.drawRect(x, y, width - 1, height - 1);
        }
    }
}
