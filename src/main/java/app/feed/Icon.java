package app.feed;

import javax.microedition.lcdui.Image;

/**
 * Another name of IconItem.
 */
public class Icon extends IconItem {
    public Icon(Image img) {
        super(img);
    }
}
