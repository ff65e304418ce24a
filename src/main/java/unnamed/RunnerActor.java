package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The fixed target the ball is launched toward. Its facing picks which end of the court is used.
 */
public final class RunnerActor extends Sprite implements GameData {

	boolean hasBall;

	public RunnerActor() {
		type = 12;
		animator = GameCanvas.getWorldActor(typeActorIds[type]);
		updateBounds();
		power = 200;
	}

	/**
	 * type 0, 1 and 2 select x, y and z. Only x depends on facing (40 or 603). Any type other than
	 * 0 or 1 returns the z value, 256.
	 */
	static int getSpawnOffset(RunnerActor actor, int type) {
		int i = 0;
		boolean flag = actor.hasBall;
		if (flag) {
			if (type == 0) {
				i = 40;
			} else if (type == 1) {
				i = -85;
			} else {
				i = 256;
			}
		} else {
			if (type == 0) {
				i = 603;
			} else if (type == 1) {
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
