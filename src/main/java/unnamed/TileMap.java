/*
 * Loads a level's tile layers from a packed resource and draws them through a 256×336 offscreen
 * image that acts as a wrapping ring of 16×21 tiles, each 16 pixels. loadLevel fills the static
 * layer arrays. prepareSprites(0) and then prepareSprites(1) load the two sprite sheets, and
 * createOffscreen must run before render. Each render draws into the ring only the columns and
 * rows the view newly reaches, keeps the range it covered, and then copies the ring to the 240×320
 * screen in up to four clipped pieces.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap implements GameData {
	/**
	 * Id of the base sheet last requested, so a scene with the same id skips reloading. It is
	 * stored before the load, so a null result is not retried for that id.
	 */
	private static int cachedBaseId = -1;
	private static int cachedOverlayId = -1;
	/**
	 * Dimensions in tiles read after the most recent layer. After loadLevel they belong to the
	 * tile layer, and getTile and the vertical scaling in render use them.
	 */
	private static int mapWidth;
	private static int mapHeight;
	private static byte[] tileLayer;
	private static byte[] flagLayer;
	private static byte[] baseLayer;
	private static byte[] overlayLayer;
	private static byte[] overlayFlags;
	/**
	 * Dimensions read after the overlay layer. drawTiles uses levelWidth as the row stride for
	 * both drawn layers.
	 */
	private static int levelWidth;
	private static int levelHeight;
	private static Image offscreen;
	private static Graphics offscreenGraphics;
	private static int viewMinX;
	private static int viewMaxX;
	/**
	 * Holds up to 300 queued writes of three shorts each: the byte value, the baseLayer index, and
	 * a marker that is -1 when the entry is free.
	 */
	private static short[] pendingWrites = new short[300 * 3];
	private static int pendingCount;
	private static Actor baseSprites;
	private static Actor overlaySprites;
	/**
	 * Makes render repaint every visible tile on its next call. It is set by createOffscreen, by
	 * prepareSprites(1), and whenever the new range does not overlap the last one.
	 */
	private static boolean fullRedraw;
	private static int lastStartCol;
	private static int lastStartRow;
	private static int lastEndCol;
	private static int lastEndRow;
	public static int cursor;

	/**
	 * Reads a layer's bytes, then the next entry's width and height; each call overwrites mapWidth
	 * and mapHeight.
	 */
	private static byte[] readLayer(int index) throws IOException {
		byte[] layer = ResourceLoader.readBytes(index);
		ResourceLoader.seekEntry(index + 1);
		mapWidth = ResourceLoader.readUnsignedShort();
		mapHeight = ResourceLoader.readUnsignedShort();
		return layer;
	}

	/**
	 * Entries are read in a fixed order: base layer (1), overlay (6) and its flags (8), then tile
	 * layer (3) and its flags (5). The pixel size uses the tile layer's size times 16, so a 20×30
	 * map is 320×480 pixels.
	 */
	static void loadLevel(int levelId) throws IOException {
		ResourceLoader.openResource(resourceNames[levelId]);
		baseLayer = readLayer(1);
		overlayLayer = readLayer(6);
		overlayFlags = ResourceLoader.readBytes(8);
		levelWidth = mapWidth;
		levelHeight = mapHeight;
		tileLayer = readLayer(3);
		TileMap.flagLayer = ResourceLoader.readBytes(5);
		pixelWidth = mapWidth << 4;
		pixelHeight = mapHeight << 4;
		ResourceLoader.closeResource();
	}

	public static int pixelWidth;
	public static int pixelHeight;

	public static void resetScroll() {
		viewMinX = 0;
		viewMaxX = TileMap.mapWidth << 4;
	}

	static void render(Graphics graphics, int pixelX, int pixelY) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		// Maps the camera position in pixels onto the ring's pixel origin, scaling by level width
		// over view width in tiles; a view range of exactly 16 tiles (or a map 21 tiles tall) has
		// nothing to scale by, and the position is taken as it is.
		int spanX = (viewMaxX - viewMinX) / 16 - 16;
		int originX = spanX == 0 ? pixelX - viewMinX : (pixelX - viewMinX) * (levelWidth - 16) / spanX;
		int originY = mapHeight == 21 ? pixelY : pixelY * (levelHeight - 21) / (mapHeight - 21);
		// For a negative Y, shifting up one tile makes the truncating divisions below round down.
		// For example, -5 becomes -21, which gives rowStart -1 and rowEnd 18, and the shift is
		// undone afterwards.
		if (originY < 0) {
			originY -= 16;
		}
		int colStart;
		int drawColStart = colStart = originX / 16;
		int colEnd;
		int drawColEnd = colEnd = (originX + 240 - 1) / 16;
		int rowStart = originY / 16;
		int rowEnd = (originY + 320 - 1) / 16;
		if (originY < 0) {
			originY += 16;
		}
		// Only the start column and row are clamped to the level, and colEnd and rowEnd keep their
		// computed values.
		if (colStart < 0) {
			drawColStart = colStart = 0;
		} else if (colStart > levelWidth - 1) {
			drawColStart = colStart = levelWidth - 1;
		}
		if (rowStart < 0) {
			rowStart = 0;
		} else if (rowStart > levelHeight - 1) {
			rowStart = levelHeight - 1;
		}
		// Only draw the newly exposed columns into the offscreen buffer
		if (!fullRedraw && (colStart != lastStartCol || colEnd != lastEndCol)) {
			// If the ranges overlap, only the side that moved in is drawn, and the draw column
			// range shrinks so the row pass does not repaint those columns. For example, going
			// from old columns 10–25 to new 8–23 draws columns 8–9 here and limits the row pass to
			// 10–23.
			if (colEnd >= lastStartCol && colStart <= lastEndCol) {
				if (colStart < lastStartCol) {
					drawColStart = lastStartCol;
					TileMap.drawTiles(TileMap.offscreenGraphics, colStart, rowStart, lastStartCol - 1, rowEnd);
				} else if (colEnd > lastEndCol) {
					drawColEnd = lastEndCol;
					TileMap.drawTiles(TileMap.offscreenGraphics, lastEndCol + 1, rowStart, colEnd, rowEnd);
				}
			} else {
				fullRedraw = true;
			}
		}
		// Only draw the newly exposed rows into the offscreen buffer
		if (!fullRedraw && (rowStart != lastStartRow || rowEnd != lastEndRow)) {
			if (rowEnd >= lastStartRow && rowStart <= lastEndRow) {
				if (rowStart < lastStartRow) {
					TileMap.drawTiles(TileMap.offscreenGraphics, drawColStart, rowStart, drawColEnd, lastStartRow - 1);
				} else if (rowEnd > lastEndRow) {
					TileMap.drawTiles(TileMap.offscreenGraphics, drawColStart, lastEndRow + 1, drawColEnd, rowEnd);
				}
			} else {
				fullRedraw = true;
			}
		}
		if (fullRedraw) {
			fullRedraw = false;
			TileMap.drawTiles(TileMap.offscreenGraphics, colStart, rowStart, colEnd, rowEnd);
		}
		lastStartCol = colStart;
		lastStartRow = rowStart;
		lastEndCol = colEnd;
		lastEndRow = rowEnd;
		// Java's % keeps the sign, so a negative Y is first brought into 0–335; -5 becomes 331.
		int wrappedY = originY;
		if (wrappedY < 0) {
			wrappedY = wrappedY % 336 + 336;
		}
		// The offscreen buffer wraps around, so the view may need up to four blits
		int srcX = originX % 256;
		int srcY = wrappedY % 336;
		int endX = (originX + 240) % 256;
		int endY = (wrappedY + 320) % 336;
		// When endX is not greater than srcX, the view crosses the ring's right edge. For example,
		// originX 100 gives srcX 100 and endX 84, so ring columns 100–255 fill screen x 0–155 and
		// ring columns 0–83 fill x 156–239.
		if (endX > srcX) {
			if (endY > srcY) {
				drawImageClipped(graphics, srcX, srcY, 240, 320, 0, 0);
			} else {
				drawImageClipped(graphics, srcX, srcY, 240, 320 - endY, 0, 0);
				drawImageClipped(graphics, srcX, 0, 240, endY, 0, 320 - endY);
			}
		} else if (endY > srcY) {
			drawImageClipped(graphics, srcX, srcY, 240 - endX, 320, 0, 0);
			drawImageClipped(graphics, 0, srcY, endX, 320, 240 - endX, 0);
		} else {
			drawImageClipped(graphics, srcX, srcY, 240 - endX, 320 - endY, 0, 0);
			drawImageClipped(graphics, srcX, 0, 240 - endX, endY, 0, 320 - endY);
			drawImageClipped(graphics, 0, srcY, endX, 320 - endY, 240 - endX, 0);
			drawImageClipped(graphics, 0, 0, endX, endY, 240 - endX, 320 - endY);
		}
	}

	/**
	 * getTile and drawTiles need these arrays, so loadLevel must run again before either is used.
	 */
	static void releaseLayers() {
		tileLayer = null;
		flagLayer = null;
		baseLayer = null;
		overlayLayer = null;
		overlayFlags = null;
	}

	/**
	 * Reads the base layer with mapWidth as the stride and returns 0 outside the map. The byte
	 * comes back signed, so stored values above 127 are negative.
	 */
	public static int getTile(int x, int y) {
		if (x < 0 || x >= mapWidth || y >= mapHeight) {
			return 0;
		}
		if (y < 0) {
			return 0;
		}
		return baseLayer[x + y * mapWidth];
	}

	static void clearPending() {
		for (int i = 0; i < 300; ++i) {
			pendingWrites[i * 3] = -1;
			pendingWrites[i * 3 + 1] = -1;
			pendingWrites[i * 3 + 2] = -1;
		}
		pendingCount = 0;
	}

	/**
	 * Scans the entries in order, writes each occupied value into baseLayer at its index, frees
	 * the entry, and stops once pendingCount reaches zero.
	 */
	static void flushPending(int unused) {
		if (pendingCount <= 0) {
			return;
		}
		for (int i = 0; i < 300; ++i) {
			if (pendingWrites[i * 3 + 2] == -1) {
				continue;
			}
			short slot = pendingWrites[i * 3 + 1];
			byte value = (byte) pendingWrites[i * 3];
			baseLayer[slot] = value;
			pendingWrites[i * 3] = (short) -1;
			pendingWrites[i * 3 + 1] = (short) -1;
			pendingWrites[i * 3 + 2] = (short) -1;
			--pendingCount;
			if (pendingCount == 0) {
				return;
			}
		}
	}

	/**
	 * Kind 0 opens resource "/7" and only kind 1 closes it, so the two calls go in that order.
	 * tileSetIds holds two ids per scene: the base at 2×sceneId and the overlay at 2×sceneId+1,
	 * where -1 means no overlay.
	 */
	static void prepareSprites(int kind) throws IOException {
		if (kind == 0) {
			ResourceLoader.openResource("/7");
			if (cachedBaseId != tileSetIds[GameWorld.sceneId << 1]) {
				cachedBaseId = tileSetIds[GameWorld.sceneId << 1];
				if ((baseSprites = ResourceLoader.loadSpriteSheetAt(tileSetIds[GameWorld.sceneId << 1])) != null) {
					baseSprites.setPalette(0);
					baseSprites.buildCache(0, 0, -1, -1);
					baseSprites.finishLoad();
				}
			}
			GameWorld.loadCount = GameWorld.sceneId;
		} else if (kind == 1) {
			fullRedraw = true;
			if (tileSetIds[(GameWorld.sceneId << 1) + 1] != -1
					&& cachedOverlayId != tileSetIds[(GameWorld.sceneId << 1) + 1]) {
				cachedOverlayId = tileSetIds[(GameWorld.sceneId << 1) + 1];
				if ((overlaySprites = ResourceLoader.loadSpriteSheetAt(tileSetIds[(GameWorld.sceneId << 1) + 1])) != null) {
					overlaySprites.setPalette(0);
					overlaySprites.buildCache(0, 0, -1, -1);
					overlaySprites.finishLoad();
				}
			}
			ResourceLoader.closeResource();
		}
	}

	static void collectGarbage() {
		System.gc();
	}

	static void createOffscreen() {
		if (offscreen == null) {
			// 256×336 holds 16×21 tiles, which is the most a 240×320 view can touch when it is not
			// aligned to tile edges.
			offscreen = Image.createImage(256, 336);
		}
		if (offscreenGraphics == null) {
			offscreenGraphics = offscreen.getGraphics();
		}
		fullRedraw = true;
	}

	static void releaseOffscreen() {
		offscreen = null;
		offscreenGraphics = null;
	}

	/**
	 * Each tile lands in the ring at its column mod 16 and row mod 21, so row 21 reuses row 0's
	 * cell. The overlay is drawn first and the tile layer over it, and 255 in either layer means
	 * no tile.
	 */
	private static void drawTiles(Graphics graphics, int startCol, int startRow, int endCol, int endRow) {
		for (int row = startRow; row <= endRow; ++row) {
			int rowInBlock = row % 21;
			for (int col = startCol; col <= endCol; ++col) {
				int colInBlock = col % 16;
				int index = col + row * levelWidth;
				int destY = rowInBlock << 4;
				int destX = colInBlock << 4;
				if (!(overlayLayer == null || index < 0 || index >= overlayLayer.length || (overlayLayer[index] & 255) == 255)) {
					int transform = 0;
					int frame = overlayLayer[index] & 255;
					// Two flip bits per tile, four tiles per byte
					int flagByte = overlayFlags[index >> 2] & 255;
					// Operator precedence shifts by (3 - (index & 3)) * 2, so a byte's first tile
					// is in its top two bits. For example, index 5 reads byte 1 shifted right by
					// 4.
					byte flags = (byte) (flagByte >> (3 - (index & 3) << 1) & 3);
					if (flags != 0) {
						// Bit 1 maps to Sprite.TRANS_MIRROR (2) and bit 2 to TRANS_MIRROR_ROT180
						// (1). With both set the value is 3, TRANS_ROT180, and anchor 16|4 is
						// TOP|LEFT.
						if ((flags & 1) != 0) {
							transform = 2;
						}
						if ((flags & 2) != 0) {
							transform |= 1;
						}
					}
					graphics.drawRegion(overlaySprites.palettes[overlaySprites.currentPalette][frame], 0, 0, 16, 16, transform, destX, destY, 16 | 4);
				}
				if (!(index < 0 || index >= tileLayer.length || (tileLayer[index] & 255) == 255)) {
					int tileTransform = 0;
					int tile = tileLayer[index] & 255;
					int tileFlagByte = TileMap.flagLayer[index >> 2] & 255;
					tileTransform = (byte) (tileFlagByte >> (3 - (index & 3) << 1) & 3);
					// Without palette images the flag bits go to drawModule unchanged. With them,
					// they are remapped for drawRegion the same way as for the overlay.
					if (baseSprites.palettes == null) {
						if (tileTransform != 0) {
							int sheetTransform = 0;
							if ((tileTransform & 1) != 0) {
								sheetTransform = 1;
							}
							if ((tileTransform & 2) != 0) {
								sheetTransform |= 2;
							}
							tileTransform = sheetTransform;
						}
						baseSprites.drawModule(graphics, tile, destX, destY, tileTransform);
					} else {
						int regionTransform = 0;
						if (tileTransform != 0) {
							if ((tileTransform & 1) != 0) {
								regionTransform = 2;
							}
							if ((tileTransform & 2) != 0) {
								regionTransform |= 1;
							}
							tileTransform = regionTransform;
						}
						graphics.drawRegion(baseSprites.palettes[baseSprites.currentPalette][tile], 0, 0, 16, 16, tileTransform, destX, destY, 16 | 4);
					}
				}
			}
		}
	}

	private static void drawImageClipped(Graphics graphics, int srcX, int srcY, int width, int height, int destX,
			int destY) {
		// Clipping to the destination and offsetting the whole ring by (destX−srcX, destY−srcY)
		// copies only the wanted piece. The clip is left set on return.
		graphics.setClip(destX, destY, width, height);
		graphics.drawImage(offscreen, destX - srcX, destY - srcY, 0);
	}
}
