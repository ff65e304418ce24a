/*
 * Shows one page of games from App.fetchGames as a scrollable list, each with a name, a player
 * count and a download link, plus a pager row. The constructor calls loadData, which fetches the
 * page and the first game's icon, then buildItems, which turns items into list entries in the same
 * order. onCommand maps the selected list index back to items to open a download URL, or changes
 * pageIndex and starts OnlineListRefreshThread, which can reach the private loaders through the
 * static loadDataFor and buildItemsFor. Pagination fields are static, so the current page is kept
 * across instances of the screen.
 */
package app.feed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class OnlineListScreen extends BaseScreen {
    public Vector items;
    public MenuList itemList;

    private Image placeholderImage = null;

    // Pagination state
    private static int pageIndex   = 1;
    private static int pageSize    = 10;
    private static int totalPages  = 0;
    private static int pageServed  = 0;

    public OnlineListScreen() {
        screenKind = 2;
        title = "逛逛";
        // Outside platform mode the title changes and the soft key labels are set to an empty left
        // key and a right key labelled "返回游戏".
        if (!App.platformMode) {
            title = "精品推荐";
            String[] labels = {"", "返回游戏"};
            softKeys = labels;
        }
        this.loadData();
        this.buildItems();
        this.add(this.itemList);
        this.itemList.active = true;
        this.itemList.select(0);
    }

    /**
     * List index i holds items element i, which onCommand relies on when it looks up download
     * URLs.
     */
    private void buildItems() {
        this.itemList = new ItemList();
        this.itemList.setExtent(width);
        this.itemList.scrollable = true;
        this.itemList.setBounds(x, y, width, height);

        int itemCount = this.items.size();
        for (int i = 0; i < itemCount; ++i) {
            GameInfo info = (GameInfo) this.items.elementAt(i);

            if (i == 0) {
                // First item: icon plus text panel
                AchieveItem item = new AchieveItem();
                item.padding = 6;
                item.offsetX = 0;
                item.offsetY = 0;
                item.spacing = 0;
                item.framed = false;
                // Only the first entry gets an icon, scaled to 40x40 from the image loadData
                // picked.
                item.setIcon(UiUtil.scale(placeholderImage, 40, 40));
                item.width = this.itemList.innerWidth;

                TextPanel panel = new TextPanel();
                panel.marginTop = 0;
                panel.paddingTop = 2;
                panel.paddingLeft = 2;
                panel.paddingRight = 2;
                panel.lineGap = 0;
                panel.font = UiUtil.defaultFont;
                panel.bordered = false;
                item.setPanel(panel);

                UiUtil.fillText(panel, info.name, panel.innerWidth, Component.HIGHLIGHT);
                panel.addText(new StringBuffer().append("有").append(info.players).append("人在玩").toString(), UiUtil.defaultFont);
                panel.addLink("下载", 16729344);
                // Registering the link in panel.items makes it the panel's selectable item, so
                // panel index 0 means the download link in onCommand.
                panel.items.addElement(panel.children.lastElement());
                panel.active = false;
                panel.select(0);
                item.setPanel(panel);
                this.itemList.add(item);
                item.setPanel(panel);
            } else {
                // Regular item: text + download button
                ListItem entry = new ListItem();
                entry.padding = 6;
                entry.spacing = 0;
                entry.width = this.itemList.innerWidth;

                TextPanel panel = new TextPanel();
                panel.paddingTop = 2;
                panel.paddingLeft = 6;
                panel.paddingRight = 6;
                panel.lineGap = 0;
                panel.font = UiUtil.defaultFont;
                panel.bordered = false;
                entry.setPanel(panel);

                UiUtil.fillText(panel, info.name, panel.innerWidth, Component.HIGHLIGHT);
                panel.addText(new StringBuffer().append("有").append(info.players).append("人在玩").toString(), UiUtil.defaultFont);
                panel.addLink("下载", 16729344);
                panel.items.addElement(panel.children.lastElement());
                panel.active = false;
                panel.select(0);
                entry.setPanel(panel);
                this.itemList.add(entry);
                entry.x = x;
                entry.setPanel(panel);
            }
        }

        // The pager is added only when the page has games; an empty page gets a placeholder item
        // instead, sized with contentSize/40 (320 gives 8).
        if (this.items.size() != 0) {
            UiUtil.addPager(this.itemList, contentSize, totalPages, pageServed);
            return;
        }
        this.itemList.add(UiUtil.emptyItem(this.itemList.innerWidth, (byte) (contentSize / 40)));
    }

    private void refreshList() {
        App.showLoading();

        new OnlineListRefreshThread(this).start();
    }

    /**
     * Only the first call fetches: once items is non-null the method returns after the account
     * check.
     */
    private void loadData() {
        if (App.account == null) {
            App.initAccount();
        }
        if (this.items != null) return;

        this.items = App.fetchGames(pageIndex, pageSize);
        totalPages = App.totalPages;
        // Both page fields take the served page from App, so a pageIndex outside the available
        // range follows what the server returned.
        pageIndex = App.pageServed;
        pageServed = pageIndex;

        // The first game's icon is loaded with a fallback: a thrown exception or a null image both
        // lead to App.defaultIcon. With an empty page placeholderImage stays null, and buildItems
        // needs it only when there is a first item.
        if (this.items.size() > 0) {
            GameInfo first = (GameInfo) this.items.elementAt(0);
            String url = first.iconUrl;
            UiUtil.logUrl(url);
            Image img = null;
            try {
                img = App.loadImage(url);
            } catch (Exception e) {
                img = null;
            }
            if (img != null) {
                this.placeholderImage = img;
            } else {
                this.placeholderImage = App.defaultIcon;
            }
        }
    }

    public final void update() {
        super.update();
        // The list is forced active every frame before it handles input.
        this.itemList.active = true;
        this.itemList.handleInput();
    }

    public final void onCommand(Object source, int eventType) {
        super.onCommand(source, eventType);
        if (source == this.itemList) {
            Component current = this.itemList.selectedItem();
            // Kind 0 is a game entry and kind 1 is the pager row.
            switch (current.kind) {
                case 0: {
                    // Index 0 is the AchieveItem built for the first game and every later index is
                    // a ListItem, so the cast follows the index.
                    if (this.itemList.selectedIndex == 0) {
                        int idx = this.itemList.selectedIndex;
                        AchieveItem item = (AchieveItem) this.itemList.selectedItem();
                        if (item.panel.selectedIndex == 0) {
                            GameInfo info = (GameInfo) this.items.elementAt(idx);
                            String url = info.downloadUrl;
                            UiUtil.openUrl(App.midlet, url);
                        }
                    } else {
                        int idx = this.itemList.selectedIndex;
                        ListItem entry = (ListItem) this.itemList.selectedItem();
                        if (entry.panel.selectedIndex == 0) {
                            GameInfo info = (GameInfo) this.items.elementAt(idx);
                            String url = info.downloadUrl;
                            UiUtil.openUrl(App.midlet, url);
                        }
                    }
                    break;
                }
                case 1: {
                    ListItem entry = (ListItem) current;
                    // The pager's "上一页" button lowers pageIndex and any other pager button raises
                    // it, so page 3 becomes 2 or 4 before the refresh starts.
                    if (entry.panel.selectedIndex != -1) {
                        Component btn = (Component) entry.panel.items.elementAt(entry.panel.selectedIndex);
                        if (btn.text.equals("上一页")) {
                            pageIndex--;
                            this.refreshList();
                        } else {
                            pageIndex++;
                            this.refreshList();
                        }
                    }
                    break;
                }
            }
        }
    }

    public final void onBack() {
        // Platform mode returns to screen 0; otherwise control goes back to the game.
        if (App.platformMode) {
            App.display.currentScreen = 0;
        } else {
            App.returnToGame();
        }
    }

    // Used by the page loading thread
    static void loadDataFor(OnlineListScreen screen) {
        screen.loadData();
    }

    static void buildItemsFor(OnlineListScreen screen) {
        screen.buildItems();
    }
}
