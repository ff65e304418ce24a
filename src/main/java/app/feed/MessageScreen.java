/*
 * Shows a user inbox and a system message list below a send button and a two-tab bar, and update
 * moves key focus between these three areas. Inbox data and paging live in static fields so the
 * reload threads, the detail screen and the delete dialogs can reach them, while system paging
 * belongs to the instance. Paging, show-more and deletes that empty the page go through
 * UserMsgReloadThread or SysMsgReloadThread. These threads refetch, rebuild the matching list and
 * swap it into components. Unread state is kept in local records keyed by message id and read into
 * cachedIds, so a message stays unread across refetches until it is opened or deleted.
 */
package app.feed;

import java.util.Hashtable;
import java.util.Vector;

public final class MessageScreen extends BaseScreen {
    /**
     * Inbox paging is static so loadMessages can run without an instance, and each fetch replaces
     * userPage with the page the server reports.
     */
    private static int userPage = 1;
    private static int userPageSize = 10;
    /**
     * Total pages and served page from the last inbox fetch feed the pager row.
     */
    private static int userTotalPages;
    private static int userPageServed;
    /**
     * System paging belongs to each instance and starts at page 1 with 10 per page, set in the
     * constructor.
     */
    private int sysPage;
    private int sysPageSize;
    private int sysTotalPages;
    private int sysPageServed;

    private MenuList tabBar;
    public MenuList userMsgList;
    public MenuList sysMsgList;
    public static Vector userMsgs;
    public static Vector sysMsgs;
    /**
     * moreSysMsgs holds the show-more listing and sysMsgs the latest messages; showingMore decides
     * which one is fetched and displayed.
     */
    public static Vector moreSysMsgs;
    /**
     * The message under the cursor when a row is chosen; each onItemSelected call resets it to
     * null, and deleteCurrent reads it.
     */
    public static MessageInfo selectedMsg = null;
    private boolean showingMore;
    private Button sendButton;
    /**
     * Maps a message id to the Integer record number that UiUtil.deleteRecord takes.
     */
    private static Hashtable cachedIds;
    private int listY;
    
    public MessageScreen() {
    
        sysPage = 1;
        sysPageSize = 10;
        showingMore = false;
        screenId = 2;
        title = "消息";

        // Messages must be loaded before buildUserList reads userMsgs.
        loadMessages();

        font = UiUtil.defaultFont;
        listY = contentY;
        // listY runs down the screen past a 2-pixel gap, the 21-pixel send button, 2 more pixels
        // and the 25-pixel tab bar, so both lists start at contentY + 50.
        listY += 2;
        sendButton = new Button("发消息", UiUtil.largeFont, UiUtil.largeFont.stringWidth("发消息"));
        sendButton.type = 1;
        sendButton.x = contentX + (contentWidth - sendButton.width) / 2;
        sendButton.y = listY;
        sendButton.height = 21;
        sendButton.active = false;
        addComponent(sendButton);

        listY += sendButton.height;
        listY += 2;
        tabBar = createTabBar("我的消息", "系统消息", contentX, listY, contentWidth, 25, 6);
        listY += 25;

        // Only the inbox is built here, so sysMsgList stays null until the system tab is first
        // chosen; update, the tab handler and the threads allow for that.
        buildUserList();
        addComponent(userMsgList);
        userMsgList.active = false;
    }
    
    /**
     * Builds a new inbox list from userMsgs, one row per message with sender, time, wrapped text
     * and view and delete links. The rows end with either an empty-state row or a pager. Callers
     * remove the old list from components and add the new one.
     */
    public final void buildUserList() {
        userMsgList = new ItemList();
        userMsgList.setWidth(contentWidth);
        userMsgList.cyclic = true;
        userMsgList.active = false;
        userMsgList.owner = this;
        for (int i = 0; i < userMsgs.size(); ++i) {
            final MessageInfo msg = (MessageInfo) userMsgs.elementAt(i);
            final ListItem item = new ListItem();
            item.width = userMsgList.width;
            final TextPanel msgPanel = new TextPanel();
            msgPanel.lineGap = 5;
            msgPanel.padY = 2;
            msgPanel.padX = 2;
            msgPanel.font = UiUtil.defaultFont;
            msgPanel.scrollable = false;
            item.setPanel(msgPanel);
            // Only an unread message gets the message icon. Otherwise both branches build the same rows.
            if (msg.unread == 1) {
                msgPanel.addLine(msg.sender, 0);

                // The icon sits on the sender line, before the right-aligned time.
                msgPanel.addElement(new IconItem(App.messageIcon));
                msgPanel.addRightLabel(UiUtil.formatTime(msg.time), 0);

                msgPanel.addLine(UiUtil.wrapText(msg.text, msgPanel.font, msgPanel.width), 0);
                
                final Component viewButton = msgPanel.addLine("查看", Component.HIGHLIGHT);
                // The view link becomes child 0 and the delete link child 1. onItemSelected reads
                // panel.selectedIndex in that order.
                msgPanel.items.addElement(msgPanel.children.lastElement());
                final Component deleteButton = new Component(Component.HIGHLIGHT, "删除", msgPanel.font);
                msgPanel.addElement(deleteButton);
                deleteButton.x = viewButton.x + viewButton.width + 10;
                msgPanel.items.addElement(msgPanel.children.lastElement());
                msgPanel.active = false;
            } else {
                msgPanel.addLine(msg.sender, 0);
                msgPanel.addRightLabel(UiUtil.formatTime(msg.time), 0);
                msgPanel.addLine(UiUtil.wrapText(msg.text, msgPanel.font, msgPanel.width), 0);
                final Component viewButton = msgPanel.addLine("查看", Component.HIGHLIGHT);
                msgPanel.items.addElement(msgPanel.children.lastElement());
                final Component deleteButton = new Component(Component.HIGHLIGHT, "删除", msgPanel.font);
                msgPanel.addElement(deleteButton);
                deleteButton.x = viewButton.x + viewButton.width + 10;
                msgPanel.items.addElement(msgPanel.children.lastElement());
                msgPanel.active = false;
            }
            // Each panel is laid out before its row joins the list.
            msgPanel.layout(0);
            item.setPanel(msgPanel);
            userMsgList.addItem(item);
            item.setPanel(msgPanel);
        }
        // An empty page gets a placeholder row instead of a pager; the line gap of viewWidth / 40
        // is 6 on a 240-wide view.
        if (userMsgs.size() == 0) {
            userMsgList.addItem(UiUtil.emptyItem(userMsgList.width, (byte)(viewWidth / 40)));
        }
        else {
            UiUtil.addPager(userMsgList, viewWidth, userTotalPages, userPageServed);
        }
        // Height is contentHeight + 25 - listY, so with contentY 0 and listY 50 the list is
        // contentHeight - 25 tall.
        userMsgList.setBounds(contentX, listY, contentWidth, contentHeight + 25 - listY);
        userMsgList.active = false;
    }
    
    /**
     * Builds the system list from moreSysMsgs in show-more mode and from sysMsgs otherwise. Each
     * row has a fixed system sender, the time string as stored and the wrapped text, with no
     * links.
     */
    private void buildSysList() {
        
        sysMsgList = new ItemList();
        sysMsgList.setWidth(contentWidth);
        sysMsgList.cyclic = true;
        sysMsgList.active = false;
        sysMsgList.owner = this;
        final Vector list = this.showingMore ? moreSysMsgs : sysMsgs;
        for (int count = list.size(), i = 0; i < count; ++i) {
            final MessageInfo msg = (MessageInfo) list.elementAt(i);
            final ListItem item = new ListItem();
            item.width = sysMsgList.width;
            final TextPanel msgPanel = new TextPanel();
            msgPanel.lineGap = 5;
            msgPanel.padY = 2;
            msgPanel.padX = 2;
            msgPanel.font = UiUtil.defaultFont;
            msgPanel.scrollable = false;
            item.setPanel(msgPanel);
            msgPanel.addLine("系统", 0);
            msgPanel.addRightLabel(msg.time, 0);
            msgPanel.addLine(UiUtil.wrapText(msg.text, msgPanel.font, msgPanel.width), 0);
            msgPanel.active = false;
            msgPanel.layout(0);
            item.setPanel(msgPanel);
            sysMsgList.addItem(item);
            item.setPanel(msgPanel);
        }
        // Show-more mode ends with a pager or an empty row. The latest mode ends with a show-more
        // link instead, after a placeholder when there are no messages.
        if (this.showingMore) {
            if (moreSysMsgs.size() == 0) {
                sysMsgList.addItem(UiUtil.emptyItem(sysMsgList.width, (byte)(viewWidth / 40)));
            }
            else {
                UiUtil.addPager(sysMsgList, viewWidth, sysTotalPages, sysPageServed);
            }
        }
        else {
        
            if (sysMsgs.size() == 0) {
                sysMsgList.addItem(UiUtil.emptyItemWithText(sysMsgList.width, (byte)(viewWidth / 40), "没有最新的系统消息，请点击查看更多"));
            }
            
            // trailing "show more" link
            final ListItem item = new ListItem();
            // Kind 1 sends a click on this row to the paging branch of onItemSelected, which
            // matches on the link text.
            item.kind = 1;
            item.width = sysMsgList.width;
            final TextPanel msgPanel = new TextPanel();
            msgPanel.lineGap = (byte)(viewWidth / 40);
            msgPanel.padY = 2;
            msgPanel.padX = 2;
            msgPanel.font = UiUtil.defaultFont;
            msgPanel.scrollable = false;
            item.setPanel(msgPanel);
            msgPanel.addText("");
            msgPanel.addTextLink("查看更多", Component.HIGHLIGHT);
            // Only entries in items can be selected, so the link is added to them as well.
            msgPanel.items.addElement(msgPanel.children.lastElement());
            item.setPanel(msgPanel);
            sysMsgList.addItem(item);
            item.setPanel(msgPanel);
        }
        
        sysMsgList.setBounds(contentX, listY, contentWidth, contentHeight + 25 - listY);
        sysMsgList.active = false;
    
    } // end-method: buildSysList.
    
    /**
     * Focus is checked in order: send button, tab bar, then the inbox or system list if active.
     * Action 6 moves down from the button to the tab bar and from a tab into its list, action 1
     * moves back up, and actions 2 and 5 switch tabs.
     */
    public final void update() {
        super.update();
        if (sendButton.active) {
        
            if (InputState.keyAction == 6) {
                sendButton.active = false;
                tabBar.active = true;
            } else {
                sendButton.update();
            }
        } else if (tabBar.active) {
        
            if (InputState.keyAction == 1) {
                tabBar.active = false;
                sendButton.active = true;
            }
            else if (InputState.keyAction == 6) {
                if (tabBar.selectedIndex == 0) {
                    tabBar.active = false;
                    userMsgList.active = true;
                    userMsgList.show();
                }
                else if (tabBar.selectedIndex == 1) {
                    tabBar.active = false;
                    sysMsgList.active = true;
                    sysMsgList.show();
                }
            }
            else if (InputState.keyAction == 2 || InputState.keyAction == 5) {
                tabBar.update();
            }
        }
        else if (userMsgList != null && userMsgList.active) {
            // Up on the first row, or an empty list, hands focus back to the tab bar. It also
            // deactivates the selected row's panel and sets the selection to -1 before relayout.
            if ((userMsgList.selectedIndex == 0 && InputState.keyAction == 1) || userMsgList.items.size() == 0) {
                tabBar.active = true;
                userMsgList.active = false;
                final ListItem selected = (ListItem) userMsgList.selectedItem();
                selected.panel.active = false;
                userMsgList.selectedIndex = -1;
                userMsgList.layout();
            }
            else {
                userMsgList.update();
            }
        }
        else if (sysMsgList != null && sysMsgList.active) {
            if ((sysMsgList.selectedIndex == 0 && InputState.keyAction == 1) || sysMsgList.items.size() == 0) {
                tabBar.active = true;
                sysMsgList.active = false;
                final ListItem selected = (ListItem) sysMsgList.selectedItem();
                selected.panel.active = false;
                sysMsgList.selectedIndex = -1;
                sysMsgList.layout();
            }
            else {
                sysMsgList.update();
            }
        }
    }
    
    public final void onItemSelected(final Object target, final int index) {
        super.onItemSelected(target, index);
        MessageScreen.selectedMsg = null;
        if (target == userMsgList) {
        
            final Component current;
            // Kind 1 is the pager row, and the text of the chosen link decides the direction;
            // here, any link other than the previous-page text counts as next page.
            switch ((current = userMsgList.selectedItem()).kind) {
            case 1: {
                final ListItem row;
                if ((row = (ListItem) current).panel.selectedIndex != -1) {
                    if (((Component) row.panel.items.elementAt(row.panel.selectedIndex)).text.equals("上一页")) {
                        UiUtil.log("...prePage");
                        --MessageScreen.userPage;
                        this.reloadUserMsgs();
                    }
                    else {
                        UiUtil.log("...nextPage");
                        ++MessageScreen.userPage;
                        this.reloadUserMsgs();
                    }
                }
                break;
            }
            case 0: {
                final ListItem row = (ListItem) userMsgList.selectedItem();
                // The list row index also indexes userMsgs, so rows must stay in vector order with
                // nothing before them.
                MessageScreen.selectedMsg = (MessageInfo) MessageScreen.userMsgs.elementAt(userMsgList.selectedIndex);
                // For an unread message, the cached record keyed by its id is deleted and unread set
                // to 0 before opening the detail view. Other messages open unchanged.
                if (MessageScreen.selectedMsg.unread == 1) {
                    // Link 0 opens the detail view in mode 0, which adds reply and delete links
                    // there; link 1 asks to confirm deletion.
                    if (row.panel.selectedIndex == 0) {
                        MessageScreen.deleteUnreadRecord(MessageScreen.selectedMsg.id);
                        MessageScreen.selectedMsg.unread = 0;
                        MessageDetailScreen.currentMsg = MessageScreen.selectedMsg;
                        MessageDetailScreen.msgTag = 6;
                        MessageDetailScreen.mode = 0;
                        App.display.nextScreen = 16;
                    }
                    else if (row.panel.selectedIndex == 1) {
                        this.confirmDelete();
                    }
                }
                else if (row.panel.selectedIndex == 0) {
                    MessageDetailScreen.currentMsg = MessageScreen.selectedMsg;
                    MessageDetailScreen.msgTag = 6;
                    MessageDetailScreen.mode = 0;
                    App.display.nextScreen = 16;
                }
                else if (row.panel.selectedIndex == 1) {
                    this.confirmDelete();
                }
                break;
            }
            }
        }
        else if (target == sysMsgList) {
            final Component current;
            switch ((current = sysMsgList.selectedItem()).kind) {
            case 1: {
                final ListItem row;
                if ((row = (ListItem) current).panel.selectedIndex != -1) {
                    final Component next;
                    // The system pager also handles the show-more link, which switches to the
                    // show-more listing and refetches.
                    if ((next = (Component) row.panel.items.elementAt(row.panel.selectedIndex)).text.equals("上一页")) {
                        UiUtil.log("...prePage");
                        --this.sysPage;
                        this.reloadSysMsgs();
                    }
                    else if (next.text.equals("下一页")) {
                        UiUtil.log("...nextPage");
                        ++this.sysPage;
                        this.reloadSysMsgs();
                    }
                    else if (next.text.equals("查看更多")) {
                        this.showingMore = true;
                        this.reloadSysMsgs();
                    }
                }
                break;
            }
            case 0: {
                // Kind 0 items that are not ListItems are ignored.
                if (!(current instanceof ListItem)) {
                    break;
                }
                sysMsgList.selectedItem();
                // The row index selects from whichever vector the list was built from, and mode 1
                // opens the detail view without reply or delete links.
                if (this.showingMore) {
                    MessageScreen.selectedMsg = (MessageInfo) MessageScreen.moreSysMsgs.elementAt(sysMsgList.selectedIndex);
                }
                else {
                    MessageScreen.selectedMsg = (MessageInfo) MessageScreen.sysMsgs.elementAt(sysMsgList.selectedIndex);
                }
                MessageDetailScreen.currentMsg = MessageScreen.selectedMsg;
                MessageDetailScreen.msgTag = 6;
                MessageDetailScreen.mode = 1;
                App.display.nextScreen = 16;
                break;
            }
            }
        }
        else if (target == tabBar) {
            // Choosing a tab rebuilds that tab's list from stored data and swaps it into
            // components inactive, so focus stays on the tab bar. The first visit to the system
            // tab fetches instead, and its thread gives the list focus.
            if (tabBar.selectedIndex == 0) {
                this.components.removeElement(this.userMsgList);
                this.components.removeElement(this.sysMsgList);
                this.buildUserList();
                this.components.addElement(this.userMsgList);
                this.userMsgList.active = false;
                if (this.sysMsgList != null) {
                    this.sysMsgList.active = false;
                }
            }
            else if (tabBar.selectedIndex == 1) {
                if (MessageScreen.sysMsgs == null) {
                    this.reloadSysMsgs();
                }
                else {
                    this.components.removeElement(this.userMsgList);
                    this.components.removeElement(this.sysMsgList);
                    this.buildSysList();
                    this.components.addElement(this.sysMsgList);
                    this.sysMsgList.active = false;
                    this.userMsgList.active = false;
                }
            }
        }
        else if (target == this.sendButton) {
        
            UiUtil.log("sendMsgBtn perss");
            // The send button opens screen 5.
            App.display.nextScreen = 5;
        }
    }
    
    private void reloadUserMsgs() {
        // The loading indicator shows until the worker thread finishes and hides it.
        App.display.showLoading();
        new UserMsgReloadThread(this).start();
    }
    
    private void reloadSysMsgs() {
        App.display.showLoading();
        new SysMsgReloadThread(this).start();
    }
    
    /**
     * The id must have an entry in cachedIds. After the delete, the map is reread so later lookups
     * match the store.
     */
    private static void deleteUnreadRecord(final String key) {
        UiUtil.deleteRecord(((Integer) MessageScreen.cachedIds.get(key)).intValue());
        cachedIds = UiUtil.loadCachedIds();
    }
    
    private void confirmDelete() {
        final DeleteMsgConfirm dialog;
        (dialog = new DeleteMsgConfirm(this)).setMessage("确认删除?");
        App.screens[1] = dialog;
    }

    /**
     * Removes the first user message with the same id. Does nothing if the list is unloaded or no
     * id matches.
     */
    public static void removeMessage(final MessageInfo target) {
        if (MessageScreen.userMsgs == null) {
            return;
        }
        for (int count = userMsgs.size(), i = 0; i < count; ++i) {
            final String id = ((MessageInfo) userMsgs.elementAt(i)).id;
            if (target.id.equals(id)) {
                MessageScreen.userMsgs.removeElementAt(i);
                return;
            }
        }
    }

    public final void showScreen() {
        super.showScreen();
    }

    public final void hideScreen() {
        super.hideScreen();
    }

    public final void goBack() {
        // Back goes to screen 0.
        App.display.nextScreen = 0;
    }

    static void reloadMessages() {
        loadMessages();
    }

    static boolean isShowingMore(final MessageScreen screen) {
        return screen.showingMore;
    }

    /**
     * Fetches into the vector for the current mode. App.totalPages and App.pageServed are read
     * straight after, because the next fetch overwrites them.
     */
    static void fetchSysMsgs(final MessageScreen screen) {
        if (screen.showingMore) {
            moreSysMsgs = App.loadSystemMessages(screen.sysPage, screen.sysPageSize, screen.showingMore);
        }
        else {
            sysMsgs = App.loadSystemMessages(screen.sysPage, screen.sysPageSize, screen.showingMore);
        }
        screen.sysTotalPages = App.totalPages;
        screen.sysPageServed = App.pageServed;
        // Later paging counts from the page the server says it served, not from the page
        // requested.
        screen.sysPage = screen.sysPageServed;
    }

    static void rebuildSysList(final MessageScreen screen) {
        screen.buildSysList();
    }

    /**
     * The local list changes only when the server delete returns true, and unread messages also
     * lose their cached record. An emptied page triggers a reload.
     */
    static void deleteCurrent(final MessageScreen screen) {
        if (MessageScreen.selectedMsg.unread == 1) {
            if (App.deleteMessage(MessageScreen.selectedMsg.id)) {
                deleteUnreadRecord(MessageScreen.selectedMsg.id);
                MessageScreen.userMsgs.removeElement(MessageScreen.selectedMsg);
                screen.userMsgList.removeSelectedItem();
            }
        }
        else if (App.deleteMessage(MessageScreen.selectedMsg.id)) {
            MessageScreen.userMsgs.removeElement(MessageScreen.selectedMsg);
            screen.userMsgList.removeSelectedItem();
        }
        // Checks the vector, not the list, so a page emptied by deletes is refetched at the same
        // userPage.
        if (MessageScreen.userMsgs.size() == 0) {
            screen.reloadUserMsgs();
        }
    }
    
    /**
     * Fetches the current user page, then syncs with the record store. Unread messages get a
     * record under their id, and messages whose id already has a record are set to unread.
     */
    private static void loadMessages() {
        MessageScreen.userMsgs = App.loadInbox(MessageScreen.userPage, MessageScreen.userPageSize);
        MessageScreen.userTotalPages = App.totalPages;
        // Both fields take the page the server served, so later paging and the pager row agree.
        MessageScreen.userPage = MessageScreen.userPageServed = App.pageServed;
        final Vector messageList = MessageScreen.userMsgs;
        InputState.debugStatus = "handleMsgs...1";
        UiUtil.log("......handleMsgs..........1");
        MessageScreen.cachedIds = UiUtil.loadCachedIds();
        UiUtil.log(new StringBuffer("......handleMsgs..........2:").append(MessageScreen.cachedIds.size()).toString());
        for (int count = messageList.size(), i = 0; i < count; ++i) {
            final MessageInfo msg = (MessageInfo) messageList.elementAt(i);
            if (msg.unread == 1) {
                UiUtil.log(new StringBuffer("write...1:").append(msg.id).toString());
                // Each fetch writes a record for each message the server marks unread.
                UiUtil.writeRecord(msg.id);
                UiUtil.log("write...2");
            }
            else if (MessageScreen.cachedIds.containsKey(msg.id)) {
                msg.unread = 1;
            }
        }
        // Reloaded after the writes so deleteUnreadRecord finds the new records.
        MessageScreen.cachedIds = UiUtil.loadCachedIds();
        InputState.debugStatus = "handleMsgs...2";
    }

}
