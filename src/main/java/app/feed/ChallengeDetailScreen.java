package app.feed;

/**
 * Details of one challenge (id 112): its text, and for an open arena challenge (type 5) the link
 * "参加", which hands the challenge to the game.
 */
public final class ChallengeDetailScreen extends BaseScreen {
    /** The challenge to show; set by ChallengeScreen before it opens this screen. */
    public static Challenge challenge;
    private TextPanel body;

    public ChallengeDetailScreen() {
        title = "挑战详情";
        screenId = 2;
        int w = contentWidth * 10 / 11;
        // challenge must be set before this screen is built; it is read here.
        body = TextPanel.fromWrappedText(challenge.description, w);
        if (challenge.type == 5) {
            // The empty label spaces the link from the text.
            body.addLabel("", 0);
            // Only the link goes into items, so it is selectable entry 0.
            body.items.addElement(body.addLabel("参加", Component.HIGHLIGHT));
        }
        body.setBounds(contentX + (contentWidth - w) / 2, contentY + 4, w, contentHeight - 4);
        addComponent(body);
        // -1 selects nothing when there is no selectable entry.
        body.select(body.items.size() > 0 ? 0 : -1);
    }

    public final void update() {
        super.update();
        body.update();
    }

    public final void onItemSelected(Object target, int index) {
        // Entry 0 is the 参加 link only for type 5, hence the type check.
        if (target == body && challenge.type == 5 && body.selectedIndex == 0) {
            App.challengeId = challenge.id;
            App.levelId = challenge.levelId;
            // The ids are set before leaving, and returnToGame keeps them.
            App.returnToGame();
        }
    }

    public final void onBack() {
        App.display.nextScreen = 3;
    }
}
