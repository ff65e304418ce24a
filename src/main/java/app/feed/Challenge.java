package app.feed;

/**
 * 挑战数据类。Type 0 is a one-to-one challenge, type 5 an open arena challenge.
 */
public final class Challenge {
    /**
     * Compared with 5 to decide whether the detail screen offers the 参加 link.
     */
    public int type;
    public String id = "";
    public int levelId;
    public String description = "";
    public String challengerUid = "";
}
