package app.feed;

/**
 * Confirm dialog for deleting MessageScreen.selectedMsg. Only result 1 deletes.
 */
final class DeleteMsgConfirm extends Dialog {
    private MessageScreen screen;

    DeleteMsgConfirm(final MessageScreen screen) {
        this.screen = screen;
    }

    public final void onConfirm() {
        if (this.result == 1) {
            final MessageScreen screen = this.screen;
            final MessageInfo msg = MessageScreen.selectedMsg;
            MessageScreen.deleteCurrent(this.screen);
        }
    }
}
