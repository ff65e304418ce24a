package app.feed;

/**
 * A recommended game of OnlineListScreen.
 */
public final class GameInfo {
    /**
     * All fields start empty instead of null.
     */
    public String alias = "";
    public String signText = "";
    public String hint = "";
    public String status = "";
}
