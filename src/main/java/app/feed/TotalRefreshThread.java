/*
 * Background thread that clears and refetches the static total ranking, replaces whichever list a
 * RankScreen shows with a rebuilt, focused total list, then hides the loading indicator.
 */
package app.feed;

final class TotalRefreshThread extends Thread {
	private RankScreen owner;
	TotalRefreshThread(RankScreen tagScreen) {
		owner = tagScreen;
	}
	@Override
	public void run() {
		RankScreen.totalEntries = null;
		RankScreen.reloadTotalRanks();
		owner.components.removeElement(owner.friendRankList);
		owner.components.removeElement(owner.totalRankList);
		RankScreen.rebuildTotalList(owner);
		owner.addComponent(owner.totalRankList);
		if (owner.friendRankList != null) {
			owner.friendRankList.focused = false;
		}
		owner.totalRankList.focused = true;
		owner.totalRankList.refresh();
		App.display.hideLoading();
	}
}
