/*
 * Ranking screen with two tabs, total and friend ranking, each a paged list of players where every
 * row except the current user's offers a challenge. Total ranking data sits in static fields and
 * is fetched on the constructing thread; the friend page sits in instance fields and is fetched
 * only when its tab is first chosen. Page turns and lazy loads run on TotalRefreshThread or
 * FriendRankRefreshThread, which call back through the package-level static entry points. update
 * passes input to the tabs or the focused list, and a challenge fills Router before requesting
 * screen 32.
 */
package app.feed;

import java.util.Vector;

public final class RankScreen extends BaseScreen {
	/**
	 * The friend page to request next; after each fetch it is overwritten with the page actually
	 * served.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private int friendTotalPages;
	private int friendPageServed;
	/**
	 * Static, so the total ranking page survives leaving and re-entering this screen.
	 */
	public static int currentPage = 1;
	private static int defaultPageSize = 10;
	public static int totalRankPages;
	public static int totalRankPageServed;
	public static String rankId;
	/**
	 * Rows of the friend page; null means not yet loaded, so choosing the friend tab starts a
	 * fetch.
	 */
	public Vector pageEntries;
	public static Vector totalEntries;
	public MenuList totalRankList;
	public MenuList friendRankList;
	private MenuList tabs;
	public static UserProfile currentUser;
	public static String rankTitle;
	/**
	 * Top of the list area; it starts at startY and moves below the tab bar in the constructor.
	 */
	private int listY = 0;
	private int rowHeight = 25;

	public RankScreen() {
		title = rankTitle;
		mode = 3;
		contentY = startY;
		// Fetches on the calling thread, so construction waits for the first total page.
		loadTotalRanks();
		font = UiUtil.defaultFont;
		listY = startY;
		tabs = createTabs("总排名", "好友排名", left, listY, screenWidth, rowHeight, 0);
		tabs.listener = this;
		tabs.focused = true;
		tabs.refresh();
		// Lists start one tab row lower, e.g. a startY of 20 gives a listY of 45.
		listY += rowHeight;
		buildTotalList();
		addComponent(totalRankList);
		totalRankList.listener = this;
		// Focus starts on the tabs; a list gains it only when update sees key action 6.
		totalRankList.focused = false;
	}

	/**
	 * Builds a new friend list from pageEntries; callers remove the old component before calling
	 * and add the new one afterwards.
	 */
	private void buildFriendList() {
		friendRankList = new ItemList();
		friendRankList.setWidth(contentWidth);
		friendRankList.showScrollbar = true;
		friendRankList.focused = false;
		friendRankList.listener = this;
		friendRankList.setBounds(x,
				listY, contentWidth, screenHeight - rowHeight - 25 - 3);
		int totalEntryCount = pageEntries.size();
		for (int entryIndex = 0; entryIndex < totalEntryCount; entryIndex++) {
			UserProfile userProfile = (UserProfile) pageEntries
					.elementAt(entryIndex);
			ListItem listItem = new ListItem();
			UiUtil.log("++++++++++++============" + pageEntries.size());
			// Row width is taken from totalRankList, which the constructor builds before any
			// friend list can exist.
			listItem.width = totalRankList.itemWidth;
			TextPanel textPanel = new TextPanel();
			textPanel.spacing = 5;
			textPanel.paddingBottom = 2;
			textPanel.paddingTop = 2;
			textPanel.font = UiUtil.defaultFont;
			textPanel.drawBackground = false;
			listItem.setPanel(textPanel);
			// The placeholder is written into the profile object itself, so it persists on that
			// entry.
			if (userProfile.nickname == null || userProfile.nickname.length() == 0) {
				userProfile.nickname = "游客";
			}
			textPanel.addText(new StringBuffer().append(userProfile.rank)
					.append(".").append(userProfile.nickname)
					.toString(), 0);
			textPanel.addImage(UiUtil.loadAvatar(userProfile.pictureUrl), 0);
			textPanel.addText(new StringBuffer().append("  分数:")
					.append(userProfile.score).toString(), 0);
			// The current user's own row gets no challenge button, so its panel has no selectable
			// items.
			if (!userProfile.userKey.equals(App.user.userKey)) {
				textPanel.addButton("发起挑战", Component.HIGHLIGHT);
				// Registering the button makes it panel item 0, which onEvent treats as the
				// challenge.
				textPanel.items.addElement(textPanel.children.lastElement());
			}
			listItem.setPanel(textPanel);
			friendRankList.addItem(listItem);
			listItem.setPanel(textPanel);
		}
		// An empty page shows a notice row instead of a pager.
		if (totalEntryCount == 0) {
			Component listNoticeItem = UiUtil.emptyItem(friendRankList.itemWidth, (byte) (screenWidth / 40));
			friendRankList.addItem(listNoticeItem);
		} else {
			UiUtil.addPager(friendRankList,
					screenWidth, friendTotalPages, friendPageServed);
		}
	}

	/**
	 * Same row layout as buildFriendList, fed from the static totalEntries, which must be non-null
	 * here.
	 */
	private void buildTotalList() {
		totalRankList = new ItemList();
		totalRankList.setWidth(contentWidth);
		totalRankList.showScrollbar = true;
		totalRankList.focused = false;
		totalRankList.listener = this;
		totalRankList.setBounds(x,
				listY, contentWidth, screenHeight - rowHeight - 25 - 3);
		int totalEntryCount = totalEntries.size();

		for (int entryIndex = 0; entryIndex < totalEntryCount; entryIndex++) {
			UserProfile userProfile = (UserProfile) totalEntries
					.elementAt(entryIndex);
			ListItem listItem = new ListItem();
			listItem.width = totalRankList.itemWidth;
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
			textPanel.addText(new StringBuffer().append(userProfile.rank)
					.append(".").append(userProfile.nickname)
					.toString(), 0);
			textPanel.addImage(UiUtil.loadAvatar(userProfile.pictureUrl), 0);
			textPanel.addText(new StringBuffer().append("  分数:")
					.append(userProfile.score).toString(), 0);
			if (!userProfile.userKey.equals(App.user.userKey)) {
				textPanel.addButton("发起挑战", Component.HIGHLIGHT);
				textPanel.items.addElement(textPanel.children.lastElement());
			}
			listItem.setPanel(textPanel);
			totalRankList.addItem(listItem);
			listItem.setPanel(textPanel);
		}

		if (totalEntryCount == 0) {
			Component listNoticeItem = UiUtil
					.emptyItem(totalRankList.itemWidth, (byte) (screenWidth / 40));
			totalRankList.addItem(listNoticeItem);
		} else {
			// The pager receives the number of pages and the page served by the last fetch.
			UiUtil.addPager(totalRankList, screenWidth, totalRankPages, totalRankPageServed);
		}
	}

	/**
	 * Reads App.totalPages and App.pageServed right after the fetch, since they hold the last
	 * request's result.
	 */
	private static void loadTotalRanks() {
		totalEntries = App.fetchTopRanks(currentPage, defaultPageSize);
		totalRankPages = App.totalPages;
		// The page served replaces currentPage, so currentPage stays in range.
		currentPage = totalRankPageServed = App.pageServed;
		UiUtil.log("TOP>SIZE+++++++" + totalEntries.size());
	}

	/**
	 * Tab selection swaps the visible list; in a list, pager rows (type 1) turn the page and
	 * player rows (type 0) start a challenge.
	 */
	@Override
	public void onEvent(Object target, int action) {
		super.onEvent(target, action);
		if (target == tabs) {
			if (tabs.selectedIndex == 0) {
				if (totalEntries == null) {
					refreshTotal();
				}

				components.removeElement(friendRankList);
				components.removeElement(totalRankList);
				buildTotalList();
				components.addElement(totalRankList);
				if (friendRankList != null) {
					friendRankList.focused = false;
				}
				totalRankList.focused = false;
				// No row stays highlighted until the list takes focus through update.
				totalRankList.select(-1);
			} else if (tabs.selectedIndex == 1) {
				// On the first visit to the friend tab, a fetch starts and this returns; the
				// refresh thread builds and adds the list itself.
				if (pageEntries == null) {
					refreshFriends();
					return;
				}
				components.removeElement(totalRankList);
				components.removeElement(friendRankList);
				buildFriendList();
				components.addElement(friendRankList);
				friendRankList.focused = false;
				if (totalRankList != null) {
					totalRankList.focused = false;
				}
				friendRankList.select(-1);
			}
		} else if (target == friendRankList) {
			Component listItem = friendRankList.getSelectedItem();
			switch (listItem.type) {
			case 1:
				if (listItem instanceof ListItem) {
					ListItem row = (ListItem) listItem;
					if (row.panel.selectedIndex == -1) {
						return;
					}

					Component panelItem = (Component) row.panel.items.elementAt(row.panel.selectedIndex);
					// After a page turn, focus goes back to the tab bar.
					tabs.focused = true;
					// The pager is told apart by label: "上一页" steps back a page and any other
					// pager item steps forward; the page served then replaces pageIndex.
					if (panelItem.text.equals("上一页")) {
						pageIndex--;
						refreshFriends();
						return;
					} else {
						pageIndex++;
						refreshFriends();
						return;
					}
				}

				return;
			case 0:
				if (listItem instanceof ListItem) {
					ListItem row = (ListItem) listItem;
					// A row with no selectable items, such as the current user's, ignores
					// selection.
					if (row.panel.items.size() == 0) {
						return;
					}
					if (row.panel.selectedIndex == 0) {
						// The list index also indexes pageEntries, since player rows are added
						// first and in order, before the pager row.
						UserProfile opponent = (UserProfile) pageEntries.elementAt(friendRankList.selectedIndex);
						Router.returnScreen = 12;
						Router.opponentId = opponent.userKey;
						Router.rankId = rankId;
						App.display.nextScreen = 32;
						return;
					}

				}
				return;
			default:
				return;
			}
		} else if (target == totalRankList) {
			Component listItem = totalRankList.getSelectedItem();
			switch (listItem.type) {
			case 0:
				if (listItem instanceof ListItem) {
					ListItem row = (ListItem) listItem;
					UiUtil.log("##################:" + row.panel.selectedIndex);
					if (row.panel.items.size() == 0) {
						return;
					}
					if (row.panel.selectedIndex == 0) {
						UserProfile userProfile = (UserProfile) totalEntries
								.elementAt(totalRankList.selectedIndex);
						// Screen 32 gets 12, the id RankListScreen uses for this screen, as its
						// return target.
						Router.returnScreen = 12;
						Router.opponentId = userProfile.userKey;
						Router.rankId = rankId;
						App.display.nextScreen = 32;
						return;
					}

				}
				return;
			case 1:
				if (listItem instanceof ListItem) {
					ListItem row = (ListItem) listItem;
					if (row.panel.selectedIndex == -1) {
						return;
					}
					Component panelItem = (Component) row.panel.items
							.elementAt(row.panel.selectedIndex);
					if (panelItem.text.equals("上一页")) {
						// currentPage is static, so this page turn persists across visits.
						currentPage--;
						refreshTotal();
						return;
					} else {
						currentPage++;
						refreshTotal();
						return;
					}
				} else {
					return;
				}

			default:
				return;
			}
		}

	}

	/**
	 * The loading indicator is shown before the thread starts; the thread hides it when its
	 * rebuild is done.
	 */
	private void refreshTotal() {
		App.display.showLoading();
		new TotalRefreshThread(this).start();
	}
	private void refreshFriends() {
		App.display.showLoading();
		new FriendRankRefreshThread(this).start();
	}
	/**
	 * Routes input to whichever of the tabs, total list or friend list has focus, checked in that
	 * order.
	 */
	@Override
	public void update() {
		super.update();
		if (tabs.focused) {
			tabs.update();
			switch (InputState.keyAction) {
			// Action 6 hands focus from the tab bar to the list of the selected tab.
			case 6:
				if (tabs.selectedIndex == 0) {
					tabs.focused = false;
					totalRankList.focused = true;
					totalRankList.refresh();
					return;
				} else if (tabs.selectedIndex == 1) {
					tabs.focused = false;
					friendRankList.focused = true;
					friendRankList.refresh();
				} else {
					return;
				}
				break;
			}
			return;
		}
		if (totalRankList != null && totalRankList.focused) {
			// Action 1 on the first row returns focus to the tab bar and clears the selection in
			// both the list and that row's panel.
			if (InputState.keyAction == 1
					&& totalRankList.selectedIndex == 0) {
				if (totalRankList.getSelectedItem() instanceof ListItem) {
					ListItem row = (ListItem) totalRankList.getSelectedItem();
					row.panel.focused = false;
					row.panel.select(-1);
				}

				tabs.focused = true;
				totalRankList.focused = false;
				totalRankList.select(-1);
				return;
			}

			totalRankList.update();
			return;
		}
		if (friendRankList != null && friendRankList.focused) {
			if (InputState.keyAction == 1
					&& friendRankList.selectedIndex == 0) {
				if (friendRankList.getSelectedItem() instanceof ListItem) {
					ListItem row = (ListItem) friendRankList.getSelectedItem();
					row.panel.focused = false;
					row.panel.select(-1);
				}

				tabs.focused = true;
				friendRankList.focused = false;
				friendRankList.select(-1);

				return;
			}

			friendRankList.update();
		}
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public void onHide() {
		super.onHide();
	}

	@Override
	public void onBack() {
		// Logged-in players return to screen 1; everyone else returns to screen 0.
		if (App.loggedIn) {
			App.display.nextScreen = 1;
		} else {
			App.display.nextScreen = 0;
		}
	}

	// Entry points for the refresh threads.
	static void reloadTotalRanks() {
		loadTotalRanks();
	}

	static void rebuildTotalList(RankScreen screen) {
		screen.buildTotalList();
	}

	/**
	 * Fetches one friend page and stores the number of pages and the page served, which becomes
	 * pageIndex.
	 */
	static void reloadFriendPage(RankScreen screen) {
		screen.pageEntries = App.fetchFriendRanks(screen.pageIndex, screen.pageSize);
		screen.friendTotalPages = App.totalPages;
		screen.friendPageServed = App.pageServed;
		screen.pageIndex = screen.friendPageServed;
	}

	static void rebuildFriendList(RankScreen screen) {
		screen.buildFriendList();
	}
}
