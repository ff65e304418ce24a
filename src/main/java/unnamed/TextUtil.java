/*
 * Draws game text and numbers on a fixed-width glyph grid and loads the string table. loadStrings
 * fills the table from resource "/6" through ResourceLoader. init must run before any drawing
 * because every width comes from charWidth, and digitSheet must be assigned before drawNumber or
 * drawTime. Plain, wrapped and markup text all end in drawOutlinedText, which paints an outline
 * and then the fill through the GlyphPainter in drawText. Long markup text is paged with
 * startParse, drawMarkupLinesFrom and continueParse, which share parseOffset, nextParseIndex and
 * the colour fields.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextUtil implements GameData {
	private static String[] strings;
	/**
	 * Width of every character cell in pixels. All wrapping and measuring assume a monospaced
	 * grid.
	 */
	private static int charWidth;
	/**
	 * Vertical step between lines, one pixel more than the glyph size.
	 */
	public static int lineHeight;
	private static Font defaultFont;
	public static Font font;
	private static GlyphPainter painter;
	/**
	 * Fill and outline colours used by drawWrappedLines, set through setTextColors.
	 */
	static int textColor;
	static int shadowColor;
	/**
	 * Colours chosen by the digit after '[' in markup. Only drawMarkupLinesFrom checks that the
	 * index falls inside the table.
	 */
	private static int[] colorPalette;
	static int currentColor;
	/**
	 * Colour from the last colour tag drawn by drawMarkupLinesFrom, or -1 after a closing tag or
	 * resetColor. continueParse copies it into currentColor.
	 */
	private static int pendingColor;
	/**
	 * Start of the page drawn by drawMarkupLinesFrom.
	 */
	private static int parseOffset;
	/**
	 * Start of the following page, or -1 when the text ends within the current page.
	 */
	static int nextParseIndex;
	private static int scrollTick;
	private static int scrollX;
	/**
	 * Calls the marquee has held still before it starts scrolling.
	 */
	private static int scrollFrames;
	/**
	 * Outputs of measureDigits, read by drawDigits to apply anchors.
	 */
	private static int digitWidth;
	private static int digitHeight;
	public static Actor digitSheet;
	
	static {
		TextUtil.textColor = 16777215;
		TextUtil.shadowColor = 0;
		TextUtil.colorPalette = new int[] { 0, 16711680, 6526717, 16742957, 9515533, 196128, 16777215, 16776960, 8421496 };
	}
	
	/**
	 * Entry 0 of "/6" holds six skipped bytes, a big-endian short count, then that many
	 * modified-UTF-8 strings. Any failure is swallowed, leaving the table null or partly filled,
	 * and the resource is closed either way.
	 */
	public static void loadStrings() throws IOException {
		try {
			ResourceLoader.openResource("/6");
			final byte[] data = ResourceLoader.readBytes(0);
			final InputStream in = new ByteArrayInputStream(data);
			final DataInputStream dis = new DataInputStream(in);
			dis.skip(6L);
			final int stringCount = dis.readShort();
			TextUtil.strings = new String[stringCount];
			for (int i = 0; i < stringCount; ++i) {
				TextUtil.strings[i] = dis.readUTF();
			}
			dis.close();
			in.close();
		}
		catch (Exception ex) {}
		ResourceLoader.closeResource();
	}
	
	public static int getLineHeight() {
		return TextUtil.lineHeight;
	}
	
	static void setStyle(final Graphics graphics, final int color) {
		graphics.setFont(TextUtil.font);
		graphics.setColor(color);
	}
	
	static void setStyleWithFont(final Graphics graphics, final Font font, final int color) {
		graphics.setFont(font);
		graphics.setColor(color);
	}
	
	public static void init() {
		TextUtil.painter = new GlyphPainter();
		// Font.getFont(0, 0, 8) is the system face, plain style, small size.
		TextUtil.defaultFont = Font.getFont(0, 0, 8);
		TextUtil.font = TextUtil.defaultFont;
		TextUtil.charWidth = GlyphPainter.glyphSize;
		TextUtil.lineHeight = GlyphPainter.glyphSize + 1;
	}
	
	/**
	 * Cuts the text at each word-aware break from findWrapIndex and counts a line per cut. It then
	 * counts the remainder and adds one more, so text that fits on one line returns 2 and empty
	 * text returns 1. The font argument is not used.
	 */
	static int countWrappedLines(String text, final Font font, int maxWidth) {
		int lines = 0;
		while (text.length() > 0) {
			int wrapIndex = findWrapIndex(text, 0, maxWidth);
			while (wrapIndex > 0) {
				text = text.substring(wrapIndex, text.length());
				wrapIndex = findWrapIndex(text, 0, maxWidth);
				++lines;
			}
			text = "";
			++lines;
		}
		return lines + 1;
	}
	
	/**
	 * Only the first occurrence is replaced; text without the target comes back unchanged.
	 */
	static String replaceFirst(String text, final String target, final String replacement) {
		final int index = text.indexOf(target);
		if (index >= 0) {
			text = new StringBuffer().append(text.substring(0, index)).append(replacement).append(text.substring(index + target.length())).toString();
		}
		return text;
	}
	
	static void drawText(final Graphics graphics, final String text, final int x, int y, final int anchor) {
		int flags = anchor;
		// Vertical centring is emulated by moving up half a line and anchoring at the top.
		if ((flags & 0x2) != 0x0) {
			flags &= 0xFFFFFFFD;
			flags |= 0x10;
			y -= TextUtil.lineHeight >> 1;
		}
		TextUtil.painter.drawString(graphics, text, x, y, flags);
	}
	
	// The x argument is ignored; the text is always placed at x = 120.
	static int drawWrappedText(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int width) {
		return drawWrappedLines(graphics, text, 120, y, anchor, width, 100);
	}
	
	/**
	 * Also sets the graphics colour, while the shadow colour is only stored for later outlined
	 * drawing.
	 */
	static void setTextColors(final Graphics graphics, final int textColor, final int shadowColor) {
		TextUtil.textColor = textColor;
		graphics.setColor(TextUtil.textColor);
		TextUtil.shadowColor = shadowColor;
	}
	
	/**
	 * Slices the text into runs of width / charWidth characters, with no word breaks, and draws
	 * each outlined in textColor and shadowColor. maxLines -1 means 100. Returns the number of
	 * lines drawn. With width 80 and 8-pixel cells, 25 characters draw as runs of 10, 10 and 5.
	 */
	static int drawWrappedLines(final Graphics graphics, final String text, final int x, int y, int anchor, final int width, int maxLines) {
		if (maxLines == -1) {
			maxLines = 100;
		}
		final int length = text.length();
		final int charsPerLine = width / TextUtil.charWidth;
		// For vertical centring, the lines are first counted with the same slicing so that y can
		// move up by half their height. Text needing more than maxLines counts as maxLines.
		if ((anchor & 0x2) != 0x0) {
			int lineCount = 0;
			int pos = 0;
			int step = charsPerLine;
			for (int i = 0; i < maxLines; ++i) {
				if (pos >= length) {
					lineCount = i;
					break;
				}
				if (pos + charsPerLine >= length) {
					step = length - pos;
				}
				pos += step;
			}
			if (lineCount == 0) {
				lineCount = maxLines;
			}
			y -= TextUtil.lineHeight * lineCount / 2;
			anchor &= 0xFFFFFFFD;
			anchor |= 0x10;
		}
		int step = charsPerLine;
		int pos = 0;
		int line = 0;
		while (line < maxLines) {
			if (pos >= length) {
				break;
			}
			if (pos + charsPerLine >= length) {
				step = length - pos;
			}
			drawOutlinedText(graphics, text.substring(pos, pos + step), x, y + line * TextUtil.lineHeight, TextUtil.textColor, TextUtil.shadowColor, anchor);
			pos += step;
			++line;
		}
		return line;
	}
	
	// Markup: "[n" plus one more character starts a new line, "[<digit>" selects a palette colour, "]" restores the colour.
	static int drawMarkupLines(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int maxWidth, final int maxLines, int start) {
		// Draws from start as runs between tags, advancing drawX by each run's measured width so
		// that a colour change continues on the same line. A run also ends when lineWidth reaches
		// maxWidth minus one cell, which starts a new line. Returns -1 when all text is drawn;
		// otherwise it returns the stop index after maxLines lines, or the position of a '[' too
		// close to the end.
		if (text == null || text.equals("")) {
			return -1;
		}
		// Colour at entry, restored by a closing ']'.
		final int color = graphics.getColor();
		if (start < 0) {
			start = 0;
		}
		int pos = start;
		final int length = text.length();
		int lineWidth = 0;
		int line = 0;
		int drawX = x;
		while (line < maxLines) {
			int wrapped = 0;
			while (pos < length) {
				if (text.charAt(pos) == '[' || text.charAt(pos) == ']') {
					break;
				}
				if (lineWidth >= maxWidth - TextUtil.charWidth) {
					wrapped = 1;
					break;
				}
				lineWidth += TextUtil.charWidth;
				++pos;
			}
			drawOutlinedText(graphics, text.substring(start, pos), drawX, y + line * TextUtil.lineHeight, graphics.getColor(), TextUtil.shadowColor, anchor);
			drawX += measureMarkup(text.substring(start, pos));
			if (pos >= length) {
				return -1;
			}
			if (text.charAt(pos) == '[') {
				final int tagStart = pos;
				// A tag needs two more characters; otherwise drawing stops and the tag's position
				// is returned.
				if (pos >= text.length() - 2) {
					return pos;
				}
				if (text.charAt(pos + 1) == 'n') {
					lineWidth = 0;
					++line;
					drawX = x;
					// A line-break tag spans three characters, so text resumes after the third.
					pos = tagStart + 3;
					start = pos;
					continue;
				}
				// The digit picks the palette slot, so "[2" selects index 2.
				graphics.setColor(TextUtil.colorPalette[text.charAt(pos + 1) - '0']);
				pos = tagStart + 2;
			}
			else if (text.charAt(pos) == ']') {
				graphics.setColor(color);
				++pos;
			}
			// A run cut by width moves to a fresh line, even when a tag followed it.
			if (wrapped != 0) {
				lineWidth = 0;
				++line;
				drawX = x;
			}
			start = pos;
		}
		return pos;
	}
	
	/**
	 * Draws one page starting at parseOffset. Runs are white with an outline in the current
	 * graphics colour, so colour tags change the outline, and the anchor is fixed at 20 (TOP |
	 * LEFT). The reserved arguments are ignored. Returns -1 when the text ends, otherwise the stop
	 * position.
	 */
	static int drawMarkupLinesFrom(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int reserved, final int reserved2, final int maxWidth, final int maxLines) {
		if (text == null || text.equals("")) {
			return -1;
		}
		int segmentStart = TextUtil.parseOffset;
		int pos = segmentStart;
		final int length = text.length();
		int lineWidth = 0;
		int line = 0;
		int drawX = x;
		while (line < maxLines) {
			int wrapped = 0;
			while (pos < length) {
				if (text.charAt(pos) == '[' || text.charAt(pos) == ']') {
					break;
				}
				if (lineWidth >= maxWidth - TextUtil.charWidth) {
					wrapped = 1;
					break;
				}
				lineWidth += TextUtil.charWidth;
				++pos;
			}
			// Empty runs between adjacent tags are not drawn.
			if (pos > segmentStart) {
				drawOutlinedText(graphics, text.substring(segmentStart, pos), drawX, y + line * TextUtil.lineHeight, 16777215, graphics.getColor(), 20);
			}
			drawX += measureMarkup(text.substring(segmentStart, pos));
			if (pos >= length) {
				return -1;
			}
			if (text.charAt(pos) == '[') {
				final int tagStart = pos;
				if (pos >= text.length() - 2) {
					// Stops before an unfinished tag and returns one position before it.
					return tagStart - 1;
				}
				if (text.charAt(pos + 1) == 'n') {
					pos = tagStart + 3;
					lineWidth = 0;
					++line;
					drawX = x;
				}
				else {
					final int colorIndex = text.charAt(pos + 1) - '0';
					// An out-of-range colour digit only logs the text and keeps the colour in use.
					if (colorIndex >= TextUtil.colorPalette.length) {
						System.out.println(new StringBuffer("String error!!!").append(text).toString());
					}
					else {
						TextUtil.pendingColor = TextUtil.colorPalette[colorIndex];
						graphics.setColor(TextUtil.pendingColor);
					}
					pos = tagStart + 2;
				}
			}
			else if (text.charAt(pos) == ']') {
				// A closing tag resets the outline to 0 and clears pendingColor, so the next page
				// carries no colour.
				graphics.setColor(0);
				TextUtil.pendingColor = -1;
				++pos;
			}
			if (wrapped != 0) {
				lineWidth = 0;
				++line;
				drawX = x;
			}
			segmentStart = pos;
		}
		return pos;
	}
	
	/**
	 * Starts paging from the beginning and finds where the second page begins.
	 */
	static void startParse(final String text, final int maxWidth, final int maxLines) {
		nextParseIndex = findParseEnd(text, maxWidth, maxLines, parseOffset = 0);
	}
	
	/**
	 * Moves to the next page and precomputes the one after it. Once the last page is reached, it
	 * returns true and changes nothing. A colour left open at the end of the previous page is
	 * carried into currentColor.
	 */
	static boolean continueParse(final String text, final int maxWidth, final int maxLines) {
		if (TextUtil.nextParseIndex == -1) {
			return true;
		}
		TextUtil.parseOffset = TextUtil.nextParseIndex;
		TextUtil.nextParseIndex = findParseEnd(text, maxWidth, maxLines, TextUtil.parseOffset);
		if (TextUtil.pendingColor != -1) {
			TextUtil.currentColor = TextUtil.pendingColor;
		}
		return false;
	}
	
	/**
	 * The argument is ignored.
	 */
	static void resetColor(final int unused) {
		TextUtil.currentColor = 0;
		TextUtil.pendingColor = -1;
	}
	
	// Returns the start of the last segment that fits in maxLines, or -1 when the text ends first.
	private static int findParseEnd(final String text, final int maxWidth, final int maxLines, final int start) {
		int pos = start;
		int segmentStart = start;
		final int length = text.length();
		int lineWidth = 0;
		int line = 0;
		while (line < maxLines) {
			int wrapped = 0;
			while (pos < length) {
				if (text.charAt(pos) == '[' || text.charAt(pos) == ']') {
					break;
				}
				if (lineWidth >= maxWidth - TextUtil.charWidth) {
					wrapped = 1;
					break;
				}
				lineWidth += TextUtil.charWidth;
				++pos;
			}
			if (pos >= length) {
				return -1;
			}
			if (text.charAt(pos) == '[') {
				final int tagStart = pos;
				// An unfinished tag ends the scan, and the current segment start is returned.
				if (pos >= text.length() - 2) {
					break;
				}
				if (text.charAt(pos + 1) == 'n') {
					lineWidth = 0;
					++line;
					// A line break restarts the segment after the three-character tag.
					segmentStart = (pos = tagStart + 3);
					continue;
				}
				pos += 2;
			}
			else if (text.charAt(pos) == ']') {
				++pos;
			}
			if (wrapped != 0) {
				lineWidth = 0;
				++line;
			}
			segmentStart = pos;
		}
		return segmentStart;
	}
	
	/**
	 * Counts one cell per visible character: '[' skips itself and the next character, and ']'
	 * counts nothing. For example, "[2AB]" measures two cells.
	 */
	private static int measureMarkup(final String text) {
		int width = 0;
		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == '[') {
				++i;
			}
			else if (text.charAt(i) != ']') {
				width += TextUtil.charWidth;
			}
		}
		return width;
	}
	
	/**
	 * ASCII letters and digits only; every other character counts as a word break.
	 */
	private static boolean isAlphanumeric(final char c) {
		if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return true;
		}
		return false;
	}
	
	// Finds where to break a line so that a word crossing maxWidth moves to the next line.
	private static int findWrapIndex(final String text, final int start, final int maxWidth) {
		if (text == null) {
			return -1;
		}
		int width = 0;
		for (int i = 0; i < text.length(); ++i) {
			// Breaks at the first character whose cell reaches maxWidth; with 8-pixel cells and
			// maxWidth 40, that is index 4. In "ab cdefg", index 4 is 'd' inside a word, so the
			// scan backs up to the space and returns 3, moving "cdefg" to the next line. Returns
			// -1 when everything fits. The start argument is not used.
			if ((width += TextUtil.charWidth) >= maxWidth) {
				int index = i;
				if (isAlphanumeric(text.charAt(index))) {
					--index;
					while (index >= 0 && isAlphanumeric(text.charAt(index))) {
						--index;
					}
					// A word that runs from the start of the text and does not fit is broken where
					// it crosses maxWidth.
					return index < 0 ? i : index + 1;
				}
				// A non-alphanumeric character at the limit is itself the break point.
				return index;
			}
		}
		return -1;
	}
	
	/**
	 * Also resets the marquee state, so one call restarts both scrolling effects.
	 */
	static void resetScroll() {
		TextUtil.scrollTick = 0;
		resetScrollOffsets();
	}
	
	/**
	 * Draws markup text clipped to a box and scrolls it up one pixel per call when its wrapped
	 * height is at least the box height. Each cycle of textHeight ticks holds still for 15 ticks
	 * and then scrolls. With textHeight 60, tick 100 gives 100 % 60 = 40 and draws 25 pixels above
	 * y. scrollTick advances on every call.
	 */
	static void drawScrollingText(final Graphics graphics, final String text, final int x, int y, final int width, final int height, int anchor) {
		final int tick = TextUtil.scrollTick;
		final int textHeight = countWrappedLines(text, TextUtil.font, width) * TextUtil.lineHeight;
		if ((anchor & 0x2) != 0x0) {
			y -= height / 2;
			anchor = (anchor & 0xFFFFFFFD) | 0x10;
		}
		// The clip extends 10 pixels past each side of the box and is reset to the full screen at
		// the end.
		graphics.setClip(x - 10, y, width + 20, height);
		// Horizontal centring is replaced by a left anchor.
		if ((anchor & 0x1) != 0x0) {
			anchor = (anchor & 0xFFFFFFFE) | 0x4;
		}
		if (textHeight >= height) {
			if (tick % textHeight < 15) {
				drawMarkupLines(graphics, text, x, y, anchor, width, 100, -1);
			}
			else {
				drawMarkupLines(graphics, text, x, y - tick % textHeight + 15, anchor, width, 100, -1);
			}
		}
		else {
			drawMarkupLines(graphics, text, x, y, anchor, width, 100, -1);
		}
		graphics.setClip(0, 0, 240, 320);
		++TextUtil.scrollTick;
	}
	
	/**
	 * The outline is three copies shifted down, right and down-right by one pixel, with the fill
	 * drawn on top at (x, y). The graphics colour is restored afterwards.
	 */
	static void drawOutlinedText(final Graphics graphics, final String text, final int x, final int y, final int color, final int outlineColor, final int anchor) {
		final int previousColor = graphics.getColor();
		graphics.setColor(outlineColor);
		drawText(graphics, text, x, y + 1, anchor);
		drawText(graphics, text, x + 1, y, anchor);
		drawText(graphics, text, x + 1, y + 1, anchor);
		graphics.setColor(color);
		drawText(graphics, text, x, y, anchor);
		graphics.setColor(previousColor);
	}
	
	/**
	 * Requires loadStrings to have filled the table.
	 */
	static String getString(final int index) {
		return TextUtil.strings[index];
	}
	
	static void resetScrollOffsets() {
		TextUtil.scrollX = 0;
		TextUtil.scrollFrames = 0;
	}
	
	/**
	 * Inside a 20-pixel-high clip, text narrower than the box is centred. Wider text is drawn
	 * still for 20 calls, then moves left one pixel per call until it has moved its width plus 20,
	 * then returns to the start and pauses again. The 10000-pixel width disables wrapping, and the
	 * reserved arguments and flag are ignored.
	 */
	static void drawMarqueeText(final Graphics graphics, final String text, final int x, final int y, final int width, final int reserved, final int reserved2, final int reserved3, final boolean flag) {
		graphics.setClip(x, y, width, 20);
		final int textWidth = measureMarkup(text);
		if (width < textWidth) {
			if (TextUtil.scrollFrames < 20) {
				drawMarkupLines(graphics, text, x, y, 20, 10000, 100, -1);
				++TextUtil.scrollFrames;
			}
			else {
				if (-TextUtil.scrollX < measureMarkup(text) + 20) {
					--TextUtil.scrollX;
				}
				else {
					TextUtil.scrollX = 0;
					TextUtil.scrollFrames = 0;
				}
				drawMarkupLines(graphics, text, x + TextUtil.scrollX, y, 20, 10000, 100, -1);
			}
		}
		else {
			drawMarkupLines(graphics, text, x + width / 2 - textWidth / 2, y, 20, 10000, 100, -1);
		}
		graphics.setClip(0, 0, 240, 320);
	}
	
	/**
	 * Hours are dropped: 3725 seconds gives 125 / 60 = 2 minutes and 5 seconds, drawn as "02:05"
	 * at fixed coordinates. The colon is passed with minDigits -1, so it gets no padding.
	 */
	static void drawTime(final Graphics graphics, final int seconds, final int reserved, final int reserved2) {
		final int minutes = seconds % 3600 / 60;
		final int secondsPart = seconds % 60;
		drawNumber(graphics, minutes, 100, 300, 0, 2, 2);
		drawDigits(graphics, ":", 116, 300, 0, 2, -1);
		drawNumber(graphics, secondsPart, 124, 300, 0, 2, 2);
	}
	
	/**
	 * Negative values keep their '-' sign, which drawDigits maps to its own glyph.
	 */
	public static void drawNumber(final Graphics graphics, final int value, final int x, final int y, final int anchor, final int style, final int minDigits) {
		drawDigits(graphics, new StringBuffer().append(value).toString(), x, y, anchor, style, minDigits);
	}
	
	private static void drawDigits(final Graphics graphics, String digits, int x, int y, final int anchor, final int style, final int minDigits) {
		// Left-pads with zeros, so 7 with minDigits 2 becomes "07"; minDigits -1 or 0 adds
		// nothing.
		while (digits.length() < minDigits) {
			digits = new StringBuffer().append("0").append(digits).toString();
		}
		// {first frame of the digit set, unused here, glyph height, extra spacing}
		final int[] metrics = new int[4];
		// Each style selects a digit set in digitSheet; styles outside 0 to 5 leave every metric
		// at 0.
		if (style == 0) {
			metrics[0] = 24;
			metrics[1] = 16;
			metrics[2] = 16;
			metrics[3] = 0;
		}
		else if (style == 1) {
			metrics[0] = 10;
			metrics[1] = 8;
			metrics[2] = 8;
			metrics[3] = -1;
		}
		else if (style == 2) {
			metrics[0] = 38;
			metrics[1] = 8;
			metrics[2] = 8;
			metrics[3] = 0;
		}
		else if (style == 3) {
			metrics[0] = 0;
			metrics[1] = 22;
			metrics[2] = 27;
			metrics[3] = 0;
		}
		else if (style == 4) {
			metrics[0] = 121;
			metrics[1] = 7;
			metrics[2] = 9;
			metrics[3] = 4;
		}
		else if (style == 5) {
			metrics[0] = 131;
			metrics[1] = 10;
			metrics[2] = 15;
			metrics[3] = 0;
		}
		// 0x2B covers HCENTER, VCENTER, RIGHT and BOTTOM, and only these anchors need the measured
		// size. A right anchor, for example, starts the digits their total width to the left.
		if ((anchor & 0x2B) != 0x0) {
			measureDigits(digits, metrics);
			if ((anchor & 0x8) != 0x0) {
				x -= TextUtil.digitWidth;
			}
			else if ((anchor & 0x1) != 0x0) {
				x -= TextUtil.digitWidth >> 1;
			}
			if ((anchor & 0x20) != 0x0) {
				y -= TextUtil.digitHeight;
			}
			else if ((anchor & 0x2) != 0x0) {
				y -= TextUtil.digitHeight >> 1;
			}
		}
		int drawX = x;
		final int drawY = y;
		int i = 0;
		while (i < digits.length()) {
			final char c = digits.charAt(i);
			// Digits map to frames counting up from metrics[0], and '+', '-', '/', ':' and '%'
			// take offsets 10 to 14 after that start. In style 2, '7' is frame 45 and ':' is frame
			// 51.
			int frame = c - '0' + metrics[0];
			if (c == '/') {
				frame = metrics[0] + 12;
			}
			else if (c == '+') {
				frame = metrics[0] + 10;
			}
			else if (c == '-') {
				frame = metrics[0] + 11;
			}
			else if (c == ':') {
				frame = metrics[0] + 13;
			}
			else if (c == '%') {
				frame = metrics[0] + 14;
			}
			// The advance is the width of the first module in the glyph's frame, read from that
			// frame's first four-value module record, plus the style's extra spacing.
			final int module = TextUtil.digitSheet.frameModuleData[TextUtil.digitSheet.frameModuleStart[frame] << 2] & 0xFF;
			TextUtil.digitSheet.drawFrame(graphics, frame, drawX, drawY, 0, 0, 0);
			drawX += (TextUtil.digitSheet.moduleWidths[module] & 0xFF) + metrics[3];
			++i;
		}
	}
	
	/**
	 * Sums the same advances as drawDigits into digitWidth and sets digitHeight to the style's
	 * glyph height. Here '/' uses frame 40 regardless of style.
	 */
	private static void measureDigits(final String digits, final int[] metrics) {
		int width = 0;
		TextUtil.digitWidth = 0;
		TextUtil.digitHeight = metrics[2];
		for (int i = 0; i < digits.length(); ++i) {
			final char c = digits.charAt(i);
			int frame = c - '0' + metrics[0];
			if (c == '/') {
				frame = 40;
			}
			else if (c == '+') {
				frame = metrics[0] + 10;
			}
			else if (c == '-') {
				frame = metrics[0] + 11;
			}
			else if (c == ':') {
				frame = metrics[0] + 13;
			}
			else if (c == '%') {
				frame = metrics[0] + 14;
			}
			final int module = TextUtil.digitSheet.frameModuleData[TextUtil.digitSheet.frameModuleStart[frame] << 2] & 0xFF;
			width = (width + (TextUtil.digitSheet.moduleWidths[module] & 0xFF) + metrics[3]);
		}
		if (width > TextUtil.digitWidth) {
			TextUtil.digitWidth = width;
		}
	}
}
