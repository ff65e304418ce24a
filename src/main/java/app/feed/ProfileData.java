/*
 * Holds profile fields as plain public data; level defaults to the string "0" and every other
 * field starts null.
 */
package app.feed;

import java.util.Vector;

/**
 * 个人资料数据类。
 */
public final class ProfileData {
    public String nickname;
    public String avatarUrl;
    public String title;
    public String detail;
    public String extra;
    public String level = "0";   // 默认值为"0"
    public String remark;
    public Vector entries;
}
