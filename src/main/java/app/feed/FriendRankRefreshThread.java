/*
 * Runs on its own thread to refetch a RankScreen's friend ranking page, swap in a rebuilt friend
 * list, leave both lists unfocused and hide the loading indicator.
 */
package app.feed;

final class FriendRankRefreshThread extends Thread {
	private RankScreen owner;
	FriendRankRefreshThread(RankScreen tagScreen) {
		owner = tagScreen;

	}
	@Override
	public void run() {
		owner.pageEntries = null;
		RankScreen.reloadFriendPage(owner);
		owner.components.removeElement(owner.totalRankList);
		owner.components.removeElement(owner.friendRankList);
		RankScreen.rebuildFriendList(owner);
		owner.addComponent(owner.friendRankList);
		if (owner.totalRankList != null) {
			owner.totalRankList.focused = false;
		}
		owner.friendRankList.focused = false;
		App.display.hideLoading();
	}
}
