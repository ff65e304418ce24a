package app.feed;

/**
 * Parameters of the challenge-a-player screen (32) and the screen to return to from 17 and 32.
 */
public final class Router {
    /**
     * Static fields: every screen shares one set of these values.
     */
    public static int returnScreen;
    public static String opponentId;
    public static String rankId;
}
