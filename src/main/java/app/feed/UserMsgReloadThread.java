/*
 * Background job for MessageScreen.reloadUserMsgs. It refetches the inbox page in userPage, syncs
 * unread records and rebuilds userMsgList. It then swaps the list in with focus and hides the
 * loading indicator.
 */
package app.feed;

final class UserMsgReloadThread extends Thread {
    private MessageScreen screen;

    UserMsgReloadThread(final MessageScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        MessageScreen.userMsgs = null;
        MessageScreen.reloadMessages();
        // Removing both lists leaves the new inbox as the only list in components.
        this.screen.components.removeElement(this.screen.userMsgList);
        this.screen.components.removeElement(this.screen.sysMsgList);
        this.screen.buildUserList();
        this.screen.addComponent(this.screen.userMsgList);
        if (this.screen.sysMsgList != null) {
            this.screen.sysMsgList.active = false;
        }
        this.screen.userMsgList.active = true;
        this.screen.userMsgList.show();
        App.display.hideLoading();
    }
}
