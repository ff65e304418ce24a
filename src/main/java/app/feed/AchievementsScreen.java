/*
 * Shows the user's achievements as one list, unlocked ones first and then locked ones. The first
 * constructor call splits the records from App.loadAchieves into the two static vectors. Later
 * instances reuse those vectors while both are non-null. buildList turns each record into a row
 * holding an icon and a text panel. update passes keys to the list only while the list is active.
 */
package app.feed;

import java.util.Vector;

public final class AchievementsScreen extends BaseScreen {
    /**
     * These vectors are shared by all instances and are filled together. If either one is null,
     * the constructor loads and splits every record again.
     */
    public static Vector unlocked;
    public static Vector locked;
    private MenuList list;

    /**
     * 构造函数，初始化成就屏幕。
     * 设置标题、屏幕类型，加载已解锁和未解锁的成就数据，构建成就列表并添加到屏幕中。
     */
    public AchievementsScreen() {
        this.title = "我的成就";
        this.screenType = 2;
        if (locked == null || unlocked == null) {
            // 从 App 加载成就数据
            Vector allAchievements = App.loadAchieves();
            int achievementCount = allAchievements.size();
            locked = new Vector();
            unlocked = new Vector();
            // Each record goes into exactly one vector, chosen by its achieved flag, so the two
            // sizes add up to App's count; for example, 5 records with 2 achieved give 2 unlocked
            // and 3 locked.
            for (int i = 0; i < achievementCount; i++) {
                AchieveData achievement = (AchieveData) allAchievements.elementAt(i);
                if (!achievement.achieved) {
                    locked.addElement(achievement);
                } else {
                    unlocked.addElement(achievement);
                }
            }
        }
        this.titleFont = UiUtil.defaultFont;
        buildList();
        add(this.list);
        this.list.listener = this;
        // Opening the list here does not give it key focus, because it stays inactive and update
        // forwards keys only once active is set.
        this.list.active = false;
        this.list.open();
    }

    /**
     * 构建成就列表。
     * 创建一个新的 ItemList 对象，根据已解锁和未解锁的成就数据创建相应的 AchieveItem 并添加到列表中。
     */
    private void buildList() {
        // A new list replaces the field on each call and fills the screen's content area. Unlocked
        // rows get 6-pixel padding, a star, the progress text and a time line. Locked rows get
        // 2-pixel padding and a description.
        this.list = new ItemList();
        this.list.setWidth(this.width);
        this.list.active = false;
        this.list.setBounds(this.left, this.top, this.width, this.height);
        this.list.listener = this;
        int achievedCount = unlocked.size();
        for (int i = 0; i < achievedCount; i++) {
            AchieveData achievement = (AchieveData) unlocked.elementAt(i);
            AchieveItem achieveItem = new AchieveItem();
            achieveItem.spacing = 6;
            achieveItem.compact = true;
            achieveItem.add(App.unlockedIcon);
            achieveItem.width = this.list.width;
            TextPanel textPanel = new TextPanel();
            // The line gap scales with screen width after integer division: a 240-pixel screen
            // gives 6 and a 176-pixel screen gives 4.
            textPanel.lineGap = (byte) (this.screenWidth / 40);
            textPanel.padX = 6;
            textPanel.padY = 6;
            textPanel.font = UiUtil.defaultFont;
            textPanel.bordered = false;
            achieveItem.add(textPanel);
            textPanel.addLabel(achievement.title, 0).font = UiUtil.smallFont;
            textPanel.add(new IconItem(App.starIcon));
            textPanel.addLink(achievement.progressText, 0);
            // Screens wider than 200 pixels put the formatted time flush right, with the check
            // icon placed exactly its own width to the left of that label. Narrower screens stack
            // the icon and centre the time.
            if (this.screenWidth > 200) {
                Component checkItem = new IconItem(App.checkIcon);
                textPanel.addItem(checkItem);
                checkItem.x = textPanel.addRightLabel(UiUtil.formatTime(achievement.timeText), 0).x - checkItem.width;
            } else {
                textPanel.add(new IconItem(App.checkIcon));
                textPanel.addCenterLabel(UiUtil.formatTime(achievement.timeText), 0);
            }
            textPanel.active = false;
            textPanel.select(0);
            achieveItem.add(textPanel);
            this.list.add(achieveItem);
            achieveItem.add(textPanel);
        }
        int lockedCount = locked.size();
        for (int i = 0; i < lockedCount; i++) {
            AchieveData achievement = (AchieveData) locked.elementAt(i);
            AchieveItem achieveItem = new AchieveItem();
            achieveItem.compact = true;
            achieveItem.add(App.lockedIcon);
            achieveItem.width = this.list.width;
            TextPanel textPanel = new TextPanel();
            textPanel.lineGap = (byte) (this.screenWidth / 40);
            textPanel.padX = 2;
            textPanel.padY = 2;
            textPanel.font = UiUtil.defaultFont;
            textPanel.bordered = false;
            achieveItem.add(textPanel);
            textPanel.addLabel(achievement.title, 0).font = UiUtil.smallFont;
            // Locked rows show the description wrapped inside the panel in place of the progress
            // and time lines of unlocked rows.
            UiUtil.fillText(textPanel, achievement.description, textPanel.width, 0);
            achieveItem.add(textPanel);
            this.list.add(achieveItem);
            achieveItem.add(textPanel);
            textPanel.active = false;
            textPanel.select(0);
        }
        // When there are no achievements at all, the list gets a single placeholder row so that it
        // always has at least one child.
        if (achievedCount + lockedCount == 0) {
            this.list.add(UiUtil.emptyItem(this.list.width, (byte) (this.screenWidth / 40)));
        }
    }

    /**
     * 处理用户操作事件。
     *
     * @param source 事件源对象。
     * @param action 操作动作类型。
     */
    public final void onAction(Object source, int action) {
        super.onAction(source, action);
    }

    /**
     * 更新成就屏幕的状态，处理用户输入。
     * 检查列表是否存在且处于活动状态，处理用户的按键操作。
     */
    public final void update() {
        super.update();
        if (this.list != null && this.list.active) {
            // Key 1 on the first row hands focus back and clears the selections,
            // including the inner panel of an achievement row.
            if (InputState.keyAction == 1 && this.list.selectedIndex == 0) {
                if (this.list.currentItem() instanceof AchieveItem) {
                    AchieveItem achieveItem = (AchieveItem) this.list.currentItem();
                    achieveItem.panel.active = false;
                    // Selecting -1 leaves no entry highlighted in the row's inner panel. The
                    // return below skips list.update, so the same key is not handled a second time
                    // by the list.
                    achieveItem.panel.select(-1);
                }
                this.list.active = false;
                this.list.select(-1);
                return;
            }
            this.list.update();
        }
    }

    /**
     * 处理返回操作，将下一个屏幕设置为默认屏幕。
     */
    public final void onBack() {
        App.display.nextScreen = 0;
    }
}
