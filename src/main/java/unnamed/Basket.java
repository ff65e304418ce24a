package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The fixed target the ball is launched toward. atLeftEnd picks which end of the court is used.
 */
public final class Basket extends Sprite implements GameData {

	boolean atLeftEnd;

	public Basket() {
		type = 12;
		animator = GameCanvas.getWorldActor(typeActorIds[type]);
		updateBounds();
		power = 200;
	}

	/**
	 * axis 0, 1 and 2 select x, y and z. Only x depends on the end (40 or 603). Any axis other than
	 * 0 or 1 returns the z value, 256.
	 */
	static int getAimCoord(Basket actor, int axis) {
		// Both ends share y -85 and z 256. These are the rim coordinates BasketballPlayer uses for
		// aimAt, the dunk snap and distanceToBasketSquared.
		int i = 0;
		if (actor.atLeftEnd) {
			if (axis == 0) {
				i = 40;
			} else if (axis == 1) {
				i = -85;
			} else {
				i = 256;
			}
		} else {
			if (axis == 0) {
				i = 603;
			} else if (axis == 1) {
				i = -85;
			} else {
				i = 256;
			}

		}

		return i;
	}

	final boolean draw(Graphics g) {
		super.draw(g);
		return true;
	}
}
