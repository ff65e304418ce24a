/*
 * Loads the current history page off the UI thread, replaces the challenge screen's lists with a
 * rebuilt history list, gives it focus and hides the loading indicator.
 */
package app.feed;

final class HistoryRefreshThread extends Thread {
	private ChallengeScreen screen;

    HistoryRefreshThread(ChallengeScreen screen) {
        this.screen = screen;
    }

    public final void run() {
    	this.screen.loadHistory();

        this.screen.components.removeElement(this.screen.challengeList);
        this.screen.components.removeElement(this.screen.historyList);

        this.screen.buildHistoryList();
        this.screen.add(this.screen.historyList);
        this.screen.historyList.focused = true;
        if (this.screen.challengeList != null)
            this.screen.challengeList.focused = false;

        this.screen.historyList.refresh();
        App.hideLoading();
    }
}
