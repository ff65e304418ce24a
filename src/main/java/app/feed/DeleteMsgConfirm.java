/*
 * Confirmation dialog that deletes MessageScreen's selected user message through deleteCurrent
 * when result is 1.
 */
package app.feed;

final class DeleteMsgConfirm extends Dialog {
    private MessageScreen screen;

    DeleteMsgConfirm(final MessageScreen screen) {
        this.screen = screen;
    }

    public final void onConfirm() {
        if (this.result == 1) {
            MessageScreen.deleteCurrent(this.screen);
        }
    }
}
