/*
 * Fetches the current challenge page off the UI thread, swaps in a rebuilt challenge list that
 * takes focus, then hides the loading indicator.
 */
package app.feed;

final class ChallengeRefreshThread extends Thread {

    private ChallengeScreen screen;

    ChallengeRefreshThread(ChallengeScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.loadChallenges();

        // Both lists are removed, so whichever tab was showing is replaced by the challenge list.
        this.screen.components.removeElement(this.screen.challengeList);
        this.screen.components.removeElement(this.screen.historyList);

        this.screen.buildChallengeList();
        this.screen.add(this.screen.challengeList);
        this.screen.challengeList.focused = true;
        if (this.screen.historyList != null)
            this.screen.historyList.focused = false;

        this.screen.challengeList.refresh();
        App.hideLoading();
    }
}
