package app.feed;

/**
 * The friend shown on the friend home page (111) and that page's title.
 */
public final class ProfileHolder {
    /**
     * Static, so only one friend page's profile and title exist at a time.
     */
    public static UserProfile profile;
    public static String title;
}
