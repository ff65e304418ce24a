package app.feed;

/**
 * Confirm box for deleting FriendsScreen.selectedUser from the friends; only result 1 deletes,
 * then the friend list is reloaded.
 */
final class DeleteFriendConfirm extends Dialog {
    private FriendsScreen screen;

    DeleteFriendConfirm(FriendsScreen screen) {
        this.screen = screen;
    }

    public final void onConfirm() {
        if (this.result == 1) {
            // The delete call comes first so the reloaded list no longer holds the friend. Keys
            // and taps are dropped while the loading box shows.
            App.removeFriend(FriendsScreen.selectedUser.userKey);
            App.showLoading();
            new LoadFriendsTask(this.screen).start();
        }
    }
}
