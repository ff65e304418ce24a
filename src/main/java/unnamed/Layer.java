package unnamed;

import javax.microedition.lcdui.Graphics;

/** A scene layer drawn over the world (BackgroundScene scene state 2). */
interface Layer {
	void draw(Graphics g, int x, int y);

	void update();

	void reset();
}
