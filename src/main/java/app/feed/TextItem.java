package app.feed;

import javax.microedition.lcdui.Font;

/**
 * Another name of the text item Component; every component the toolkit builds is one, so an
 * entry taken from any list can be held as a TextItem.
 */
public class TextItem extends Component {
    public TextItem() {
    }

    public TextItem(String text) {
        super(text);
    }

    /**
     * MenuList.addLabel builds its labels with this constructor, in the order color, text, font.
     */
    public TextItem(int color, String text, Font font) {
        super(color, text, font);
    }
}
