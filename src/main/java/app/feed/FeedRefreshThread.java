/*
 * Reloads the player's feed page on a separate thread: clears myFeeds, fetches the page, swaps in
 * a rebuilt player list that takes focus, then hides the loading indicator.
 */
package app.feed;

final class FeedRefreshThread extends Thread {

    private FeedScreen screen;

    FeedRefreshThread(FeedScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.myFeeds = null;
        this.screen.loadMyFeeds();
        this.screen.components.removeElement(this.screen.myFeedList);
        this.screen.components.removeElement(this.screen.friendFeedList);

        this.screen.buildMyFeedList();
        this.screen.add(this.screen.myFeedList);
        this.screen.myFeedList.focused = true;
        if (this.screen.friendFeedList != null){
        	this.screen.friendFeedList.focused = false;
        }
        this.screen.myFeedList.refresh();
        App.hideLoading();
    }
}
