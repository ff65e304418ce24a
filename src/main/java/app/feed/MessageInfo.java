package app.feed;

/**
 * 私信消息类。
 */
public final class MessageInfo {
    /** Sender's name and the text; they start null. */
    public String sender;
    public String text;
    /**
     * Time, id and content start empty.
     */
    public String time = "";
    public String id = "";
    public String content = "";
    /** 1 while the message is unread. */
    public int unread;
    public String senderKey = "";
}
