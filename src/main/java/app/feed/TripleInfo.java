/*
 * Holds three strings, all null until they are set.
 */
package app.feed;

/**
 * 包含三个字符串字段的数据类。
 */
public final class TripleInfo {
    public String first;
    public String second;
    public String third;
}
