package app.feed;

/**
 * Confirm box for refusing the friend request of FriendsScreen.selectedUser; only result 1
 * refuses, then the requests are reloaded.
 */
final class IgnoreDialog extends Dialog {
    private FriendsScreen screen;

    IgnoreDialog(FriendsScreen screen) {
        this.screen = screen;
    }

    public final void onConfirm() {
        if (this.result == 1) {
            // The screen is passed so the requests can be reloaded. Any other result does nothing.
            FriendsScreen.ignoreRequest(this.screen, FriendsScreen.selectedUser);
        }
    }
}
