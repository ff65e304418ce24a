package app.feed;

/**
 * Loads a page of friend requests off the UI thread, then swaps in a newly built request list
 * that holds focus.
 */
final class LoadRequestsTask extends Thread {
    private FriendsScreen screen;

    LoadRequestsTask(FriendsScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        FriendsScreen.loadRequests(this.screen);
        // Both lists are detached, so only the rebuilt request list remains.
        this.screen.components.removeElement(this.screen.friendList);
        this.screen.components.removeElement(this.screen.requestList);
        this.screen.buildRequestList();
        this.screen.add(this.screen.requestList);
        this.screen.requestList.active = true;
        // Precondition: friendList is already built, because it is used here without a null check.
        this.screen.friendList.active = false;
        this.screen.requestList.open();
        App.hideLoading();
    }
}
