/*
 * Asks the user to confirm a challenge, with "确定" and "返回" as entries. Entry 0 creates the
 * challenge against Router.opponentId on board Router.rankId. Any choice, and the back key as
 * well, then goes to Router.returnScreen.
 */
package app.feed;

/**
 * Challenge a player (id 32): asks to confirm, then creates the challenge against
 * Router.opponentId on the board Router.rankId and goes back to Router.returnScreen.
 */
public final class ChallengePlayerScreen extends BaseScreen {
    private TextPanel body;

    public ChallengePlayerScreen() {
        title = "发起挑战";
        screenId = 2;
        int w = contentWidth * 10 / 11;
        body = TextPanel.fromWrappedText("发起挑战?", w);
        body.addLabel("", 0);
        body.items.addElement(body.addLabel("确定", Component.HIGHLIGHT));
        Component back = body.addLink("返回", Component.HIGHLIGHT);
        // Shifts the back link 20 pixels right of where addLink placed it.
        back.x += 20;
        body.items.addElement(back);
        body.setBounds(contentX + (contentWidth - w) / 2, contentY + 10, w, contentHeight - 10);
        addComponent(body);
        body.select(0);
    }

    public final void update() {
        super.update();
        body.update();
    }

    public final void onItemSelected(Object target, int index) {
        if (target == body) {
            if (body.selectedIndex == 0) {
                // Only entry 0 creates the challenge; the next line runs for every entry.
                App.createChallenge(Router.opponentId, Router.rankId);
            }
            App.display.nextScreen = Router.returnScreen;
        }
    }

    public final void onBack() {
        App.display.nextScreen = Router.returnScreen;
    }
}
