/*
 * Background thread that clears an OnlineListScreen's items, calls its loader, replaces its list
 * with a freshly built and focused one, then hides the loading indicator.
 */
package app.feed;

final class OnlineListRefreshThread extends Thread {
	private OnlineListScreen owner;

	OnlineListRefreshThread(OnlineListScreen tagScreen) {
		owner = tagScreen;
	}

	@Override
	public void run() {
		owner.items = null;
		OnlineListScreen.loadDataFor(owner);
		owner.components.removeElement(owner.itemList);
		OnlineListScreen.buildItemsFor(owner);
		owner.addComponent(owner.itemList);
		owner.itemList.focused = true;
		owner.itemList.refresh();
		App.display.hideLoading();
	}
}
