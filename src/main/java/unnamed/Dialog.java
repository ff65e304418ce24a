package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Painters for the full-screen online dialogs of MainCanvas (states 210 to 216). Those states have
 * no screen of their own, so the message clears the screen first.
 */
final class Dialog
{
	/**
	 * Clears the screen and draws the message wrapped to the width w less a 20-pixel margin on
	 * each side, in the graphics colour the caller has set, from (x, y) down at most h pixels.
	 */
	static void drawMessage(Graphics g, String msg, int x, int y, int w, int h, int anchor)
	{
		// Save the caller's colour first: the black fill below replaces it, and the text is then
		// drawn in it over black.
		int color = g.getColor();
		// Reset the clip to the whole 240x320 screen so the fill covers it, whatever clip the
		// caller left set.
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		TextUtil.setTextColors(g, color, 0);
		// Lines allowed are h divided by the line height, rounded down; w - 40 takes off both
		// 20-pixel margins.
		TextUtil.drawWrappedLines(g, msg, x, y, anchor, w - 40, h / TextUtil.lineHeight);
	}

	/**
	 * Soft-key labels: indexes into the canvas's button labels (3 yes, 4 no, 1 back), -1 for none.
	 */
	static void drawOptions(Graphics g, int left, int right)
	{
		GameCanvas.drawButtons(left, right);
	}
}
