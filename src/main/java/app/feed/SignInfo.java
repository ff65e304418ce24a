package app.feed;

/**
 * 签到信息类。
 */
public final class SignInfo {
    /**
     * All fields start empty instead of null.
     */
    public String alias = "";
    public String signText = "";
    public String hint = "";
    public String status = "";
}
