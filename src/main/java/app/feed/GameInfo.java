package app.feed;

/**
 * A recommended game of OnlineListScreen.
 */
public final class GameInfo {
    /**
     * All fields start empty instead of null.
     */
    public String name = "";
    /**
     * Like name, these stay empty rather than null until they are assigned.
     */
    public String iconUrl = "";
    public String downloadUrl = "";
    /** Number of players. */
    public String players = "";
}
