package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Glyph painter used by TextUtil. Every glyph takes the same cell width, glyphSize, and text is
 * drawn with the graphics' current font and colour.
 */
final class GlyphPainter {
	// Cell width of one glyph in pixels; TextUtil lays out lines with it (12 fits the small font).
	static int glyphSize = 12;

	/**
	 * TextUtil has already turned a vertical-centre anchor into TOP; an anchor of 0 means
	 * TOP | LEFT.
	 */
	void drawString(final Graphics graphics, final String text, final int x, final int y, final int anchor) {
		// 20 is Graphics.TOP | Graphics.LEFT (16 | 4); any other anchor is passed on as given.
		graphics.drawString(text, x, y, anchor == 0 ? 20 : anchor);
	}
}
