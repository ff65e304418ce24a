/*
 * Shows the player's header (avatar, nickname with an edit link, location), a two-tab bar, and a
 * paged list of either the player's feed or friends' feed. Focus moves between header, tabs and
 * the active list by key action codes read in update. onEvent either rebuilds a list from held
 * data or starts a refresh thread for a new page. Page counters are static, so a new FeedScreen
 * resumes from the last page served. nextY ends at the tab bar's bottom, where both lists are
 * placed.
 */
package app.feed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FeedScreen extends BaseScreen {

    /**
     * Static, so paging survives this screen being rebuilt; pageIndex is overwritten with the
     * served page after each load.
     */
    private static int pageIndex = 1;//当前页索引
    private static int pageSize = 10;
    private static int totalPages;//总页数
    private static int pageServed;//(返回的是当前页索引)

    /**
     * Friend paging is kept apart so each tab keeps its own page.
     */
    private static int friendPageIndex = 1;//当前页索引
    private static int friendPageSize = 10;
    private static int friendTotalPages;//总页数
    private static int friendPageServed;//(返回的是当前页索引)

    public AchieveItem headerPanel;
    public MenuList myFeedList, friendFeedList;
    private MenuList tabBar;

    /**
     * friendFeeds stays null until the friend tab is first chosen, and onEvent uses that null to
     * decide whether to load it.
     */
    public Vector myFeeds, friendFeeds;
    private int nextY;

    public FeedScreen() {
        this.screenId = 1;
        try {
            // nextY is the running y where the next component is placed, moved down after each
            // one is added.
            this.nextY = top;
            this.buildHeader();
            this.add(headerPanel);
            this.nextY = headerPanel.y + headerPanel.height;
            this.nextY++;//留出边框位置

            //菜单
            int savedY = this.nextY;
            // nextY is saved and zeroed around the feed load, then put back, so the tabs still
            // go just below the header.
            this.nextY = 0;
            this.softKeys = new String[]{"菜单", "返回游戏"};
            // Loads the first player page before the list is built, since buildMyFeedList reads
            // myFeeds and the paging fields.
            this.loadMyFeeds();
            this.nextY = savedY;

            this.font = UiUtil.largeFont;
            //tab切换按钮
            this.tabBar = this.createTabs("玩家动态", "好友动态", this.x, this.nextY, contentWidth, 25, 6);
            this.nextY += 25;

            //我的动态列表
            this.buildMyFeedList();
            this.add(this.myFeedList);

            //激活----------------------------------
            this.headerPanel.panel.focused = false;
            this.myFeedList.focused = false;
            this.tabBar.focused = true;
            this.tabBar.refresh();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new header each call, with the avatar scaled to 35 by 35 and a text panel holding
     * the nickname, the edit link and the location.
     */
    public final void buildHeader() {//构建头部
        headerPanel = new AchieveItem(top, contentWidth);

        Image avatar = UiUtil.scale(App.avatar, 35, 35);
        headerPanel.setImage(avatar);

        TextPanel headerText = new TextPanel();
        headerText.font = UiUtil.largeFont;

        headerText.paddingX = 5;
        headerText.addText(App.user.nickname, 0);
        headerText.addLink("(修改)", Component.HIGHLIGHT);
        // Only the link is added as selectable, so it is the one item the header's panel can
        // pick.
        headerText.items.addElement(headerText.children.lastElement());

        headerText.addText(App.user.province + App.user.city, 0);

        headerPanel.setTextPanel(headerText);
        // With this listener, choosing the link reaches onEvent with headerPanel.panel as the
        // source.
        headerPanel.panel.listener = this;

    }

    /**
     * Replaces myFeedList with rows of wrapped feed text, then an empty placeholder or a pager;
     * the caller swaps it into components. Feed rows carry no buttons.
     */
    void buildMyFeedList() {
        myFeedList = new ItemList();
        myFeedList.setWidth(contentWidth);
        myFeedList.scrollable = true;
        myFeedList.focused = false;
        myFeedList.listener = this;
        // The list runs from nextY to 25 below bottom; the same height rule is used by every
        // list here.
        myFeedList.setBounds(x, nextY, contentWidth, bottom + 25 - nextY);

        FeedEntry fd;
        for (int i = 0; i < myFeeds.size(); i++) {
            fd = ((FeedEntry) myFeeds.elementAt(i));
            //数据加载
            ListItem li = new ListItem();
            li.width = myFeedList.innerWidth;

            TextPanel tp = new TextPanel();
            tp.font = UiUtil.smallFont;
            li.setPanel(tp);
            tp.showBorder = false;
            tp.paddingY = 2;
            tp.paddingX = 2;

            UiUtil.fillText(tp, fd.text, tp.innerWidth, 0);
            li.setPanel(tp);
            myFeedList.addItem(li);

            li.setPanel(tp);

        }
        if (myFeeds.size() == 0) {
            // The byte argument is width / 40, e.g. 6 on a 240 wide screen.
            myFeedList.addItem(UiUtil.emptyItem(myFeedList.innerWidth, (byte) (width / 40)));
        } else {
            UiUtil.addPager(myFeedList, width, totalPages, pageServed);
        }
    }

    /**
     * Same construction as buildMyFeedList, over friendFeeds with the friend paging fields.
     */
    void buildFriendFeedList() {
        friendFeedList = new ItemList();
        friendFeedList.setWidth(contentWidth);
        friendFeedList.scrollable = true;
        friendFeedList.focused = false;
        friendFeedList.listener = this;
        friendFeedList.setBounds(x, nextY, contentWidth, bottom + 25 - nextY);

        FeedEntry fd;
        for (int i = 0; i < friendFeeds.size(); i++) {
            fd = ((FeedEntry) friendFeeds.elementAt(i));
            //数据加载
            ListItem li = new ListItem();
            li.width = friendFeedList.innerWidth;

            TextPanel tp = new TextPanel();
            tp.font = UiUtil.smallFont;
            li.setPanel(tp);
            tp.showBorder = false;
            tp.paddingY = 2;
            tp.paddingX = 2;

            UiUtil.fillText(tp, fd.text, tp.innerWidth, 0);
            li.setPanel(tp);
            friendFeedList.addItem(li);

            li.setPanel(tp);
        }
        if (friendFeeds.size() == 0) {
            friendFeedList.addItem(UiUtil.emptyItem(friendFeedList.innerWidth, (byte) (width / 40)));
        } else {
            UiUtil.addPager(friendFeedList, width, friendTotalPages, friendPageServed);
        }
    }

    /**
     * App.totalPages and App.pageServed are shared by every load, so they are copied straight
     * after the call; pageIndex then follows the page actually served.
     */
    void loadMyFeeds() {
        myFeeds = App.loadPlayerFeeds(pageIndex, pageSize);
        totalPages = App.totalPages;
        pageServed = App.pageServed;
        pageIndex = pageServed;
        
    }

    void loadFriendFeeds() {
        friendFeeds = App.loadFriendFeeds(friendPageIndex, friendPageSize);
        friendTotalPages = App.totalPages;
        friendPageServed = App.pageServed;
        friendPageIndex = friendPageServed;
    }

    private void reloadMyFeeds() {
        App.showLoading();
        new FeedRefreshThread(this).start();
    }

    private void reloadFriendFeeds() {
        App.showLoading();
        new FriendFeedRefreshThread(this).start();
    }

    /**
     * One focus holder is handled per frame and each branch returns, so a key that moves focus is
     * not reapplied to the next holder.
     */
    public final void update() {
        super.update();

        //头像信息点击事件响应
        if (this.headerPanel.panel.focused) {
            //out
            if (InputState.keyAction == 6) {
                // Key 6 leaves the header for the tabs, and the header is rebuilt so it shows the
                // current App.user values, such as an edited nickname.
                this.tabBar.focused = true;
                //更新

                this.components.removeElement(this.headerPanel);

                this.headerPanel = null;
                this.buildHeader();
                this.add(this.headerPanel);

                this.headerPanel.panel.focused = false;
                return;
            }

            // Only key 8 reaches the header panel; other keys are ignored while it has focus.
            if (InputState.keyAction == 8) {//select
                this.headerPanel.panel.handleInput();

            }
            return;
        }


        //tab切换按钮----------------------------------------------------------------
        if (this.tabBar.focused) {
            // The tab bar takes the key first; the same key is then checked for leaving it.
            this.tabBar.handleInput();

            switch (InputState.keyAction) {
                case 1:
                    // Key 1 moves focus up to the header, selects its link, then falls through to
                    // the return below.
                    this.tabBar.focused = false;
                    this.headerPanel.panel.focused = true;
                    this.headerPanel.panel.select(0);
                default:

                    return;
                case 6:
                    // Key 6 focuses the selected tab's list on its first row; the friend list
                    // exists only after the friend tab has been chosen.
                    this.tabBar.focused = false;

                    //拿tab键值
                    if (this.tabBar.selectedIndex == 0) {

                        //激活当前
                        this.myFeedList.focused = true;
                        this.myFeedList.select(0);

                        return;
                    }
                    if (this.tabBar.selectedIndex == 1) {

                        //激活当前
                        this.friendFeedList.focused = true;
                        this.friendFeedList.select(0);

                        break;
                    }
                    return;
            }
            return;
        }


        // 激活 我的动态 列表控制----------------------------------------------------------                
        if (this.myFeedList.focused) {
            // Key 1 on the first row hands focus back to the tab bar and clears the selection.
            if (InputState.keyAction == 1 && this.myFeedList.selectedIndex == 0) {//当选择到第一项，点cancel
                this.myFeedList.focused = false;
                this.tabBar.focused = true;

                this.myFeedList.select(-1);

                return;
            } else {
                this.myFeedList.handleInput();

            }
            return;
        }

        // 激活 好友动态 列表控制 ----------------------------------------------------------
        if (this.friendFeedList != null && this.friendFeedList.focused) {
            if (InputState.keyAction == 1 && this.friendFeedList.selectedIndex == 0) {//当选择到第一项，点cancel
                this.friendFeedList.focused = false;
                this.tabBar.focused = true;

                this.friendFeedList.select(-1);

                return;
            } else {
                this.friendFeedList.handleInput();

            }
            return;
        }
    }

    public final void onEvent(Object source, int index) {
        // The header and tab checks come first; the list checks below are tested separately.
        super.onEvent(source, index);


        if (source == this.headerPanel.panel) {
            
            
            // The edit link is the header's only selectable item, so any header event opens the
            // nickname editor.
            App.display.openNicknameEditor((byte) 1);
        } else if (source == this.tabBar) {
            //拿tab键值
            if (this.tabBar.selectedIndex == 0) {

                //加载我的动态列表项
                this.components.removeElement(this.friendFeedList);
                // Tab 0 rebuilds from the held player page with nothing selected; focus arrives
                // later through key 6.
                this.components.removeElement(this.myFeedList);
                this.buildMyFeedList();
                this.components.addElement(this.myFeedList);
                if (this.friendFeedList != null)
                    this.friendFeedList.focused = false;
                this.myFeedList.focused = false;
                this.myFeedList.select(-1);
            } else if (this.tabBar.selectedIndex == 1) {
                //加载好友动态列表

                if (this.friendFeeds == null) {
                    // The first visit to the friend tab loads on a thread; later visits rebuild
                    // from the held friendFeeds.
                    reloadFriendFeeds();
                } else {
                    this.components.removeElement(this.friendFeedList);
                    this.components.removeElement(this.myFeedList);
                    this.buildFriendFeedList();
                    this.components.addElement(this.friendFeedList);
                    this.friendFeedList.focused = false;
                    if (this.myFeedList != null)
                        this.myFeedList.focused = false;
                    this.friendFeedList.select(-1);
                }
            }
        }

        if (source == this.myFeedList) {

            TextItem item = this.myFeedList.getSelectedItem();

            // Only the type 1 pager row changes the page; feed rows are not handled.
            switch (item.type) {
                case 1://pageItem
                    if (!(item instanceof ListItem)) {
                        break;
                    }
                    ListItem mi = (ListItem) item;
                    TextItem bi;

                    if (!(mi.panel.selectedIndex == -1)) {
                        bi = (TextItem) mi.panel.items.elementAt(mi.panel.selectedIndex);
                    } else {
                        break;
                    }
                    // Anything not labelled as the previous page counts as next; e.g. served page
                    // 2 becomes 3, and the reload thread then copies the page actually served back
                    // into pageIndex.
                    if (bi.text.equals("上一页")) {
                        pageIndex--;
                    } else {
                        pageIndex++;
                    }
                    reloadMyFeeds();
                default:
                    return;
            }

        }

        if (source == this.friendFeedList) {

            TextItem item = this.friendFeedList.getSelectedItem();

            switch (item.type) {
                case 1://pageItem
                    if (!(item instanceof ListItem)) {
                        break;
                    }
                    ListItem mi = (ListItem) item;
                    TextItem bi;

                    if (mi.panel.selectedIndex != -1) {
                        bi = (TextItem) mi.panel.items.elementAt(mi.panel.selectedIndex);
                    } else {
                        break;
                    }

                    // Same paging rule as the player list, using the friend counters.
                    if (bi.text.equals("上一页")) {
                        friendPageIndex--;
                        reloadFriendFeeds();
                    } else {
                        friendPageIndex++;
                        reloadFriendFeeds();
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Draws a 1 pixel full-width line just under the header, in the gap left by the extra pixel
     * the constructor adds to nextY.
     */
    public final void paint(final Graphics graphics) {
        super.paint(graphics);

        //绘制线框
        graphics.setFont(UiUtil.smallFont);

        graphics.setColor(11908533);
        graphics.fillRect(0, this.headerPanel.y + this.headerPanel.height, width, 1);
    }

    public final void onExit() {
        App.returnToGame();
    }

    public final void onShow() {
        super.onShow();
    }

    public final void onHide() {
        super.onHide();
    }
}
