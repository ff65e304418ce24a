package app.feed;

/**
 * 文本持有类，初始文本为空字符串。
 */
public final class TextHolder {
    /**
     * The text starts empty, never null.
     */
    public String text = "";
}
