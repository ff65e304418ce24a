package app.feed;

/**
 * Loads a page of friends off the UI thread, then swaps in a newly built friend list that holds
 * focus.
 */
final class LoadFriendsTask extends Thread {
    private FriendsScreen screen;

    LoadFriendsTask(FriendsScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.friends = null;
        FriendsScreen.loadFriendsFor(this.screen);
        // Both lists are detached before rebuilding, so an old list never stays beside the new
        // one.
        this.screen.components.removeElement(this.screen.friendList);
        this.screen.components.removeElement(this.screen.requestList);
        this.screen.buildFriendList();
        this.screen.add(this.screen.friendList);
        this.screen.friendList.active = true;
        // The request list may not exist yet. When it does, it gives up focus to the friend list.
        if (this.screen.requestList != null) {
            this.screen.requestList.active = false;
        }
        this.screen.friendList.open();
        // The overlay is hidden only after the new list is added and open.
        App.hideLoading();
    }
}
