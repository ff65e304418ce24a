package app.feed;

import javax.microedition.lcdui.Graphics;

/**
 * Framed text box. The text is edited on the host's editor screen (Display.openInputEditor), which
 * writes the result back into text.
 */
public class InputField extends TextItem {
    public InputField(int width, int height) {
        this.width = width;
        this.height = height;
        text = label = "";
    }

    public void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(x, y, width, height);
        // Selected shows a 2 px highlight frame, otherwise a 1 px grey one.
        g.setColor(selected ? HIGHLIGHT : 0x999999);
        g.drawRect(x, y, width - 1, height - 1);
        if (selected) g.drawRect(x + 1, y + 1, width - 3, height - 3);
        g.setColor(0);
        g.setFont(font);
        // Text wraps 3 px inside each side, hence width - 6. Null text draws as empty.
        String[] rows = UiUtil.wrapText(text == null ? "" : text, font, width - 6);
        int ty = y + 3;
        // Rows that would cross the bottom edge are not drawn, so long text is cut off, not
        // scrolled.
        for (int i = 0; i < rows.length && ty + font.getHeight() <= y + height; i++) {
            g.drawString(rows[i], x + 3, ty, Graphics.LEFT | Graphics.TOP);
            ty += font.getHeight();
        }
    }
}
