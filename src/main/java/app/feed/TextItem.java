package app.feed;

import javax.microedition.lcdui.Font;

/**
 * Another name of the text item ListItem2; every component the toolkit builds is one, so an
 * entry taken from any list can be held as a TextItem.
 */
public class TextItem extends ListItem2 {
    public TextItem() {
    }

    public TextItem(String text) {
        super(text);
    }

    public TextItem(int color, String text, Font font) {
        super(color, text, font);
    }
}
