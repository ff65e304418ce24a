package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: modules (plain rectangles), frames built from modules plus collision rects,
 * animations (frame lists with durations, each with its own play clock) and palettes (colour
 * tables), drawn through per-palette image caches.
 *
 * Binary format read by load(data, offset); all numbers little-endian, as in the packs:
 * <pre>
 *   u8  P                       palette count
 *   u8  C                       colours per palette
 *   P*C u32                     ARGB colours, palette by palette
 *   u16 M                       module count
 *   M * { u8 w, u16 h, u8 fill, u8 outline }   size and colour indices (255 = none; a module
 *                               without outline is filled to its edge)
 *   u16 F                       frame count
 *   F * { u8 n, n * { u8 module, u8 transform, i16 dx, i16 dy },
 *         u8 r, r * { i16 x0, i16 y0, i16 x1, i16 y1 } }
 *                               modules placed relative to the frame anchor (transform 1 = flip X,
 *                               2 = flip Y); rect 0 = body box, rect 1 = reach box
 *   u16 A                       animation count
 *   A * { u8 k, k * { u8 frame, u8 duration } }   duration 0 = hold forever
 * </pre>
 * Draw flags: 1 mirrors X, 2 mirrors Y; the caller's other bits (16, 32, 64, 128, 256) are
 * ignored.
 */
public final class Actor {

	/** Image cache [palette][module]. */
	Image[][] palettes;
	/** Current palette. */
	int currentPalette;
	/** The look of the equipped item + 1 (0 = none); the placeholder art has one look only. */
	int variant;
	/**
	 * Colour tables, [palette][index] in ARGB. setData grows this array and palettes together, so
	 * both always have the same number of rows.
	 */
	private int[][] colours;
	byte[] moduleWidths;
	private short[] moduleHeights;
	private byte[] moduleFill, moduleLine;
	/** 4 bytes per frame-module entry: module, transform, 0, 0. */
	byte[] frameModuleData;
	/** Offset of each frame-module entry from the frame anchor. */
	private short[] frameModuleX, frameModuleY;
	/** First frame-module entry of each frame (one extra closes the last frame). */
	short[] frameModuleStart;
	private short[] frameRects;
	private short[] frameRectStart;
	private byte[] animFrames, animDurations;
	private short[] animStart;
	private int[] clockFrame, clockTick;

	/**
	 * Replaces every table from the format in the class comment, starting at offset. Every cache
	 * row starts null until buildCache or finishLoad runs. Until then drawFrame paints each module
	 * through drawModule. All play clocks start at frame 0, tick 0.
	 */
	void load(byte[] data, int offset) {
		int p = offset;
		int paletteCount = data[p++] & 0xFF;
		int colourCount = data[p++] & 0xFF;
		colours = new int[paletteCount][colourCount];
		for (int i = 0; i < paletteCount; i++) {
			for (int j = 0; j < colourCount; j++, p += 4) {
				// Little-endian, so the first byte is the lowest: bytes 10 20 30 FF (hex) give
				// 0xFF302010.
				colours[i][j] = (data[p] & 0xFF) | (data[p + 1] & 0xFF) << 8 | (data[p + 2] & 0xFF) << 16
						| (data[p + 3] & 0xFF) << 24;
			}
		}
		int count = u16(data, p);
		p += 2;
		moduleWidths = new byte[count];
		moduleHeights = new short[count];
		moduleFill = new byte[count];
		moduleLine = new byte[count];
		for (int i = 0; i < count; i++) {
			moduleWidths[i] = data[p];
			moduleHeights[i] = (short) u16(data, p + 1);
			moduleFill[i] = data[p + 3];
			moduleLine[i] = data[p + 4];
			p += 5;
		}
		count = u16(data, p);
		p += 2;
		// First pass sizes the tables, second pass fills them.
		int entries = 0, rects = 0;
		// The sizing pass walks its own cursor q so that p still points at the first frame for the
		// filling pass. A module entry is 6 bytes and a rect is 8 (r << 3).
		for (int i = 0, q = p; i < count; i++) {
			int n = data[q++] & 0xFF;
			entries += n;
			q += n * 6;
			int r = data[q++] & 0xFF;
			rects += r;
			q += r << 3;
		}
		// Only bytes 0 and 1 of each 4-byte entry are written, so bytes 2 and 3 stay 0.
		frameModuleData = new byte[entries << 2];
		frameModuleX = new short[entries];
		frameModuleY = new short[entries];
		// One extra slot lets frame i's entries be read as start[i] up to start[i + 1] without a
		// special case for the last frame.
		frameModuleStart = new short[count + 1];
		frameRects = new short[rects << 2];
		frameRectStart = new short[count + 1];
		entries = 0;
		rects = 0;
		for (int i = 0; i < count; i++) {
			frameModuleStart[i] = (short) entries;
			int n = data[p++] & 0xFF;
			for (int j = 0; j < n; j++, entries++, p += 6) {
				frameModuleData[entries << 2] = data[p];
				frameModuleData[(entries << 2) + 1] = data[p + 1];
				// The short cast makes the stored u16 signed, so 0xFFF6 becomes -10 and a module
				// can sit left of or above the anchor.
				frameModuleX[entries] = (short) u16(data, p + 2);
				frameModuleY[entries] = (short) u16(data, p + 4);
			}
			frameRectStart[i] = (short) rects;
			int r = data[p++] & 0xFF;
			// Four shorts per rect, copied in file order x0, y0, x1, y1.
			for (int j = 0; j < r << 2; j++, p += 2) {
				frameRects[(rects << 2) + j] = (short) u16(data, p);
			}
			rects += r;
		}
		frameModuleStart[count] = (short) entries;
		frameRectStart[count] = (short) rects;
		count = u16(data, p);
		p += 2;
		animStart = new short[count + 1];
		int total = 0;
		// The same two passes as the frames. Each animation takes 1 + 2k bytes.
		for (int i = 0, q = p; i < count; i++) {
			int k = data[q] & 0xFF;
			total += k;
			q += 1 + (k << 1);
		}
		animFrames = new byte[total];
		animDurations = new byte[total];
		total = 0;
		for (int i = 0; i < count; i++) {
			animStart[i] = (short) total;
			int k = data[p++] & 0xFF;
			for (int j = 0; j < k; j++) {
				animFrames[total] = data[p++];
				animDurations[total++] = data[p++];
			}
		}
		animStart[count] = (short) total;
		clockFrame = new int[count];
		clockTick = new int[count];
		// One cache row per loaded palette, all null until built.
		palettes = new Image[paletteCount][];
	}

	private static int u16(byte[] data, int p) {
		return (data[p] & 0xFF) | (data[p + 1] & 0xFF) << 8;
	}

	/** Colour table i (ARGB); palette i's cache must be built again to show it. */
	void setData(int i, int[] table) {
		// A palette index past the end grows both arrays to i + 1 rows, and the new slots stay
		// null. An existing cache of palette i is not rebuilt here.
		if (i >= colours.length) {
			int[][] grown = new int[i + 1][];
			System.arraycopy(colours, 0, grown, 0, colours.length);
			colours = grown;
			Image[][] cache = new Image[i + 1][];
			System.arraycopy(palettes, 0, cache, 0, palettes.length);
			palettes = cache;
		}
		colours[i] = table;
	}

	/** Drops the built images; the colour tables stay, so buildPalette can build them again. */
	void clearData() {
		palettes = new Image[colours.length][];
	}

	/**
	 * Builds the image cache of palette pal for modules first..last (-1 = the last module), with
	 * the colours of palette palCopy (-1 = pal's own).
	 */
	void buildCache(int pal, int first, int last, int palCopy) {
		build(pal, first, last, colours[palCopy < 0 ? pal : palCopy]);
	}

	/** As buildCache, painted with the colour table pal of the partner sheet. */
	void buildCacheFrom(int pal, int first, int last, Actor partner) {
		// Uses the partner's palette pal when it has one, otherwise the partner's palette 0.
		build(pal, first, last, partner.colours[pal < partner.colours.length ? pal : 0]);
	}

	private void build(int pal, int first, int last, int[] table) {
		// An index past the loaded palettes first registers the table under pal, so palettes[pal]
		// exists below.
		if (pal >= palettes.length) {
			setData(pal, table);
		}
		if (last < 0) {
			last = moduleWidths.length - 1;
		}
		if (palettes[pal] == null) {
			palettes[pal] = new Image[moduleWidths.length];
		}
		// first..last is inclusive. A module with zero width or height gets no image, so drawFrame
		// sends it to drawModule.
		for (int m = first; m <= last; m++) {
			int w = moduleWidths[m] & 0xFF, h = moduleHeights[m];
			if (w == 0 || h == 0) {
				continue;
			}
			int fill = colour(table, moduleFill[m]), line = colour(table, moduleLine[m]);
			// Outline index 255 means no outline, so the border takes the fill colour and the
			// whole rectangle is filled.
			if ((moduleLine[m] & 0xFF) == 255) {
				line = fill;
			}
			int[] rgb = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// A one-pixel border. In a 4x3 module only pixels (1,1) and (2,1) take the
					// fill colour.
					rgb[y * w + x] = (x == 0 || y == 0 || x == w - 1 || y == h - 1) ? line : fill;
				}
			}
			// With processAlpha true the colour's alpha is kept, so a colour with alpha 0 leaves
			// the pixel transparent.
			palettes[pal][m] = Image.createRGBImage(rgb, w, h, true);
		}
	}

	private static int colour(int[] table, byte index) {
		int i = index & 0xFF;
		// A null table or an index past its end gives 0, which is fully transparent. Index 255
		// ends here whenever the table holds fewer than 256 colours.
		return (table == null || i >= table.length) ? 0 : table[i];
	}

	/** Finishes a sheet: the current palette gets its cache if nothing built it yet. */
	void finishLoad() {
		// currentPalette must be below palettes.length here, or the array access throws.
		if (palettes[currentPalette] == null) {
			buildCache(currentPalette, 0, -1, -1);
		}
	}

	/** Selects the palette drawn. */
	void setPalette(int pal) {
		currentPalette = pal;
	}

	/** Selects the equipped-item look (item + 1, 0 = none). */
	void setLook(int look) {
		variant = look;
	}

	int getFrameCount(int anim) {
		return animStart[anim + 1] - animStart[anim];
	}

	int getFrameDuration(int anim, int aframe) {
		return animDurations[animStart[anim] + aframe] & 0xFF;
	}

	private int frameOf(int anim, int aframe) {
		return animFrames[animStart[anim] + aframe] & 0xFF;
	}

	/**
	 * Plays animation anim at (x - hx, y - hy) on its own clock and advances the clock one tick.
	 * Returns true once a play without loop has reached its end; it then holds the last frame
	 * until restart(anim).
	 */
	boolean draw(Graphics g, int anim, int x, int y, int flags, int hx, int hy, boolean loop) {
		// An animation without frames counts as finished at once and draws nothing.
		int count = getFrameCount(anim);
		if (count == 0) {
			return true;
		}
		int f = clockFrame[anim];
		// done holds once the clock has passed the last frame, and that frame keeps being shown.
		boolean done = f >= count;
		drawFrame(g, frameOf(anim, done ? count - 1 : f), x, y, flags, hx, hy);
		if (!done) {
			int duration = getFrameDuration(anim, f);
			// The tick only counts for nonzero durations. With durations {2, 3} frame 0 shows for
			// 2 calls and frame 1 for 3, and the 5th call returns true when not looping.
			if (duration != 0 && ++clockTick[anim] >= duration) {
				clockTick[anim] = 0;
				if (++f >= count) {
					if (loop) {
						f = 0;
					} else {
						done = true;
					}
				}
				// Stored even when done, so clockFrame == count marks the play as finished until
				// restart.
				clockFrame[anim] = f;
			}
		}
		return done;
	}

	/** Restarts the play clock of animation anim. */
	void restart(int anim) {
		clockFrame[anim] = 0;
		clockTick[anim] = 0;
	}

	/** Paints frame aframe of animation anim. */
	void drawFrame(Graphics g, int anim, int aframe, int x, int y, int flags, int hx, int hy) {
		drawFrame(g, frameOf(anim, aframe), x, y, flags, hx, hy);
	}

	/** Paints raw frame frame at (x - hx, y - hy). */
	void drawFrame(Graphics g, int frame, int x, int y, int flags, int hx, int hy) {
		// With no cache row for the current palette, every module goes through drawModule.
		Image[] cache = currentPalette < palettes.length ? palettes[currentPalette] : null;
		for (int i = frameModuleStart[frame]; i < frameModuleStart[frame + 1]; i++) {
			int m = frameModuleData[i << 2] & 0xFF;
			// The draw flags are XORed into the module's own flips, so a flipped module in a
			// mirrored draw ends up unflipped.
			int transform = (frameModuleData[(i << 2) + 1] ^ flags) & 3;
			int w = moduleWidths[m] & 0xFF, h = moduleHeights[m];
			int mx = frameModuleX[i], my = frameModuleY[i];
			if ((flags & 1) != 0) {
				// Mirrors about the anchor. A module at dx 5 with width 10 moves to -15, covering
				// -15..-5.
				mx = -mx - w;
			}
			if ((flags & 2) != 0) {
				my = -my - h;
			}
			if (cache != null && cache[m] != null) {
				// Anchor 20 is Graphics.TOP | Graphics.LEFT.
				g.drawRegion(cache[m], 0, 0, w, h, region(transform), x - hx + mx, y - hy + my, 20);
			} else {
				drawModule(g, m, x - hx + mx, y - hy + my, transform);
			}
		}
	}

	// Flip X is MIDP's TRANS_MIRROR (2), flip Y is TRANS_MIRROR_ROT180 (1).
	private static int region(int transform) {
		// Both flips (3) map to 3, which is TRANS_ROT180.
		return ((transform & 1) != 0 ? 2 : 0) ^ ((transform & 2) != 0 ? 1 : 0);
	}

	/** Paints one module directly with the current palette's colours, without the cache. */
	void drawModule(Graphics g, int module, int x, int y, int transform) {
		int[] table = currentPalette < colours.length ? colours[currentPalette] : null;
		int w = moduleWidths[module] & 0xFF, h = moduleHeights[module];
		int fill = colour(table, moduleFill[module]), line = colour(table, moduleLine[module]);
		// A colour with alpha 0 is skipped. The transform is not needed, because a plain rectangle
		// looks the same flipped.
		if ((fill >>> 24) != 0) {
			g.setColor(fill);
			g.fillRect(x, y, w, h);
		}
		if ((moduleLine[module] & 0xFF) != 255 && (line >>> 24) != 0) {
			g.setColor(line);
			// width - 1 and height - 1 make drawRect cover exactly w by h pixels, matching the
			// border of the cached image.
			g.drawRect(x, y, w - 1, h - 1);
		}
	}

	/** Writes {x0,y0,x1,y1} of rect rect (-1 = whole frame) of frame aframe of anim anim. */
	void getFrameBounds(short[] out, int anim, int aframe, int rect, int flags, int hx, int hy) {
		getBounds(out, frameOf(anim, aframe), rect, flags, hx, hy);
	}

	/** Writes {x0,y0,x1,y1} of rect rect of raw frame frame; -1 or a missing rect = whole frame. */
	void getBounds(short[] out, int frame, int rect, int flags, int hx, int hy) {
		int x0, y0, x1, y1;
		// A rect index the frame does not have falls back to the union of its modules.
		if (rect >= 0 && frameRectStart[frame] + rect < frameRectStart[frame + 1]) {
			int r = (frameRectStart[frame] + rect) << 2;
			x0 = frameRects[r];
			y0 = frameRects[r + 1];
			x1 = frameRects[r + 2];
			y1 = frameRects[r + 3];
		} else {
			// Starts from the extremes. A frame without modules leaves x0 > x1 and collapses to
			// all zeros below.
			x0 = y0 = Short.MAX_VALUE;
			x1 = y1 = Short.MIN_VALUE;
			for (int i = frameModuleStart[frame]; i < frameModuleStart[frame + 1]; i++) {
				int m = frameModuleData[i << 2] & 0xFF;
				int mx = frameModuleX[i], my = frameModuleY[i];
				x0 = Math.min(x0, mx);
				y0 = Math.min(y0, my);
				x1 = Math.max(x1, mx + (moduleWidths[m] & 0xFF));
				y1 = Math.max(y1, my + moduleHeights[m]);
			}
			if (x0 > x1) {
				x0 = y0 = x1 = y1 = 0;
			}
		}
		// Mirroring negates and swaps the ends, so x 2..10 becomes -10..-2.
		if ((flags & 1) != 0) {
			int t = x0;
			x0 = -x1;
			x1 = -t;
		}
		if ((flags & 2) != 0) {
			int t = y0;
			y0 = -y1;
			y1 = -t;
		}
		// Results are cut to short after the anchor is subtracted.
		out[0] = (short) (x0 - hx);
		out[1] = (short) (y0 - hy);
		out[2] = (short) (x1 - hx);
		out[3] = (short) (y1 - hy);
	}

	/** Writes the bounds of all frames of animation anim together. */
	void getAnimBounds(short[] out, int anim) {
		// Uses whole-frame bounds with no flags and anchor 0. An animation without frames leaves
		// out at MAX_VALUE/MIN_VALUE.
		short[] one = new short[4];
		out[0] = out[1] = Short.MAX_VALUE;
		out[2] = out[3] = Short.MIN_VALUE;
		for (int i = 0; i < getFrameCount(anim); i++) {
			getBounds(one, frameOf(anim, i), -1, 0, 0, 0);
			out[0] = (short) Math.min(out[0], one[0]);
			out[1] = (short) Math.min(out[1], one[1]);
			out[2] = (short) Math.max(out[2], one[2]);
			out[3] = (short) Math.max(out[3], one[3]);
		}
	}
}
