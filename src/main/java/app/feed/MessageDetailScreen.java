/*
 * Shows the message held in the static currentMsg, which callers set before opening screen 16, as
 * a wrapped text panel followed by time and sender lines. Mode 0 means a user message and adds
 * reply and delete links. Any other mode shows a system sender and no links. Delete opens a
 * DeleteReplyConfirm dialog, and that dialog calls deleteCurrentMsg.
 */
package app.feed;

public final class MessageDetailScreen extends BaseScreen {

    /**
     * These statics are shared with MessageScreen, which fills currentMsg, mode and msgTag before
     * navigating here.
     */
    public static MessageInfo currentMsg;
    public static int mode = 0;
    private TextPanel bodyBlock;
    public static byte msgTag;
    
    public MessageDetailScreen() {
        title = "信息详情";
        screenId = 2;
        try {
            Thread.sleep(600L);
        }
        catch (InterruptedException exception) {
            exception.printStackTrace();
        }
        // Body text wraps to ten elevenths of the content width, e.g. 220 of 242 pixels.
        bodyBlock = TextPanel.fromWrappedText(MessageDetailScreen.currentMsg.text, this.contentWidth * 10 / 11);
        bodyBlock.font = UiUtil.defaultFont;
        if (MessageDetailScreen.mode == 0) {
            bodyBlock.appendLine(new StringBuffer("时间:").append(UiUtil.formatTime(MessageDetailScreen.currentMsg.time)).toString());
            bodyBlock.appendLine(new StringBuffer("发送者:").append(MessageDetailScreen.currentMsg.sender).toString());
        }
        else {
            bodyBlock.appendLine(new StringBuffer("时间:").append(UiUtil.formatTime(MessageDetailScreen.currentMsg.time)).toString());
            bodyBlock.appendLine("发送者:系统");
        }
        bodyBlock.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
        if (MessageDetailScreen.mode == 0) {
            // Each link goes into children and also into items, reply first, so selectedIndex 0
            // means reply and 1 means delete.
            final Component replyLink = new Component(Component.HIGHLIGHT, "回复", bodyBlock.font);
            bodyBlock.addItem(replyLink);
            replyLink.x = this.contentWidth * 3 / 8;
            bodyBlock.items.addElement(bodyBlock.children.lastElement());
            final Component deleteLink = new Component(Component.HIGHLIGHT, "删除", bodyBlock.font);
            bodyBlock.addElement(deleteLink);
            // Moves the delete link 10 pixels right of where addElement put it.
            deleteLink.x += 10;
            bodyBlock.items.addElement(bodyBlock.children.lastElement());
        }
        this.addComponent(bodyBlock);
        bodyBlock.active = true;
        bodyBlock.selectedIndex = 0;
    }

    public final void update() {
        super.update();
        if (bodyBlock.active) {
            bodyBlock.active = true;
            bodyBlock.update();
        }
    }

    public final void onItemSelected(final Object target, final int value) {
        super.onItemSelected(target, value);
        // In mode 0, index 0 opens screen 17 with screen 16 set as the return target. Any other
        // index puts a delete confirmation into the overlay slot App.screens[1].
        if (target == bodyBlock && MessageDetailScreen.mode != 1) {
            if (bodyBlock.selectedIndex == 0) {
                Router.returnScreen = 16;
                App.display.nextScreen = 17;
            }
            else {
                final DeleteReplyConfirm dialog;
                (dialog = new DeleteReplyConfirm(this)).setMessage("确认删除?");
                App.screens[1] = dialog;
            }
        }
    }

    public final void goBack() {
        App.display.nextScreen = 6;
    }

    /**
     * The message is removed from the inbox and the view returns to screen 6 only when
     * App.deleteMessage returns true; otherwise the screen stays as it is.
     */
    static void deleteCurrentMsg() {
        if (App.deleteMessage(MessageDetailScreen.currentMsg.id)) {
            MessageScreen.removeMessage(MessageDetailScreen.currentMsg);
            App.display.nextScreen = 6;
        }
    }
}
