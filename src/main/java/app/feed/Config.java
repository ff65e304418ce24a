package app.feed;

/**
 * Platform settings: the ids given to App.init, the server address and the draft text passed to
 * and from the native editor.
 */
public final class Config {
    /**
     * The editor opens with this text, and a confirmed edit writes the new text back here.
     */
    public static String savedText = "";
    public static int gameId;
    public static String appId = "";
    public static String appKey = "";
    /**
     * Base address of the platform server; App.init replaces it with the system property
     * feed.server when that is set.
     */
    public static String serverUrl = "http://127.0.0.1:8080/";
}
