/*
 * Friend-feed counterpart of the player refresh: clears and reloads friendFeeds off the UI thread,
 * swaps in a rebuilt friend list, moves focus to it and hides the loading indicator.
 */
package app.feed;

final class FriendFeedRefreshThread extends Thread {
	private FeedScreen screen;

    FriendFeedRefreshThread(FeedScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.friendFeeds = null;
        this.screen.loadFriendFeeds();
        
        this.screen.components.removeElement(this.screen.myFeedList);
        this.screen.components.removeElement(this.screen.friendFeedList);

        this.screen.buildFriendFeedList();
        this.screen.add(this.screen.friendFeedList);
        if (this.screen.myFeedList != null){
        	this.screen.myFeedList.focused = false;
        }
        this.screen.friendFeedList.focused = true;
        this.screen.friendFeedList.refresh();
        App.hideLoading();
    }
}
