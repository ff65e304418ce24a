package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;

/**
 * What the scene's scripts, text and weather do with data the placeholders never hold: a flag past
 * the low 16 bits, a word wider than its box, snow after rain. No display is needed.
 */
public class SceneDataTest {

	static Object field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static void setField(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@Test
	public void scriptFlagStepsSetAndClearAllFourBytes() throws Exception {
		Sprite actor = new Sprite();
		actor.kind = 7;
		actor.flags = 0x00000001;
		SceneManager.addSprite(actor);
		// One script, one track on actor 7: at tick 1 set 0x01020304, at tick 2 clear 0x01000004,
		// then a last empty step at tick 9 that keeps the script running.
		byte[] data = {1, 0, 0, 1, 0, 0,
				2, 0, 7, 0, 3, 0,
				1, 0, 1, 23, 4, 3, 2, 1,
				2, 0, 1, 24, 4, 0, 0, 1,
				9, 0, 0};
		ScriptRunner.load(data);
		ScriptRunner.startScript(0, false);
		ScriptRunner.update(false);
		ScriptRunner.update(false);
		assertEquals(0x01020305, actor.flags);
		ScriptRunner.update(false);
		assertEquals(0x00020301, actor.flags);
		SceneManager.removeSprite(actor);
	}

	@Test
	public void aWordWiderThanItsBoxIsBrokenWhereItCrossesTheEdge() throws Exception {
		setField(TextUtil.class, "charWidth", 6);
		// "Basket" fills the 40-pixel box, "ball" takes a second line; the count adds one.
		assertEquals(3, TextUtil.countWrappedLines("Basketball", null, 40));
		// A word after a space still moves to the next line whole, before it is broken there.
		assertEquals(4, TextUtil.countWrappedLines("a Basketball", null, 40));
	}

	@Test
	public void snowAfterRainLaysItsFlakesOutAgain() throws Exception {
		GameCanvas.random = new Random(5);
		setField(BackgroundScene.class, "rainSprite", ActorTest.sheet("/sr"));
		ActorTest.CountingGraphics g = new ActorTest.CountingGraphics() {
			public void drawLine(int x1, int y1, int x2, int y2) {
			}
		};
		BackgroundScene.drawSnow(g, 0xffffff, 0, 0);
		BackgroundScene.drawRain(g, false);
		BackgroundScene.drawSnow(g, 0xffffff, 0, 0);
		int[] x = (int[]) field(BackgroundScene.class, "flakeX");
		int[] y = (int[]) field(BackgroundScene.class, "flakeY");
		java.util.HashSet<Integer> spots = new java.util.HashSet<Integer>();
		for (int i = 0; i < x.length; i++) {
			spots.add(x[i] * 1000 + y[i]);
		}
		assertTrue("the flakes are spread, not in a few spots: " + spots.size(), spots.size() > 60);
	}
}
