package app.feed;

/**
 * A rank category of RankListScreen.
 */
public final class RankCategory {
    /**
     * All fields start empty instead of null.
     */
    public String id = "", parentId = "", title = "", name = "";
}
