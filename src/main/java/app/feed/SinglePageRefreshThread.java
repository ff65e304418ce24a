/*
 * Background thread that refetches a SinglePageRankScreen's current page, replaces its list with a
 * rebuilt, focused one, then hides the loading indicator.
 */
package app.feed;

final class SinglePageRefreshThread extends Thread {
	private SinglePageRankScreen owner;

	SinglePageRefreshThread(SinglePageRankScreen tagScreen) {
		owner = tagScreen;

	}

	@Override
	public void run() {
		SinglePageRankScreen.reloadEntries(owner);
		owner.components.removeElement(owner.rankList);
		SinglePageRankScreen.rebuildList(owner);
		owner.addComponent(owner.rankList);
		owner.rankList.focused = true;
		owner.rankList.refresh();
		App.display.hideLoading();
	}
}
