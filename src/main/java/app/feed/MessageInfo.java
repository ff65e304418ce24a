package app.feed;

/**
 * 私信消息类。
 */
public final class MessageInfo {
    public String province;
    public String city;
    /**
     * Time, sender and content start empty; province and city start null.
     */
    public String time = "";
    public String senderName = "";
    public String content = "";
    public int count;
    public String senderKey = "";
}
