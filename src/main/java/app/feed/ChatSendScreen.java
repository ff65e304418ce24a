/*
 * Builds a screen for writing a chat message, either to a chosen user (mode 9) or as a reply (mode
 * 17). The constructor stacks a header label above a scrollable MenuList that holds the input
 * field (index 0) and a Send/Back button row (indices 1 and 2). update moves the selection between
 * those three indices on key actions, and onCommand acts on whichever index is selected. The
 * static mode, target and returnScreen are read both at construction and on each command, so the
 * caller must set them before opening the screen.
 */
package app.feed;

public final class ChatSendScreen extends BaseScreen {
    /**
     * 9 sends to target and 17 replies to Server.currentMessage; any other value gives an empty
     * header and a Send that does nothing after validation.
     */
    public static int  mode;
    public static int  returnScreen;
    public static UserProfile target = null;

    public InputField input;
    private Button    sendButton;
    private Button    backButton;
    private MenuList  options;

    public ChatSendScreen() {
        title = "发消息";
        screenKind = 2;
        font = UiUtil.defaultFont;
        // topY is the running vertical cursor, starting 6 pixels below the screen top.
        int topY = y + 6;

        // Header line: recipient name or reply marker
        String header = "";
        if (mode == 9) {
            // Mode 9 dereferences target, so target must be set before construction in that mode.
            header = new StringBuffer("TO").append(target.userName).append(":").toString();
        } else if (mode == 17) {
            header = "回复:";
        }
        Component headerItem = new Component(header);
        headerItem.align = 0;
        headerItem.x = x + 6;
        headerItem.y = topY;
        headerItem.height = font.getHeight();
        headerItem.font = font;
        headerItem.width = font.stringWidth(headerItem.text);
        add(headerItem);
        topY += font.getHeight() + 6;

        // Options container
        options = new MenuList();
        options.gap = 6;
        options.padding = 6;
        options.showFrame = false;
        // The list fills from topY to the screen bottom: with y=20, height=300 and topY=44 the
        // height is 300-44+20=276, ending at y+height=320.
        options.setBounds(x, topY, width, height - topY + y);
        options.setExtent(contentSize);
        options.scrollable = true;

        // Text input field
        int bodyHeight = height >> 1;
        // Width leaves the list's padding on both sides (6<<1 = 12 pixels), and the height is half
        // the screen height.
        input = new InputField(options.innerWidth - (options.padding << 1), bodyHeight);
        input.x = x;
        input.y = topY;
        options.add(input);
        topY += input.height;

        // Send / Back buttons
        sendButton = new Button("发送", font);
        options.add(sendButton);
        backButton = new Button("返回", font);
        // addToRow puts Back on Send's row, so Send is index 1 and Back is index 2.
        options.addToRow(backButton);

        // Centres the pair with a 20-pixel gap: with width 240 and both buttons 40 wide, totalW is
        // 100, Send sits at x+70 and Back at x+130.
        int totalW = sendButton.width + 20 + backButton.width;
        sendButton.x = x + (width - totalW) / 2;
        backButton.x = sendButton.x + sendButton.width + 20;

        options.select(0);
        add(options);
    }

    public final void onCommand(Object src, int kind) {
        super.onCommand(src, kind);
        if (src == options) {
            if (options.selectedIndex == 0) {
                // Input field: keep the text and switch screen
                Config.savedText = input.text;
                if (mode == 9) App.display.openInputEditor((byte) 11);
                if (mode == 17) App.display.openInputEditor((byte) 13);
            } else if (options.selectedIndex == 1) {
                // Send button
                if (!sendButton.enabled) return;
                // Whitespace-only text counts as empty and is rejected before any send.
                if (input.text == null || "".equals(input.text.trim())) {
                    App.showMessage("不能为空!");
                    return;
                }
                if (UiUtil.hasSpecialChars(input.text)) {
                    App.showMessage("含有特殊字符");
                    return;
                }
                if (mode == 9) {
                    InputState.debugStatus = "sending...begin";
                    // The button is disabled before the send, so a repeat press returns at the
                    // enabled check instead of sending twice.
                    sendButton.enabled = false;
                    App.sendMessage(target.userKey, UiUtil.encode(input.text));
                    InputState.debugStatus = "sending...end";
                    // The screen returns to returnScreen only after sendMessage returns.
                    App.display.currentScreen = returnScreen;
                } else if (mode == 17) {
                    InputState.debugStatus = "sending...begin";
                    sendButton.enabled = false;
                    // A reply goes to the key of the current message's sender, not to target.
                    App.sendMessage(Server.currentMessage.senderKey, UiUtil.encode(input.text));
                    InputState.debugStatus = "sending...end";
                    App.display.currentScreen = returnScreen;
                }
            } else if (options.selectedIndex == 2) {
                App.display.currentScreen = returnScreen;
            }
        }
    }

    public final void update() {
        super.update();
        if (options.active) {
            // On the button row, action 1 jumps back to the input, and 5 or 2 moves between Send
            // and Back; these return without passing the key to the list.
            if (options.selectedIndex == 1) {
                // On button row
                switch (InputState.keyAction) {
                    case 1: options.select(0); return;
                    case 5: options.select(2); return;
                    case 8: options.handleInput(); break;
                }
            } else if (options.selectedIndex == 2) {
                switch (InputState.keyAction) {
                    case 1: options.select(0); return;
                    case 2: options.select(1); return;
                    case 8: options.handleInput(); break;
                }
            } else {
                // On the input field every key goes to the list, and the list is then kept active.
                options.handleInput();
                options.active = true;
            }
        }
    }

    public final void onBack() {
        App.display.currentScreen = returnScreen;
    }
}
