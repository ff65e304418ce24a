/*
 * Background job for MessageScreen.reloadSysMsgs. It clears the vector for the current mode,
 * refetches the system page and rebuilds sysMsgList. It then swaps the list into components with
 * focus and hides the loading indicator.
 */
package app.feed;

final class SysMsgReloadThread extends Thread {
    private MessageScreen screen;

    SysMsgReloadThread(final MessageScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        if (MessageScreen.isShowingMore(this.screen)) {
            MessageScreen.moreSysMsgs = null;
        }
        else {
            MessageScreen.sysMsgs = null;
        }
        UiUtil.log("this is reloadSysMsg");
        MessageScreen.fetchSysMsgs(this.screen);
        UiUtil.log("this is reloadSysMsg");
        // Both lists are removed first, so only the new system list is left in components.
        this.screen.components.removeElement(this.screen.userMsgList);
        this.screen.components.removeElement(this.screen.sysMsgList);
        MessageScreen.rebuildSysList(this.screen);
        this.screen.addComponent(this.screen.sysMsgList);
        if (this.screen.userMsgList != null) {
            this.screen.userMsgList.active = false;
        }
        this.screen.sysMsgList.active = true;
        this.screen.sysMsgList.show();
        App.display.hideLoading();
    }
}
