package app.feed;

/**
 * One feed entry, its text.
 */
public final class FeedEntry {
    /**
     * The text starts empty, never null.
     */
    public String text = "";
}
