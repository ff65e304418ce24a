/*
 * Single paged ranking for one leaf category chosen in RankListScreen, whose id, name and title
 * arrive through static fields before construction. The constructor fetches the first page on the
 * calling thread and builds the list. Pager rows turn the page on a SinglePageRefreshThread, which
 * reloads and rebuilds through the static entry points. The first item of a player row starts a
 * challenge via Router, with 11 as the return target.
 */
package app.feed;

import java.util.Vector;

public final class SinglePageRankScreen extends BaseScreen {
	/**
	 * The page to request; after each load it is replaced by the page actually served.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private int totalPages;
	private int pageServed;

	public static String rankTitle;
	public static String rankId;
	public static String rankName;

	public MenuList rankList;
	private Vector entries;

	public SinglePageRankScreen() {
		UiUtil.log("CM_Rank_Single_Page");
		mode = 2;
		title = rankTitle;
		loadEntries();
		buildList();
		addComponent(rankList);
		rankList.focused = true;
		rankList.select(0);
	}

	private void buildList() {
		rankList = new ItemList();
		rankList.setWidth(contentWidth);
		rankList.showScrollbar = true;
		rankList.setBounds(x,
				contentY, contentWidth, contentHeight);
		int totalEntryCount = entries.size();
		for (int entryIndex = 0; entryIndex < totalEntryCount; entryIndex++) {
			UserProfile userProfile = (UserProfile) entries
					.elementAt(entryIndex);
			ListItem listItem = new ListItem();
			listItem.width = rankList.itemWidth;
			TextPanel textPanel = new TextPanel();
			textPanel.spacing = 5;
			textPanel.paddingBottom = 2;
			textPanel.paddingTop = 2;
			textPanel.font = UiUtil.defaultFont;
			textPanel.drawBackground = false;
			listItem.setPanel(textPanel);

			if (userProfile.nickname == null || userProfile.nickname.length() == 0) {
				userProfile.nickname = "游客";
			}
			// The label joins rank and nickname, e.g. rank 3 with an empty nickname reads "3. 游客".
			textPanel.addText(new StringBuffer().append(userProfile.rank)
					.append(". ").append(userProfile.nickname).toString(), 0);

			UiUtil.log(userProfile.pictureUrl);
			textPanel.addImage(UiUtil.loadAvatar(userProfile.pictureUrl), 0);

			textPanel.addText(new StringBuffer().append("分数:")
					.append(userProfile.score).toString(), 0);
			if (!userProfile.userKey.equals(App.user.userKey)) {
				textPanel.addButton("发起挑战", Component.HIGHLIGHT);
				textPanel.items.addElement(textPanel.children.lastElement());
			}
			// The panel starts unfocused but with its first item preselected.
			textPanel.focused = false;
			textPanel.select(0);

			listItem.setPanel(textPanel);

			rankList.addItem(listItem);
			listItem.setPanel(textPanel);
		}
		// An empty page shows a notice row instead of a pager.
		if (entries.size() == 0) {
			Component listNoticeItem = UiUtil.emptyItem(rankList.itemWidth, (byte) (screenWidth / 40));
			rankList.addItem(listNoticeItem);
		} else {
			UiUtil.addPager(rankList,
					screenWidth, totalPages, pageServed);
		}
	}

	@Override
	public void onEvent(Object object, int action) {
		super.onEvent(object, action);
		if (object == rankList) {
			Component listComponent = rankList.getSelectedItem();
			switch (listComponent.type) {
			case 0:
				// Type 0 is taken to mean a player ListItem, so the cast is unchecked.
				ListItem listItem = (ListItem) rankList.getSelectedItem();
				if (listItem.panel.items.size() == 0) {
					return;
				}
				if (listItem.panel.selectedIndex == 0) {
					// The list index also indexes entries, because player rows are added before
					// the pager row.
					UserProfile userProfile = (UserProfile) entries.elementAt(rankList.selectedIndex);
					Router.returnScreen = 11;
					Router.opponentId = userProfile.userKey;
					Router.rankId = rankId;
					App.display.nextScreen = 32;
					return;
				}

				break;
			case 1:
				if (listComponent instanceof ListItem) {
					ListItem pagerItem = (ListItem) listComponent;
					if (pagerItem.panel.selectedIndex == -1) {
						return;
					}

					Component panelItem = (Component) pagerItem.panel.items.elementAt(pagerItem.panel.selectedIndex);
					// The pager is told apart by label: "上一页" steps back a page and any other
					// pager item steps forward.
					if (panelItem.text.equals("上一页")) {
						pageIndex--;
						refreshList();
						return;
					} else {
						pageIndex++;
						refreshList();
						return;
					}
				} else {
					return;
				}

			default:
				break;
			}
		}

	}

	private void refreshList() {
		App.display.showLoading();
		new SinglePageRefreshThread(this).start();
	}

	/**
	 * App.pageServed replaces pageIndex and so keeps it in range; App.totalPages is the number of
	 * pages.
	 */
	private void loadEntries() {
		entries = App.fetchRankPage(rankId, rankName, pageIndex,
				pageSize);
		totalPages = App.totalPages;
		pageServed = App.pageServed;
		pageIndex = pageServed;
	}

	@Override
	public void update() {
		super.update();
		// Focus is forced on every frame, since the list is the only component this screen drives.
		rankList.focused = true;
		rankList.update();
	}

	@Override
	public void onHide() {
		super.onHide();
	}

	@Override
	public void onShow() {
		super.onShow();

	}

	@Override
	public void onBack() {
		// Back always leads to screen 1.
		App.display.nextScreen = 1;
	}

	// Entry points for the refresh thread.
	static void reloadEntries(SinglePageRankScreen screen) {
		screen.loadEntries();
	}

	static void rebuildList(SinglePageRankScreen screen) {
		screen.buildList();
	}

}
