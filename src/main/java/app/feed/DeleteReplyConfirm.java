/*
 * Confirmation dialog that deletes the message open in MessageDetailScreen through
 * deleteCurrentMsg when result is 1.
 */
package app.feed;

final class DeleteReplyConfirm extends Dialog {
    private MessageDetailScreen detail;

    DeleteReplyConfirm(final MessageDetailScreen detail) {
        this.detail = detail;
    }

    public final void onConfirm() {
        if (this.result == 1) {
            MessageDetailScreen.deleteCurrentMsg();
        }
    }
}
