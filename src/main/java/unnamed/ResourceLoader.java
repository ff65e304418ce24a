/*
 * Reads indexed binary resources and provides shared helpers for table-based trigonometry, random
 * numbers, filled rectangles and rectangle tests. A resource file begins with a header giving the
 * entry count, the chunk count and each chunk's first entry, followed by that chunk's offset
 * table. openResource reads this header, seekEntry finds an entry's chunk and brings the stream to
 * the entry's offset, and readBytes pulls the entry's data. All state is static and tracks one
 * open stream, so openResource must come before seekEntry or readBytes, and only one resource can
 * be read at a time. initSinTable must run before sin or cos.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

final class ResourceLoader implements GameData {
	// Sine values for 256 steps of a full circle.
	private static int[] sinTable;
	/**
	 * Path of the resource last opened. It is kept after closeResource so that seekEntry can
	 * reopen the same file, and so that openResource can skip a path that is already current.
	 */
	private static String resourcePath;
	private static InputStream stream;
	/**
	 * Bytes consumed from the current stream since it was opened, header included, so it can be
	 * compared with the absolute offsets from the index.
	 */
	private static int streamPos;
	/**
	 * Total entry count from the header, used to size the last chunk's offset table.
	 */
	private static short totalLength;
	/**
	 * Offset table of the current chunk, one longer than the chunk's entry count, so each entry
	 * ends where the next one starts.
	 */
	private static int[] offsets;
	private static short chunkCount;
	/**
	 * First global entry index of each chunk, in ascending order.
	 */
	private static short[] chunkStarts;
	private static int currentChunk;
	/**
	 * Lazily allocated 256-byte buffer that skipBytes reads into and discards.
	 */
	private static byte[] scratchBuffer;
	private static String[] strings;

	static {
		ResourceLoader.strings = new String[0];
	}
	
	static final int[] alphaLevels = { -16777216, -285212672, -553648128, -822083584, -1090519040, -1358954496, -1627389952, -1895825408, 2130706432, 1862270976, 1593835520, 1325400064, 1056964608, 788529152, 520093696, 251658240 };
	private static int[] rgbBuffer;
	private static int rgbBufferWidth;
	
	/**
	 * Entry 0 of resource "/8" holds 256 little-endian ints, one per table step.
	 */
	static void initSinTable() throws IOException {
		openResource("/8");
		seekEntry(0);
		ResourceLoader.sinTable = new int[256];
		for (int i = 0; i < 256; ++i) {
			ResourceLoader.sinTable[i] = readInt();
		}
		closeResource();
	}
	
	/**
	 * A linear scan seeded with the first element, so the array must not be empty. With findMax
	 * false it returns the smallest value, and a one-element array returns that element.
	 */
	static int extremum(final int[] array, final boolean findMax) {
		int result = array[0];
		for (int i = 1; i < array.length; ++i) {
			if (findMax && result < array[i]) {
				result = array[i];
			}
			else if (!findMax && result > array[i]) {
				result = array[i];
			}
		}
		return result;
	}
	
	/**
	 * Angles are in degrees. Negative angles are raised by 360 until non-negative, then the
	 * remainder modulo 360 is scaled to an index from 0 to 255. For example, 90 gives (90 << 8) /
	 * 360 = 64, and -30 becomes 330, which gives 234. Values between steps are truncated, not
	 * interpolated.
	 */
	public static int sin(int angle) {
		while (angle < 0) {
			angle += 360;
		}
		return ResourceLoader.sinTable[(angle % 360 << 8) / 360];
	}
	
	/**
	 * Uses cos(a) = sin(90 - a), and sin normalises a negative argument, so cos(0) reads index 64.
	 */
	public static int cos(final int angle) {
		return sin(90 - angle);
	}
	
	/**
	 * Yields 1 to 100 inclusive, because randomInRange excludes its upper bound.
	 */
	public static int randomPercent() {
		return randomInRange(1, 101);
	}
	
	/**
	 * Returns min inclusive up to max exclusive by dropping the sign of a random int and taking
	 * the remainder over the span. When min equals max it returns max instead of dividing by zero.
	 */
	public static int randomInRange(final int min, final int max) {
		if (max != min) {
			int nextInt = GameCanvas.random.nextInt();
			if (nextInt < 0) {
				nextInt = -nextInt;
			}
			return min + nextInt % (max - min);
		}
		return max;
	}
	
	// Header: total entry count, chunk count and the first entry of each chunk.
	// Chunks after the first are stored in files named "<path>.<chunk>".
	static void openResource(final String resourcePath) throws IOException {
		// Reopening the current path does nothing, so the stream and index stay as they are. If
		// the stream was closed, seekEntry reopens it on demand.
		if (ResourceLoader.resourcePath != null && resourcePath.compareTo(ResourceLoader.resourcePath) == 0) {
			return;
		}
		if (ResourceLoader.stream != null) {
			closeResource();
		}
		ResourceLoader.resourcePath = resourcePath;
		ResourceLoader.stream = resourcePath.getClass().getResourceAsStream(ResourceLoader.resourcePath);
		// Header fields are little-endian shorts: the entry count, then the chunk count, then one
		// start per chunk.
		ResourceLoader.totalLength = (short)readUnsignedShort();
		ResourceLoader.chunkStarts = new short[ResourceLoader.chunkCount = (short)readUnsignedShort()];
		for (int i = 0; i < ResourceLoader.chunkCount; ++i) {
			ResourceLoader.chunkStarts[i] = (short)readUnsignedShort();
		}
		// Chunk 0 lives in the base file, so its offset table directly follows the header.
		ResourceLoader.currentChunk = 0;
		readIndexBlock();
	}
	
	/**
	 * The stream must be positioned at the chunk's offset table. The entry count is the gap to the
	 * next chunk's start, or to totalLength for the last chunk. With starts {0, 50} and 120
	 * entries, chunk 1 holds 70 entries and reads 71 offsets.
	 */
	private static void readIndexBlock() throws IOException {
		int count;
		if (ResourceLoader.currentChunk == ResourceLoader.chunkCount - 1) {
			count = ResourceLoader.totalLength - ResourceLoader.chunkStarts[ResourceLoader.currentChunk];
		}
		else {
			count = ResourceLoader.chunkStarts[ResourceLoader.currentChunk + 1] - ResourceLoader.chunkStarts[ResourceLoader.currentChunk];
		}
		ResourceLoader.offsets = new int[count + 1];
		for (int i = 0; i < count + 1; ++i) {
			ResourceLoader.offsets[i] = readInt();
		}
	}
	
	/**
	 * Resets streamPos so the next stream starts counting from zero. resourcePath and the index
	 * are kept, which lets seekEntry reopen the file.
	 */
	static void closeResource() throws IOException {
		if (ResourceLoader.stream != null) {
			ResourceLoader.stream.close();
			ResourceLoader.stream = null;
		}
		ResourceLoader.streamPos = 0;
	}
	
	// Positions the stream at the given entry and returns the number of data bytes that follow.
	static int seekEntry(final int index) throws IOException {
		// Scans downwards for the last chunk whose first entry is not above the index. With starts
		// {0, 50, 100}, index 73 selects chunk 1 and local slot 23.
		int chunk = ResourceLoader.chunkCount - 1;
		while (chunk >= 0 && ResourceLoader.chunkStarts[chunk] > index) {
			--chunk;
		}
		if (ResourceLoader.currentChunk != chunk) {
			ResourceLoader.currentChunk = chunk;
			closeResource();
			// Returning to chunk 0 rereads the header so that streamPos counts its bytes and the
			// stream sits at the offset table.
			if (ResourceLoader.currentChunk == 0) {
				ResourceLoader.stream = ResourceLoader.resourcePath.getClass().getResourceAsStream(ResourceLoader.resourcePath);
				readUnsignedShort();
				readUnsignedShort();
				for (int i = 0; i < ResourceLoader.chunkCount; ++i) {
					readUnsignedShort();
				}
			}
			else {
				ResourceLoader.stream = ResourceLoader.resourcePath.getClass().getResourceAsStream(new StringBuffer().append(ResourceLoader.resourcePath).append(".").append(ResourceLoader.currentChunk).toString());
			}
			readIndexBlock();
		}
		else if (ResourceLoader.stream == null) {
			if (ResourceLoader.currentChunk == 0) {
				ResourceLoader.stream = ResourceLoader.resourcePath.getClass().getResourceAsStream(ResourceLoader.resourcePath);
			}
			else {
				ResourceLoader.stream = ResourceLoader.resourcePath.getClass().getResourceAsStream(new StringBuffer().append(ResourceLoader.resourcePath).append(".").append(ResourceLoader.currentChunk).toString());
			}
		}
		final int start = index - ResourceLoader.chunkStarts[ResourceLoader.currentChunk];
		final int offset = ResourceLoader.offsets[start];
		// One byte is subtracted for the leading byte read below, so offsets 10 and 25 give a
		// 14-byte entry.
		final int size = ResourceLoader.offsets[start + 1] - ResourceLoader.offsets[start] - 1;
		if (ResourceLoader.streamPos != offset) {
			int skip;
			// An InputStream cannot rewind, so a backward seek reopens the file and skips forward
			// from its start.
			if (ResourceLoader.streamPos > offset) {
				closeResource();
				if (ResourceLoader.currentChunk == 0) {
					ResourceLoader.stream = ResourceLoader.resourcePath.getClass().getResourceAsStream(ResourceLoader.resourcePath);
				}
				else {
					ResourceLoader.stream = ResourceLoader.resourcePath.getClass().getResourceAsStream(new StringBuffer().append(ResourceLoader.resourcePath).append(".").append(ResourceLoader.currentChunk).toString());
				}
				skip = offset;
			}
			else {
				skip = offset - ResourceLoader.streamPos;
			}
			skipBytes(skip);
		}
		// The entry's leading byte is not part of its data.
		readUnsignedByte();
		return size;
	}
	
	/**
	 * Returns null when the entry's size is negative, which happens when two consecutive offsets
	 * are equal.
	 */
	static byte[] readBytes(final int index) throws IOException {
		final int size = seekEntry(index);
		if (size < 0) {
			return null;
		}
		final byte[] array = new byte[size];
		readFully(array, 0, array.length);
		return array;
	}
	
	/**
	 * Skips by reading through the scratch buffer so that streamPos stays in step with the bytes
	 * consumed. A skip of 600 bytes is read as 256, 256 and 88.
	 */
	private static void skipBytes(int count) throws IOException {
		if (count == 0) {
			return;
		}
		if (ResourceLoader.scratchBuffer == null) {
			ResourceLoader.scratchBuffer = new byte[256];
		}
		while (count > 256) {
			readFully(ResourceLoader.scratchBuffer, 0, 256);
			count -= 256;
		}
		if (count > 0) {
			readFully(ResourceLoader.scratchBuffer, 0, count);
		}
	}
	
	/**
	 * streamPos advances only on a real byte, so end of stream (-1) leaves it unchanged.
	 */
	private static int readUnsignedByte() throws IOException {
		final int read = ResourceLoader.stream.read();
		if (read >= 0) {
			++ResourceLoader.streamPos;
		}
		return read;
	}
	
	/**
	 * Little-endian: the first byte read is the low byte.
	 */
	static int readUnsignedShort() throws IOException {
		return (readUnsignedByte() & 0xFF) | (readUnsignedByte() & 0xFF) << 8;
	}
	
	/**
	 * Four bytes, low byte first.
	 */
	private static int readInt() throws IOException {
		return (readUnsignedByte() & 0xFF) | (readUnsignedByte() & 0xFF) << 8 | ((readUnsignedByte() & 0xFF) << 16 | (readUnsignedByte() & 0xFF) << 24);
	}
	
	/**
	 * Loops because InputStream.read may return fewer bytes than asked. The full length is added
	 * to streamPos once the loop ends.
	 */
	private static int readFully(final byte[] buffer, final int offset, final int length) throws IOException {
		int done = 0;
		int remaining = length;
		while (remaining > 0) {
			final int read = ResourceLoader.stream.read(buffer, done, remaining);
			remaining -= read;
			done += read;
		}
		ResourceLoader.streamPos += length;
		return length;
	}
	
	/**
	 * Clips to the rectangle for the fill, then sets a full 240 by 320 clip rather than restoring
	 * the caller's clip.
	 */
	public static void fillRect(final Graphics graphics, final int color, final int x, final int y, final int width, final int height) {
		graphics.setClip(x, y, width, height);
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
		graphics.setClip(0, 0, 240, 320);
	}
	
	/**
	 * Keeps one row of argb pixels and reuses it while the width and colour match. The row is
	 * drawn once per line with drawRGB and alpha processing on, so a rectangle 20 high costs 20
	 * drawRGB calls but no new array.
	 */
	public static void fillRgbRect(final Graphics graphics, final int argb, final int x, final int y, final int width, final int height) {
		graphics.setClip(x, y, width, height);
		if (ResourceLoader.rgbBuffer == null || ResourceLoader.rgbBufferWidth != width || ResourceLoader.rgbBuffer[0] != argb) {
			ResourceLoader.rgbBuffer = new int[width];
			ResourceLoader.rgbBufferWidth = width;
			for (int i = 0; i < ResourceLoader.rgbBuffer.length; ++i) {
				ResourceLoader.rgbBuffer[i] = argb;
			}
		}
		for (int j = 0; j < height; ++j) {
			graphics.drawRGB(ResourceLoader.rgbBuffer, 0, ResourceLoader.rgbBufferWidth, x, y + j, ResourceLoader.rgbBufferWidth, 1, true);
		}
		graphics.setClip(0, 0, 240, 320);
	}
	
	/**
	 * Ignores its four int arguments and covers the whole 240 by 320 screen with one fixed colour
	 * through fillRgbRect.
	 */
	public static void dimScreen(final Graphics graphics, final int reserved, final int reserved2, final int reserved3, final int reserved4) {
		fillRgbRect(graphics, 2130706432, 0, 0, 240, 320);
		graphics.setClip(0, 0, 240, 320);
	}
	
	/**
	 * Reads a whole standalone resource in one call, with the array sized by available(). Any
	 * exception is printed and yields null.
	 */
	private static byte[] readResource(final String path) {
		try {
			final DataInputStream dataInputStream = new DataInputStream(path.getClass().getResourceAsStream(path));
			final byte[] array = new byte[dataInputStream.available()];
			dataInputStream.read(array);
			dataInputStream.close();
			return array;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Builds an Actor from a standalone resource file rather than from an indexed entry.
	 */
	static final Actor loadSpriteSheet(final String resourcePath) {
		final Actor actor = new Actor();
		actor.load(readResource(resourcePath), 0);
		return actor;
	}
	
	/**
	 * Reads from the resource currently opened with openResource. Index -1 returns null without
	 * touching the stream.
	 */
	public static Actor loadSpriteSheetAt(final int index) throws IOException {
		if (index == -1) {
			return null;
		}
		final Actor actor = new Actor();
		actor.load(readBytes(index), 0);
		return actor;
	}
	
	/**
	 * Rectangles are {left, top, right, bottom} and the overlap must be strict, so edges that only
	 * touch do not count. For example, {0,0,10,10} and {10,0,20,10} fail on first[2] <= second[0].
	 * A rectangle whose two corners coincide counts as empty, and null or too-short arrays give
	 * false.
	 */
	static boolean rectsIntersect(final short[] first, final short[] second) {
		if (first == null || second == null) {
			return false;
		}
		try {
			if (first[0] >= second[2]) {
				return false;
			}
			if (first[2] <= second[0]) {
				return false;
			}
			if (first[1] >= second[3]) {
				return false;
			}
			if (first[3] <= second[1]) {
				return false;
			}
			if (first[0] == first[2] && first[1] == first[3]) {
				return false;
			}
			if (second[0] == second[2] && second[1] == second[3]) {
				return false;
			}
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Unlike rectsIntersect, edges are inclusive: with {0,0,10,10}, the point (10,10) is inside.
	 */
	static boolean rectContainsPoint(final int x, final int y, final short[] rect) {
		if (x < rect[0]) {
			return false;
		}
		if (x > rect[2]) {
			return false;
		}
		if (y < rect[1]) {
			return false;
		}
		if (y > rect[3]) {
			return false;
		}
		return true;
	}
}
