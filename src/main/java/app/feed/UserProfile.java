/*
 * Holds one user's public data. userKey is the value passed to App.acceptFriend and
 * App.removeFriend, and signature defaults to 开心.
 */
package app.feed;

/**
 * 用户资料类。
 */
public final class UserProfile {
    public String userKey = null;
    public String avatarKey = null;
    public String userName = "";
    public String province = "";
    public String city = "";
    public String pictureUrl;
    public String signature = "开心";   // 默认签名
    private String gameName = "";
    public int score;
    public int rank;
    public String gameFeint = "";
    public String extraInfo = "";
    public String nickname;

    /**
     * Joins the fields into one line of text; gameName, which is private, is read only here.
     */
    public final String toString() {
        return new StringBuffer().append("User name ").append(userName).append(" province ").append(province).append("  city ").append(city).append(" profilePictureUrl  ").append(pictureUrl).append(" sig ").append(signature).append(" gameName ").append(gameName).append(" achieve 0").append(" score ").append(score).append(" rank ").append(rank).append(" online ").append(false).append("  gameFeint ").append(gameFeint).toString();
    }
}
