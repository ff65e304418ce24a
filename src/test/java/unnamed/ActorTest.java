/*
 * Loads sprite sheets into Actor objects and checks how they play and paint without a display.
 * Each test builds its sheet through sheet, which reads the whole resource into bytes for
 * Actor.load, and paints into CountingGraphics. The checks cover one-shot and looping animation
 * clocks, mirrored reach boxes, palette tables after a cache clear, and digit widths.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The shipped sprite sheets as the game reads and plays them. */
public class ActorTest {

	/** Counts what a sheet paints; no display is needed. */
	static class CountingGraphics extends Graphics {
		/**
		 * Each fill, outline or region draw adds one, so a test can tell whether a draw call
		 * painted anything.
		 */
		int painted;

		public void setColor(int rgb) {
		}

		public void fillRect(int x, int y, int w, int h) {
			painted++;
		}

		public void drawRect(int x, int y, int w, int h) {
			painted++;
		}

		public void drawRegion(Image src, int x, int y, int w, int h, int t, int dx, int dy, int anchor) {
			painted++;
		}
	}

	static Actor sheet(String path) throws Exception {
		InputStream in = ActorTest.class.getResourceAsStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0;) {
			out.write(c);
		}
		Actor actor = new Actor();
		actor.load(out.toByteArray(), 0);
		return actor;
	}

	@Test
	public void bannerPlaysOnceThenHoldsUntilRestarted() throws Exception {
		Actor banners = sheet("/m12");
		CountingGraphics g = new CountingGraphics();
		int ticks = 0;
		// draw returns true once a one-shot animation has ended, and ticks counts the false
		// returns before that. The cap of 1000 stops a sheet that never ends.
		while (!banners.draw(g, 0, 120, 160, 0, 0, 0, false)) {
			ticks++;
			assertTrue("banner never ends", ticks < 1000);
		}
		// For a frame duration d, the first true comes on call d, so d - 1 calls returned false
		// before it.
		assertEquals(banners.getFrameDuration(0, 0) - 1, ticks);
		assertTrue(banners.draw(g, 0, 120, 160, 0, 0, 0, false));
		assertTrue(g.painted > ticks);
		banners.restart(0);
		assertFalse(banners.draw(g, 0, 120, 160, 0, 0, 0, false));
	}

	@Test
	public void loopingAnimationNeverReportsDoneAndClocksAreSeparate() throws Exception {
		Actor effects = sheet("/s13");
		CountingGraphics g = new CountingGraphics();
		for (int i = 0; i < 100; i++) {
			// The last argument true loops animation 0, so it stays unfinished even after 100
			// calls.
			assertFalse(effects.draw(g, 0, 0, 0, 0, 0, 0, true));
		}
		// anim 1 has its own clock: it still starts from its first tick
		int ticks = 1;
		// ticks starts at 1 so that the count includes the call that returns true. A count equal
		// to the frame count shows that the 100 ticks of animation 0 did not advance it.
		while (!effects.draw(g, 1, 0, 0, 0, 0, 0, false)) {
			ticks++;
		}
		assertEquals(effects.getFrameCount(1), ticks);
	}

	@Test
	public void mirroringTurnsTheReachBoxToTheOtherSide() throws Exception {
		Actor body = sheet("/s0");
		short[] left = new short[4], right = new short[4], whole = new short[4];
		body.getFrameBounds(left, 0, 0, 1, 0, 0, 0);
		body.getFrameBounds(right, 0, 0, 1, 1, 0, 0);
		assertTrue(left[0] < -left[2]);
		// Mirroring negates and swaps the horizontal edges, so x0 and x2 become -x2 and -x0, while
		// y is unchanged.
		assertEquals(-left[2], right[0]);
		assertEquals(-left[0], right[2]);
		assertEquals(left[1], right[1]);
		// a frame with no rect 2 gives its whole bounds, shifted by the hot spot
		body.getFrameBounds(whole, 0, 0, 2, 0, 10, 5);
		body.getFrameBounds(left, 0, 0, -1, 0, 0, 0);
		// The hot spot (10, 5) is subtracted from the edges, so x0 becomes x0 - 10 and y1 becomes
		// y1 - 5.
		assertEquals(left[0] - 10, whole[0]);
		assertEquals(left[3] - 5, whole[3]);
	}

	@Test
	public void paletteTablesOutliveClearedCaches() throws Exception {
		Actor jersey = sheet("/s1");
		// Setting table 9 grows palettes to 10 entries, while the built cache for it stays null.
		jersey.setData(9, GameData.T1[9]);
		assertEquals(10, jersey.palettes.length);
		assertNull(jersey.palettes[9]);
		jersey.clearData();
		assertEquals(10, jersey.palettes.length);
		// without a built cache the frame is painted straight from the colour table
		jersey.setPalette(9);
		CountingGraphics g = new CountingGraphics();
		jersey.drawFrame(g, 0, 0, 100, 100, 0, 0, 0);
		assertTrue(g.painted > 0);
	}

	@Test
	public void digitAdvanceIsTheFirstModuleWidthOfEachStyle() throws Exception {
		Actor digits = sheet("/m0");
		// TextUtil: style 0 starts at frame 24 (16 wide), style 3 at 0 (22), style 5 at 131 (10)
		int[][] styles = { { 24, 16 }, { 0, 22 }, { 131, 10 }, { 121, 7 } };
		for (int i = 0; i < styles.length; i++) {
			for (int d = 0; d < 10; d++) {
				int frame = styles[i][0] + d;
				// The first module entry of a frame sits at frameModuleStart << 2, four slots per
				// entry. Its first byte, read unsigned, is the module index.
				int module = digits.frameModuleData[digits.frameModuleStart[frame] << 2] & 0xFF;
				assertEquals(styles[i][1], digits.moduleWidths[module] & 0xFF);
			}
		}
	}
}
