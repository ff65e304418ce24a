/*
 * Lets the user send a friend request. The options list holds the input field at index 0 and the
 * button at index 1, and onCommand acts on whichever one is selected. Choosing the field saves its
 * text in Config.savedText and opens input editor 52. Choosing the button sends the trimmed name
 * and moves on to screen 5.
 */
package app.feed;

/**
 * Add a friend (id 52): an input field for the friend's name (FIRE opens the editor) and a button
 * that sends the request; then back to the friends (5).
 */
public final class AddFriendScreen extends BaseScreen {
    public InputField input;
    private Button addButton;
    private MenuList options;

    public AddFriendScreen() {
        title = "添加好友";
        screenId = 2;
        options = new MenuList();
        options.padding = 6;
        options.lineGap = 10;
        options.setBounds(contentX, contentY + 6, contentWidth, contentHeight - 6);
        input = new InputField(contentWidth - 12, font.getHeight() + 8);
        options.addItem(input);
        addButton = new Button("添加", font);
        options.addItem(addButton);
        addButton.x = (contentWidth - addButton.width) / 2;
        options.select(0);
        add(options);
    }

    public final void update() {
        super.update();
        options.update();
    }

    public final void onCommand(Object src, int index) {
        if (src != options) return;
        if (options.selectedIndex == 0) {
            Config.savedText = input.text;
            App.display.openInputEditor((byte) 52);
        } else if (options.selectedIndex == 1) {
            // A null text counts as empty, so a blank or all-space name shows the message and
            // keeps this screen.
            String name = input.text == null ? "" : input.text.trim();
            if (name.length() == 0) {
                App.showMessage("不能为空!");
                return;
            }
            App.addFriend(name);
            App.display.nextScreen = 5;
        }
    }

    public final void onBack() {
        App.display.nextScreen = 5;
    }
}
