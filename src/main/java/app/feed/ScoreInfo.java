package app.feed;

/**
 * 分数信息类。
 */
public final class ScoreInfo {
    /**
     * All fields start empty instead of null.
     */
    public String alias = "";
    public String signText = "";
    public String hint = "";
    public String status = "";
    public String id = "", parentId = "", title = "", name = "";
}
