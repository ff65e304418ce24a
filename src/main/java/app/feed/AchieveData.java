/*
 * Plain holder for one achievement; every text field starts as an empty string.
 */
package app.feed;

/**
 * 成就数据类。
 */
public final class AchieveData {
    public boolean achieved;
    public String title = "";
    public String description = "";
    public String progressText = "";
    public String timeText = "";
}
