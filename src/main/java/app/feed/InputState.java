package app.feed;

import javax.microedition.lcdui.Graphics;

/**
 * Input of the current frame, filled by the host canvas (Display). keyAction holds the
 * game action of the key pressed since the last frame (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8,
 * 99 left soft key, 98 right soft key), or 0; it is cleared after each frame.
 */
public final class InputState {
    /**
     * 99 and 98 lie outside the MIDP game action codes, so they never clash with them.
     */
    public static final int LEFT_SOFT = 99;
    public static final int RIGHT_SOFT = 98;

    public static int keyAction;

    /** Pointer position in canvas coordinates, and whether a tap came in this frame. */
    public static int touchX = -1;
    public static int touchY = -1;
    public static boolean touched;
    /** Touch already translated into a panel's parent, -1 = none; consumed once. */
    public static int pendingTouchY = -1;
    /** The Graphics being painted. */
    public static Graphics layer;

    /**
     * Defaults until the canvas reports its size.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static String debugStatus = "";

    static void setKey(int action) {
        keyAction = action;
    }

    /**
     * Display runs this after each frame is painted, so a key or tap acts for one frame only.
     */
    static void clear() {
        setKey(0);
        touched = false;
        pendingTouchY = -1;
    }
}
