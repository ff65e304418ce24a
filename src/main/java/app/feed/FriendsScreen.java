/*
 * Shows two paged lists on one screen, the user's friends and pending friend requests, below an
 * add-friend button and a two-tab bar. update sends each key to the first active element in the
 * order button, tabs, friend list, request list, and moves focus between them. onAction rebuilds
 * lists on tab changes, opens chat, profile or confirmation screens, and steps pages. Friends load
 * in the constructor. Requests first load when the request tab fires while requestList is still
 * null. Every load copies App.totalPages and App.pageServed straight after the App call that sets
 * them.
 */
package app.feed;

import java.util.Vector;

/**
 * 好友屏幕类。
 * <p>
 * 该类负责展示用户的好友列表和好友请求列表。
 * </p>
 */
public final class FriendsScreen extends BaseScreen {
    /**
     * The page index is set from pageServed after each load, so it holds the value last reported
     * by App, not a counter.
     */
    private int pageIndex = 1; // 好友列表页码
    private int pageSize = 10; // 每页好友数量
    public Vector friends; // 好友列表数据
    /**
     * These hold copies of App's totals from the last friend load, and buildFriendList passes them
     * to the pager row.
     */
    private int totalPages;
    private int pageServed;
    private int requestPage = 1; // 好友请求列表页码
    private int requestPageSize = 10; // 每页好友请求数量
    public MenuList requestList; // 好友请求列表菜单
    /**
     * These are the request-list counterparts of totalPages and pageServed, set by loadRequests.
     */
    private int requestTotalPages;
    private int requestPageServed;
    /**
     * This stays null until loadRequests runs, so buildRequestList needs that load to have
     * happened first.
     */
    private Vector requests; // 好友请求数据
    private Button addButton; // 添加好友按钮
    public MenuList friendList; // 好友列表菜单
    private MenuList tabBar; // 选项卡菜单
    /**
     * The running top edge used for layout. It ends as the y where both lists start, below the
     * button and the tab bar.
     */
    private int listY; // 列表的Y坐标
    /**
     * Static and public, so other classes can read it after an action on a friend or request row
     * has set it.
     */
    public static UserProfile selectedUser = null; // 当前选中的用户资料

    /**
     * 构造函数。
     * <p>
     * 初始化好友屏幕，设置标题、屏幕类型、加载好友列表，<br>
     * 创建添加好友按钮和选项卡菜单。
     * </p>
     */
    public FriendsScreen() {
        this.title = "好友";
        this.screenType = 2;
        loadFriends(); // 加载好友列表
        this.titleFont = UiUtil.defaultFont;
        // The vertical layout is a 2-pixel gap, the 21-pixel button, another 2-pixel gap and the
        // 25-pixel tab bar, so listY ends at top + 50.
        this.listY = this.top;
        this.listY += 2;
        this.addButton = new Button("添加好友", UiUtil.largeFont, UiUtil.largeFont.stringWidth("添加好友"));
        // Centres the button; for example, a width of 240 and a 64-pixel button give x = left +
        // 88.
        this.addButton.x = this.left + ((this.width - this.addButton.width) / 2);
        this.addButton.y = this.listY;
        this.addButton.height = 21;
        this.addButton.active = false;
        this.addButton.style = 1;
        this.addButton.font = UiUtil.largeFont;
        add(this.addButton);
        this.listY += this.addButton.height;
        this.listY += 2;
        String[] labels = new String[]{"好友列表", "好友请求"};
        this.tabBar = addTabs(labels[0], labels[1], this.left, this.listY, this.width, 25, 6); // 添加选项卡菜单
        // The tab bar starts with focus. The friend list is built and added but stays inactive
        // until key 6 moves focus into it.
        this.tabBar.active = true;
        this.tabBar.open();
        this.listY += 25;
        buildFriendList(); // 构建好友列表
        add(this.friendList);
        this.friendList.active = false;
    }

    /**
     * 加载好友列表。
     */
    private void loadFriends() {
        // App.totalPages and App.pageServed are shared
        // fields, read right after the call that sets them.
        this.friends = App.loadFriends(this.pageIndex, this.pageSize);
        this.totalPages = App.totalPages;
        this.pageServed = App.pageServed;
        // Taking the served page as the new index keeps later paging in step with App; if App
        // serves page 3 for a request of page 4, pageIndex becomes 3 and the next step starts from
        // 3.
        this.pageIndex = this.pageServed;
    }

    /**
     * 更新屏幕状态和处理用户输入。
     */
    public final void update() {
        super.update();
        // Only the first active element in this chain handles the key in a given frame.
        if (this.addButton.active) {
            switch (InputState.keyAction) {
                // Key 6 hands focus down to the tab bar, and key 8 lets the button handle the key.
                case 6:
                    this.addButton.active = false;
                    this.tabBar.active = true;
                    break;
                case 8:
                    this.addButton.update();
                    break;
            }
        } else if (this.tabBar.active) {
            // The tab bar is updated before the switch, so the same key also reaches the tabs
            // while focus is being moved.
            this.tabBar.update();
            // From the tabs, key 1 moves focus up to the button and 6 moves it down into
            // the list for the selected tab.
            switch (InputState.keyAction) {
                case 1:
                    // 切换到添加好友按钮
                    this.addButton.active = true;
                    this.tabBar.active = false;
                    break;
                case 6:
                    if (this.tabBar.selectedIndex == 0) {
                        // 切换到好友列表
                        this.addButton.active = false;
                        this.tabBar.active = false;
                        this.friendList.active = true;
                        // open is called each time focus enters the list, not only once.
                        this.friendList.open();
                    } else if (this.tabBar.selectedIndex == 1) {
                        // 切换到好友请求列表
                        this.addButton.active = false;
                        this.tabBar.active = false;
                        this.requestList.active = true;
                        this.requestList.open();
                    }
                    break;
            }
        } else if (this.friendList != null && this.friendList.active) {
            // Key 1 goes to the list unless the first row is selected or the list has no children;
            // in those two cases focus returns to the tabs.
            if (InputState.keyAction != 1) {
                // 更新好友列表
                this.friendList.update();
            } else if (this.friendList.selectedIndex != 0 && this.friendList.children.size() != 0) {
                // 更新好友列表
                this.friendList.update();
            } else {
                // 切换到选项卡菜单
                this.tabBar.active = true;
                // Clearing the row's inner panel, setting selectedIndex to -1 and laying out again
                // means no row is highlighted when focus comes back.
                this.friendList.active = false;
                ((ListItem) this.friendList.currentItem()).panel.active = false;
                this.friendList.selectedIndex = -1;
                this.friendList.layout();
            }
        } else if (this.requestList != null && this.requestList.active) {
            if (InputState.keyAction != 1) {
                // 更新好友请求列表
                this.requestList.update();
            } else if (this.requestList.selectedIndex != 0 && this.requestList.children.size() != 0) {
                // 更新好友请求列表
                this.requestList.update();
            } else {
                // 切换到选项卡菜单
                this.tabBar.active = true;
                this.requestList.active = false;
                ((ListItem) this.requestList.currentItem()).panel.active = false;
                this.requestList.selectedIndex = -1;
                this.requestList.layout();
            }
        }
    }

    /**
     * 处理用户操作。
     *
     * @param source 操作来源对象
     * @param index  操作索引
     */
    public final void onAction(Object source, int index) {
        super.onAction(source, index);
        if (source == this.addButton) {
            // 切换到添加好友屏幕
            App.display.nextScreen = 52;
        } else if (source == this.tabBar) {
            if (this.tabBar.selectedIndex == 0) {
                // 重新构建并显示好友列表
                this.components.removeElement(this.requestList);
                this.components.removeElement(this.friendList);
                buildFriendList();
                this.components.addElement(this.friendList);
                this.friendList.active = false;
                if (this.requestList != null) {
                    this.requestList.active = false;
                }
            } else if (this.tabBar.selectedIndex == 1) {
                // A null requestList means requests were never loaded, so the first visit goes
                // through reloadRequests instead of building the list here.
                if (this.requestList == null) {
                    // 首次加载好友请求
                    reloadRequests();
                } else {
                    // 重新构建并显示好友请求列表
                    this.components.removeElement(this.friendList);
                    this.components.removeElement(this.requestList);
                    buildRequestList();
                    this.components.addElement(this.requestList);
                    this.friendList.active = false;
                    this.requestList.active = false;
                }
            }
        } else if (source == this.friendList) {
            Component item = this.friendList.currentItem();
            // Case 0 handles a user row. Case 1 handles the pager row, whose chosen item is read
            // by its label.
            switch (item.actionCode) {
                case 0:
                    // The list's selected row indexes friends directly. This holds because user
                    // rows are added first and in the vector's order, with the pager after them.
                    selectedUser = (UserProfile) this.friends.elementAt(this.friendList.selectedIndex);
                    ListItem row = (ListItem) this.friendList.currentItem();
                    // The inner panel's selection picks the link in the order buildFriendList
                    // appends them: 0 sends a message, 1 opens the profile and 2 asks before
                    // deleting.
                    if (row.panel.selectedIndex == 0) {
                        // 发信息
                        ChatSendScreen.target = (UserProfile) this.friends.elementAt(this.friendList.selectedIndex);
                        App.display.nextScreen = 9;
                        return;
                    }
                    if (row.panel.selectedIndex == 1) {
                        // 查看好友详情
                        UiUtil.log("...............xiang xi ye............");
                        ProfileHolder.profile = (UserProfile) this.friends.elementAt(this.friendList.selectedIndex);
                        ProfileHolder.title = "好友首页";
                        App.display.nextScreen = 111;
                        UiUtil.log("...............xiang xi ye............");
                        return;
                    } else if (row.panel.selectedIndex == 2) {
                        // 显示删除好友确认对话框
                        selectedUser = (UserProfile) this.friends.elementAt(this.friendList.selectedIndex);
                        DeleteFriendConfirm deleteDialog = new DeleteFriendConfirm(this);
                        deleteDialog.show("确认删除?");
                        // Slot 1 of App.screens holds the confirmation dialog shown over this
                        // screen.
                        App.screens[1] = deleteDialog;
                        return;
                    }
                    return;
                case 1:
                    // 处理分页操作
                    ListItem pagerRow = (ListItem) item;
                    // Only a selected pager item acts. An item labelled 上一页 steps back a page, and
                    // any other item steps forward.
                    if (pagerRow.panel.selectedIndex != -1) {
                        if (((Component) pagerRow.panel.items.elementAt(pagerRow.panel.selectedIndex)).label.equals("上一页")) {
                            // 上一页
                            UiUtil.log("...prePage");
                            this.pageIndex--;
                            reloadFriends();
                            return;
                        }
                        // 下一页
                        UiUtil.log("...nextPage");
                        this.pageIndex++;
                        reloadFriends();
                        return;
                    }
                    return;
            }
        } else if (source == this.requestList) {
            Component item = this.requestList.currentItem();
            switch (item.actionCode) {
                case 0:
                    // requests is indexed by the selected row, in the same way as friends above.
                    selectedUser = (UserProfile) this.requests.elementAt(this.requestList.selectedIndex);
                    ListItem row = (ListItem) this.requestList.currentItem();
                    // Panel index 0 is 添加: the user's key goes to App.acceptFriend and the current
                    // request page is reloaded.
                    if (row.panel.selectedIndex == 0) {
                        // 添加请求中的用户
                        App.acceptFriend(selectedUser.userKey);
                        reloadRequests();
                        return;
                    }
                    if (row.panel.selectedIndex == 1) {
                        // 显示忽略好友请求确认对话框
                        IgnoreDialog ignoreDialog = new IgnoreDialog(this);
                        // Ignoring a request is confirmed through a dialog placed in slot 1 of
                        // App.screens; selectedUser was already set above.
                        ignoreDialog.show("确认忽略?");
                        App.screens[1] = ignoreDialog;
                        return;
                    }
                    return;
                case 1:
                    // 处理分页操作
                    ListItem pagerRow = (ListItem) item;
                    if (pagerRow.panel.selectedIndex != -1) {
                        if (((Component) pagerRow.panel.items.elementAt(pagerRow.panel.selectedIndex)).label.equals("上一页")) {
                            // 上一页
                            UiUtil.log("...prePage");
                            this.requestPage--;
                            reloadRequests();
                            return;
                        }
                        // 下一页
                        UiUtil.log("...nextPage");
                        this.requestPage++;
                        reloadRequests();
                        return;
                    }
                    return;
            }
        }
    }

    /**
     * 构建好友列表。
     */
    public final void buildFriendList() {
        // Each call creates a fresh list and needs friends to be non-null. A caller that already
        // shows a list must swap it in components, as onAction does.
        this.friendList = new ItemList();
        this.friendList.setWidth(this.width);
        this.friendList.scrollable = true;
        this.friendList.active = false;
        this.friendList.listener = this;
        for (int i = 0; i < this.friends.size(); i++) {
            UserProfile profile = (UserProfile) this.friends.elementAt(i);
            ListItem listItem = new ListItem();
            listItem.width = this.friendList.width;
            TextPanel panel = new TextPanel();
            panel.lineGap = 5;
            panel.padX = 2;
            panel.padY = 2;
            panel.font = UiUtil.defaultFont;
            panel.bordered = false;
            listItem.add(panel);
            panel.addLabel(profile.userName, 0);
            // A name at least half the screen minus 10 pixels wide puts the location on its own
            // label. Shorter names leave room to centre it at mid-list; on a 240-pixel screen the
            // threshold is 110 pixels.
            if (UiUtil.defaultFont.stringWidth(profile.userName) >= (this.screenWidth / 2) - 10) {
                panel.addLabel(new StringBuffer().append(profile.province).append(profile.city).toString(), 0);
            } else {
                panel.addCenterLabel(new StringBuffer().append(profile.province).append(profile.city).toString(), 0).x = this.friendList.width / 2;
            }
            // panel.items holds the links in the order message, view, delete, which gives the
            // indexes that onAction checks.
            panel.items.addElement(panel.addLabel("发信息", Component.HIGHLIGHT));
            Component viewLink = new Component(Component.HIGHLIGHT, "查看", panel.font);
            panel.appendItem(viewLink);
            // Each link gets an extra 5 pixels of gap on screens under 200 pixels wide and 10
            // pixels otherwise.
            if (this.screenWidth < 200) {
                viewLink.x += 5;
            } else {
                viewLink.x += 10;
            }
            panel.items.addElement(panel.children.lastElement());
            Component deleteLink = new Component(Component.HIGHLIGHT, "删除", panel.font);
            panel.appendItem(deleteLink);
            if (this.screenWidth < 200) {
                deleteLink.x += 5;
            } else {
                deleteLink.x += 10;
            }
            panel.items.addElement(panel.children.lastElement());
            panel.active = false;
            panel.select(0);
            listItem.add(panel);
            this.friendList.add(listItem);
            listItem.add(panel);
        }
        // An empty vector gets one placeholder row and no pager. Otherwise the pager follows the
        // user rows, so row indexes still match the vector.
        if (this.friends.size() == 0) {
            this.friendList.add(UiUtil.emptyItem(this.friendList.width, (byte) (this.screenWidth / 40)));
        } else {
            UiUtil.addPager(this.friendList, this.screenWidth, this.totalPages, this.pageServed);
        }
        // The list's height is height + 25 - listY. For example, top 20 and height 280 give listY
        // 70 and a list 235 pixels tall.
        this.friendList.setBounds(this.left, this.listY, this.width, ((this.height + 25) - this.listY));
        this.friendList.active = false;
    }

    /**
     * 构建好友请求列表。
     */
    public final void buildRequestList() {
        // Mirrors buildFriendList for requests. It has two links, 添加 at index 0 and 拒绝 at index 1,
        // and the location label is always centred.
        this.requestList = new ItemList();
        this.requestList.setWidth(this.width);
        this.requestList.scrollable = true;
        this.requestList.active = false;
        this.requestList.listener = this;
        for (int i = 0; i < this.requests.size(); i++) {
            UserProfile profile = (UserProfile) this.requests.elementAt(i);
            ListItem listItem = new ListItem();
            listItem.width = this.friendList.width;
            TextPanel panel = new TextPanel();
            panel.lineGap = 5;
            panel.padX = 2;
            panel.padY = 2;
            panel.font = UiUtil.defaultFont;
            panel.bordered = false;
            listItem.add(panel);
            panel.addLabel(profile.userName, 0);
            panel.addCenterLabel(new StringBuffer().append(profile.province).append(profile.city).toString(), 0).x = this.friendList.width / 2;
            panel.items.addElement(panel.addLabel("添加", Component.HIGHLIGHT));
            Component refuseLink = new Component(Component.HIGHLIGHT, "拒绝", panel.font);
            panel.appendItem(refuseLink);
            // 拒绝 is placed at half the list width rather than directly after 添加.
            refuseLink.x = this.requestList.width / 2;
            panel.items.addElement(panel.children.lastElement());
            panel.active = false;
            panel.select(0);
            listItem.add(panel);
            this.requestList.add(listItem);
            listItem.add(panel);
        }
        if (this.requests.size() == 0) {
            this.requestList.add(UiUtil.emptyItem(this.requestList.width, (byte) (this.screenWidth / 40)));
        } else {
            UiUtil.addPager(this.requestList, this.screenWidth, this.requestTotalPages, this.requestPageServed);
        }
        this.requestList.setBounds(this.left, this.listY, this.width, ((this.height + 25) - this.listY));
        this.requestList.active = false;
    }

    /**
     * 重新加载好友列表。
     */
    private void reloadFriends() {
        // Shows App's loading indicator, then starts a LoadFriendsTask for this screen using the
        // pageIndex already changed by the caller.
        App.showLoading();
        new LoadFriendsTask(this).start();
    }

    /**
     * 重新加载好友请求列表。
     */
    private void reloadRequests() {
        App.showLoading();
        new LoadRequestsTask(this).start();
    }

    /**
     * 处理返回事件。
     */
    public final void onBack() {
        App.display.nextScreen = 0;
    }

    /**
     * 初始化页面，加载好友列表。
     *
     * @param screen 要初始化的好友屏幕
     */
    static void loadFriendsFor(FriendsScreen screen) {
        // A static entry point that lets other classes in the package run the private loadFriends
        // on a given screen.
        screen.loadFriends();
    }

    /**
     * 加载好友请求列表。
     *
     * @param screen 要加载请求列表的好友屏幕
     */
    static void loadRequests(FriendsScreen screen) {
        // Uses requestPage and requestPageSize and stores App's totals in the request fields,
        // mirroring loadFriends.
        screen.requests = App.loadRequests(screen.requestPage, screen.requestPageSize);
        screen.requestTotalPages = App.totalPages;
        screen.requestPageServed = App.pageServed;
        // As with friends, the request page is set to the page served after each load.
        screen.requestPage = screen.requestPageServed;
    }

    /**
     * 移除用户并刷新好友请求列表。
     *
     * @param screen 好友屏幕
     * @param user 要移除的用户资料
     */
    static void ignoreRequest(FriendsScreen screen, UserProfile user) {
        // Removes the user through App.removeFriend using the user's key, then reloads the current
        // request page.
        App.removeFriend(user.userKey);
        screen.reloadRequests();
    }
}
