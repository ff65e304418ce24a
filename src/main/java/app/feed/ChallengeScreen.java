/*
 * Builds the challenge screen: a start button, win-rate and honour-point labels, a two-tab bar,
 * and below it a paged list of either the player's challenges or past results. Focus moves in a
 * fixed chain from the button to the tabs to the active list, driven by key action codes read in
 * update. Choosing a tab or a pager button either rebuilds a list from data already held or starts
 * a refresh thread that loads a page and rebuilds the list. The list fields are replaced rather
 * than edited. nextY is fixed once the tabs are placed and sets where every list begins.
 */
package app.feed;

import java.util.Vector;

public final class ChallengeScreen extends BaseScreen {

    /**
     * Page to request next; after each load it is overwritten with the page the server reports, so
     * prev/next steps count from the served page.
     */
    private int pageIndex = 1;//当前页索引
    private int pageSize = 10;
    private int totalPages;//总页数
    /**
     * Copied from App.pageServed after a load and handed to the pager together with totalPages.
     */
    private int pageServed;//(返回的是当前页索引)

    /**
     * History paging mirrors the challenge fields but is kept apart, so each tab remembers its own
     * page.
     */
    private int historyPageIndex = 1;//当前页索引
    private int historyPageSize = 10;
    private int historyTotalPages;//总页数
    private int historyPageServed;//(返回的是当前页索引)
    /**
     * Rows are built one per element in vector order with the pager row last, so a list's
     * selectedIndex on a challenge row indexes straight into these vectors.
     */
    private Vector challenges, history;
    private String winRate = "", honourPoints = "";
    public MenuList challengeList, historyList;
    private Button startButton;
    private MenuList tabBar;
    /**
     * Running layout y; once the tab bar is placed it stays at the tab bar's bottom, which is
     * where both lists are positioned on every rebuild.
     */
    private int nextY;

    /**
     * Order matters: stats and the first challenge page load before any layout, and nextY must
     * pass the button, labels and tabs before buildChallengeList reads it.
     */
    public ChallengeScreen() {
        this.title = "挑战";
        this.screenId = 2;

        //加载数据
        String[] stats = App.loadChallengeStats();
        // Only entries 2 and 3 of the stats array are read here.
        this.winRate = stats[2];
        this.honourPoints = stats[3];

        // Must run before buildChallengeList, which iterates challenges and reads totalPages and
        // pageServed.
        this.loadChallenges();

        this.font = UiUtil.smallFont;
        this.nextY = this.top + 2;

        //起步按钮
        this.startButton = new Button("发起挑战", UiUtil.largeFont, UiUtil.largeFont.stringWidth("发起挑战"));
        this.startButton.style = 1;
        // Centres the button within the content width, offset by the screen's x.
        this.startButton.x = (this.contentWidth - this.startButton.width) / 2 + this.x;
        this.startButton.y = this.nextY;
        this.startButton.height = 21;

        this.startButton.focused = false; 	
        this.add(this.startButton);
        this.nextY += this.startButton.height;
        this.nextY += 2;

        //比率、分数
        TextItem winRateText = new TextItem(0, "胜率:" + this.winRate, UiUtil.smallFont);
        TextItem honourText = new TextItem(0, "荣誉点数:" + this.honourPoints, UiUtil.smallFont);

        winRateText.x = this.x + 6;
        winRateText.y = this.nextY;
        // Right-aligns the honour label with a 6 pixel inset, matching the win-rate label's 6
        // pixel left inset.
        honourText.x = this.x + this.contentWidth - honourText.width - 6;
        honourText.y = this.nextY;
        this.add(winRateText);
        this.add(honourText);
        this.nextY += winRateText.height;
        this.nextY += 2;

        //竞技场 -- 查看战果
        this.tabBar = this.createTabs("竞技场", "查看战果", x, nextY, contentWidth, 25, 6);
        this.tabBar.focused = true;
        this.tabBar.refresh();
        this.nextY += 25;

        //我的挑战列表
        this.buildChallengeList();
        this.add(this.challengeList);


        //激活---------------------------------------------------------------
        this.startButton.focused = false;
        this.challengeList.focused = false;
    }

    /**
     * App.totalPages and App.pageServed are shared by every load, so they are copied straight
     * after the call; pageIndex then follows the served page, so a page number the server
     * corrected is what later prev/next clicks step from.
     */
    void loadChallenges() {
        this.challenges = App.loadChallenges(this.pageIndex, this.pageSize);
        this.totalPages = App.totalPages;
        this.pageServed = App.pageServed;
        this.pageIndex = this.pageServed;
    }

    /**
     * Same pattern as loadChallenges, reading the same shared App fields into the history
     * counters.
     */
    void loadHistory() {
        this.history = App.loadChallengeHistory(this.historyPageIndex, this.historyPageSize);
        this.historyTotalPages = App.totalPages;
        this.historyPageServed = App.pageServed;
        this.historyPageIndex = this.historyPageServed;
    }

    /**
     * One focus holder is handled per frame and each branch returns, so a key that moves focus is
     * not also applied to the newly focused part in the same frame.
     */
    public final void update() {
        super.update();
        //起步-------------------------------------------------

        if (this.startButton.focused) {
            // Read as the tabs and lists below read it, so one key moves focus one step.
            switch (InputState.keyAction) {
                // Key 6 moves focus down from the button to the tab bar; key 8 passes the input to
                // the button.
                case 6://->
                    this.startButton.focused = false;
                    this.tabBar.focused = true;
                    break;
                case 8:
                    this.startButton.handleInput();
            }
            return;
        }

        //竞技场 -- 查看战果 ----------------------------
        if (this.tabBar.focused) {
            // The tab bar handles the key first, then the same key is checked for moving focus out
            // of it.
            this.tabBar.handleInput();

            switch (InputState.keyAction) {
                // Key 1 moves focus up to the start button.
                case 1:
                    //激活起步按钮
                    this.startButton.focused = true;
                    this.tabBar.focused = false;
                    break;
                case 6:

                    // Key 6 gives focus to the list of the selected tab: index 0 is the challenge
                    // list, index 1 the history list.
                    if (this.tabBar.selectedIndex == 0) {
                        this.startButton.focused = false;
                        this.tabBar.focused = false;
                        //激活
                        this.challengeList.focused = true;
                        this.challengeList.refresh();
                    } else if (this.tabBar.selectedIndex == 1) {
                        this.startButton.focused = false;
                        this.tabBar.focused = false;
                        //激活
                        this.historyList.focused = true;
                        this.historyList.refresh();
                    }

                    break;
                // Any other key leaves focus on the tab bar.
                default:
                    return;
            }
            return;

        }

        //我的挑战列表---------------------------------------------------
        //激活
        if (this.challengeList != null && this.challengeList.focused) {
            // Key 1 on the first row, or on a list with no items, returns focus to the tab bar.
            if (InputState.keyAction == 1 && (this.challengeList.selectedIndex == 0 ||
                    this.challengeList.items.size() == 0)) {//当选择到第一项，点cancel
                this.tabBar.focused = true;
                this.challengeList.focused = false;


                ((ListItem) this.challengeList.getSelectedItem()).panel.focused = false;
                this.challengeList.selectedIndex = -1;
                this.challengeList.layout();

                return;
            } else {
                // All other keys go to the list itself.
                this.challengeList.handleInput();
            }
            return;
        }
        
      //激活
        if (this.historyList != null && this.historyList.focused) {
            if (InputState.keyAction == 1 && (this.historyList.selectedIndex == 0 ||
                    this.historyList.items.size() == 0)) {//当选择到第一项，点cancel
                this.tabBar.focused = true;
                this.historyList.focused = false;


                ((ListItem) this.historyList.getSelectedItem()).panel.focused = false;
                this.historyList.selectedIndex = -1;
                this.historyList.layout();

                return;
            } else {
                this.historyList.handleInput();
            }
            return;
        }
    }

    /**
     * Dispatches on the component that raised the event: the start button, the tab bar, or a row
     * of either list.
     */
    public final void onEvent(Object source, int index) {
        super.onEvent(source, index);
        if (source == this.startButton) {
            App.display.currentScreen = 1;
        } else if (source == this.tabBar) {
            //判断哪个tab
            //和选项一致
            if (this.tabBar.selectedIndex == 0) {
                // Both lists are removed before the rebuilt one is appended, so at most one list
                // sits in components.
                this.components.removeElement(this.historyList);
                this.components.removeElement(this.challengeList);
                this.buildChallengeList();
                this.components.addElement(this.challengeList); 
                this.challengeList.focused = false;
                if (this.historyList != null){
                	this.historyList.focused = false;
                	return;
                }
            } else if (this.tabBar.selectedIndex == 1) {
                // A null historyList means history was never loaded, so a thread loads it, builds
                // the list and focuses it; later visits rebuild from the held history.
                if (this.historyList == null) {
                	reloadHistory();
                }else {
                    this.components.removeElement(this.challengeList);
                    this.components.removeElement(this.historyList);
                    this.buildHistoryList();
                    this.components.addElement(this.historyList);
                    if (this.challengeList != null){
                    	this.challengeList.focused = false;
                    }
                    this.historyList.focused = false;
                    // No row is selected until focus arrives through key 6 on the tab bar.
                    this.historyList.select(-1); 
                }                
            }
        } else if (source == this.challengeList) {

            // Type 0 rows are challenge rows; type 1 is the pager row added after them.
            TextItem item = this.challengeList.getSelectedItem();
            switch (item.type) {
                case 0:
                    ListItem row = (ListItem) this.challengeList.getSelectedItem();
                    // The row index matches the vector index because rows were added in vector
                    // order with the pager last.
                    Challenge challenge = (Challenge) this.challenges.elementAt(this.challengeList.selectedIndex);
                    // Panel index 0 is the row's first button (continue, accept or join) and index
                    // 1 its second (delete, reject or view).
                    if (row.panel.selectedIndex == 0) {
                        // Both handled types store the challenge id, return to the game, then set
                        // levelId from the challenge.
                        if (challenge.type == 5) {
                            App.challengeId = challenge.id;
                            App.returnToGame();
                            App.levelId = challenge.levelId;
                            UiUtil.log("....................levelId:" + App.levelId);
                        } else if (challenge.type == 0) {
                        	App.challengeId = challenge.id;
                        	App.returnToGame();
                            App.levelId = challenge.levelId;
                            UiUtil.log("....................levelId:" + App.levelId);
                        }
                    } else if (row.panel.selectedIndex == 1) {
                        UiUtil.log("...............xiang xi ye............");
                        if (challenge.type == 5) {
                            UiUtil.log("this is  challengerType55555555555555555");
                            // The challenge is handed to the detail screen through a static field
                            // before the screen id changes.
                            ChallengeDetailScreen.challenge = challenge;
                            App.display.currentScreen = 112;
                        } else if (challenge.type == 0) {
                            // The challenge is deleted through App, then the same index is removed
                            // from the data vector and from the list so the two stay aligned.
                            App.deleteChallenge(challenge.id);


                            //删除列表项
                            this.challenges.removeElementAt(this.challengeList.selectedIndex);
                            this.challengeList.removeSelectedItem();

                            // When the page empties, step back a page if possible and reload in
                            // place; for example, deleting the last item on page 3 loads page 2,
                            // while on page 1 it reloads page 1.
                            if (this.challenges.size() == 0) {
                                if (this.pageIndex > 1) {
                                    this.pageIndex--;
                                }
                                this.loadChallenges();

                                //重构列表
                                this.components.removeElement(this.challengeList);
                                this.buildChallengeList();
                                this.add(this.challengeList);
                                // The rebuilt list starts on its first row with focus, since the
                                // list that held focus was just replaced.
                                this.challengeList.select(0);
                                this.challengeList.focused = true;
                            }
                        }
                    }
                    break;

                case 1://pageItem
                    ListItem mi = (ListItem) item;

                    // The pager row's panel holds the page buttons; -1 means none is chosen.
                    if (mi.panel.selectedIndex != -1) {
                        TextItem bi = (TextItem) mi.panel.items.elementAt(mi.panel.selectedIndex);

                        // Any button not labelled as the previous page is treated as next.
                        if (bi.text.equals("上一页")) {
                            UiUtil.log("...prePage");
                            this.pageIndex--;
                            // The reload thread reads the page back, and loadChallenges resets
                            // pageIndex to the page actually served.
                            this.reloadChallenges();
                        } else {
                            UiUtil.log("...nextPage");
                            this.pageIndex++;
                            this.reloadChallenges();
                        }
                    }
                default:
                    return;
            }

        } else if (source == this.historyList) {

            TextItem item;
            switch ((item = this.historyList.getSelectedItem()).type) {
                case 0:
                    item = this.historyList.getSelectedItem();
                    Challenge challenge = (Challenge) this.history.elementAt(this.historyList.selectedIndex);
                    // History rows act only for type 5, opening the detail screen the same way the
                    // view button does; other rows do nothing.
                    if (challenge.type == 5) {
                        ChallengeDetailScreen.challenge = challenge;
                        App.display.currentScreen = 112;
                    }

                    break;

                case 1:
                    ListItem mi = (ListItem) item;

                    if (mi.panel.selectedIndex != -1) {
                        TextItem bi = (TextItem) mi.panel.items.elementAt(mi.panel.selectedIndex);
                        if (bi.text.equals("上一页")) {
                            UiUtil.log("...prePage");
                            this.historyPageIndex--;
                            this.reloadHistory();
                        } else {
                            UiUtil.log("...nextPage");
                            this.historyPageIndex++;
                            this.reloadHistory();
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Replaces challengeList with a fresh list from challenges: one row per challenge with its
     * description and two highlighted buttons, then an empty placeholder or a pager. Callers
     * remove the old list from components and add the new one.
     */
    public final void buildChallengeList() {
        this.challengeList = new ItemList();
        this.challengeList.setWidth(contentWidth);
        this.challengeList.scrollable = true;
        this.challengeList.focused = false;
        this.challengeList.listener = this;

        Challenge challenge;
        for (int i = 0; i < this.challenges.size(); i++) {
            //数据加载
            challenge = (Challenge) this.challenges.elementAt(i);
            //数据加载
            ListItem li = new ListItem();
            li.width = this.challengeList.innerWidth;

            TextPanel tp = new TextPanel();
            tp.marginX = 5;
            tp.paddingY = 2;
            tp.paddingX = 2;
            tp.font = UiUtil.smallFont;
            tp.showBorder = false;
            li.setPanel(tp);

            // The description is wrapped to the panel's inner width before the buttons are added.
            UiUtil.fillText(tp, challenge.description, tp.innerWidth, 0);
            String firstLabel, secondLabel;
            UiUtil.log("challenge.challengerUid" + challenge.challengerUid);
            UiUtil.log("GameCommunity.user.UID" + App.user.userKey);
            switch (challenge.type) {
                case 0:
                    //针对“应战列表”而言
                    if (challenge.challengerUid.equals(App.user.userKey)) {//我发起的挑战
                        firstLabel = "继续";
                        secondLabel = "删除";
                    } else {//别人发起的挑战
                        firstLabel = "应战";
                        secondLabel = "拒绝";
                    }
                    // The panel places both buttons, then each is shifted right, by 6 and 10
                    // pixels.
                    TextItem acp = new TextItem(Component.HIGHLIGHT, firstLabel, tp.font);
                    TextItem rej = new TextItem(Component.HIGHLIGHT, secondLabel, tp.font);
                    tp.addItem(acp);
                    acp.x += 6;
                    tp.appendItem(rej);
                    rej.x += 10;
                    //锁定并隐藏
                    tp.items.addElement(acp);
                    tp.items.addElement(rej);
                    break;

                case 5:
                    firstLabel = "参加";
                    secondLabel = "查看";
                    TextItem join = new TextItem(Component.HIGHLIGHT, firstLabel, tp.font);
                    TextItem view = new TextItem(Component.HIGHLIGHT, secondLabel, tp.font);
                    tp.addItem(join);
                    join.x += 6;
                    tp.appendItem(view);
                    view.x += 10;
                    //锁定并隐藏
                    tp.items.addElement(join);
                    tp.items.addElement(view);
                    break;
            }
            tp.focused = false;
            // Presets the first button as the chosen one in each row.
            tp.select(0);
            li.setPanel(tp);

            this.challengeList.addItem(li);

            li.setPanel(tp);
        }
        if (this.challenges.size() == 0) {
            // An empty page shows one placeholder row; its byte argument is width / 40, e.g. 6 on
            // a 240 wide screen.
            this.challengeList.addItem(UiUtil.emptyItem(this.challengeList.innerWidth, (byte) (width / 40)));
        } else {
            // The pager is built from totalPages and the page served by the last load.
            UiUtil.addPager(this.challengeList, width, this.totalPages, this.pageServed);
        }
        // Bounds are set after the rows are added, using the nextY reached below the tabs.
        this.challengeList.setBounds(this.x, this.nextY, contentWidth, bottom + 25 - this.nextY);
        //锁定
        this.challengeList.focused = false;
    }

    /**
     * Built like buildChallengeList but over the history vector; only type 5 rows get a button, a
     * single view button, and other rows are plain text.
     */
    public final void buildHistoryList() {
        this.historyList = new ItemList();
        this.historyList.setWidth(contentWidth);
        this.historyList.scrollable = true;
        this.historyList.focused = false;
        this.historyList.listener = this;

        Challenge challenge;
        for (int i = 0; i < this.history.size(); i++) {
            //数据加载
            challenge = (Challenge) this.history.elementAt(i);
            //数据加载
            ListItem li = new ListItem();
            li.width = this.challengeList.innerWidth;

            TextPanel tp = new TextPanel();
            tp.marginX = 5;
            tp.paddingY = 2;
            tp.paddingX = 2;
            tp.font = UiUtil.smallFont;
            tp.showBorder = false;
            li.setPanel(tp);

            UiUtil.fillText(tp, challenge.description, tp.innerWidth, 0);
            String firstLabel;
            
            if (challenge.type == 5) {
                firstLabel = "查看";
                
                TextItem view = new TextItem(Component.HIGHLIGHT, firstLabel, tp.font);
                view.x += 6;
                
                tp.addItem(view);
                // Registered as the panel's only selectable item, so selectedIndex 0 is the view
                // button.
                tp.items.addElement(view);
            }
            tp.focused = false;
            tp.select(0);
            li.setPanel(tp);

            this.historyList.addItem(li);

            li.setPanel(tp);
            this.historyList.listener = this;
        }
        if (this.history.size() == 0) {
            this.historyList.addItem(UiUtil.emptyItem(this.historyList.innerWidth, (byte) (width / 40)));
        } else {
            UiUtil.addPager(this.historyList, width, this.historyTotalPages, this.historyPageServed);
        }
        // Same bounds rule as the challenge list, so both tabs fill the same area below the tab
        // bar.
        this.historyList.setBounds(this.x, this.nextY, contentWidth, bottom + 25 - this.nextY);
        //锁定
        this.historyList.focused = false;
    }

    /**
     * Shows the loading indicator, then loads and rebuilds on a new thread, which hides the
     * indicator when done.
     */
    private void reloadChallenges() {
        App.showLoading();
        new ChallengeRefreshThread(this).start();
    }

    private void reloadHistory() {
        App.showLoading();
        new HistoryRefreshThread(this).start();
    }

    public final void onExit() {
        App.display.currentScreen = 0;
    }
}
