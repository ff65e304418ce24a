package app.feed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture inside a panel; its size is the picture's size.
 */
public class IconItem extends TextItem {
    public Image image;

    /**
     * With a null image, the size stays as the superclass set it and nothing is painted.
     */
    public IconItem(Image img) {
        image = img;
        // Blank caption, so toString gives an empty string.
        text = label = "";
        if (img != null) {
            width = img.getWidth();
            height = img.getHeight();
        }
    }

    public void paint(Graphics g) {
        if (image != null) {
            g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }
}
