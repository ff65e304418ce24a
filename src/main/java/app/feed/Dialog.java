/*
 * Draws a centred two-button confirm box over a shared dimmed backdrop and reads keys and taps for
 * it each frame. LEFT/RIGHT swap the highlighted button, FIRE picks it, and the soft keys answer
 * directly. Every answer goes through close, which records result, empties the overlay slot and
 * then calls onConfirm.
 */
package app.feed;

import javax.microedition.lcdui.Graphics;

/**
 * Modal confirm box shown in App.screens[1]. The left soft key or FIRE on "确定" sets result 1,
 * the right soft key or "取消" result 0; then the box closes and onConfirm runs.
 */
public class Dialog extends BaseScreen {
    /** 1 = confirmed. */
    public int result;
    public String message = "";
    /** 0 = "确定", 1 = "取消". */
    private int choice;
    private static final String[] OPTIONS = { "确定", "取消" };

    public Dialog() {
        softKeys = OPTIONS;
    }

    public void setMessage(String s) {
        message = s;
    }

    public final void show(String s) {
        setMessage(s);
    }

    /** Runs after the box has closed; result tells the answer. */
    public void onConfirm() {
    }

    public void update() {
        super.update();
        int key = InputState.keyAction;
        if (key == 2 || key == 5) {
            // With two options, 1 - choice flips the highlight between 0 and 1.
            choice = 1 - choice;
        } else if (key == 8) {
            close(choice == 0 ? 1 : 0);
        } else if (key == InputState.LEFT_SOFT) {
            close(1);
        } else if (key == InputState.RIGHT_SOFT) {
            close(0);
        } else if (InputState.touched) {
            for (int i = 0; i < 2; i++) {
                if (UiUtil.hitTest(InputState.touchX, InputState.touchY, optionX(i), optionY(), optionW(), optionH())) {
                    close(i == 0 ? 1 : 0);
                }
            }
        }
    }

    private void close(int r) {
        result = r;
        // The slot is emptied before onConfirm, so an overlay that the handler opens is not wiped
        // afterwards. It is only cleared while this box still owns it.
        if (App.screens[1] == this) {
            App.screens[1] = null;
        }
        onConfirm();
    }

    /** Box geometry. */
    private int boxW() {
        return viewWidth * 5 / 6;
    }

    private int boxX() {
        return (viewWidth - boxW()) / 2;
    }

    private String[] rows() {
        return UiUtil.wrapText(message, UiUtil.defaultFont, boxW() - 16);
    }

    private int boxH() {
        // Example: two wrapped rows of a 16 px font and an option height of 20 give 2*16 + 20 + 30
        // = 82.
        return rows().length * UiUtil.defaultFont.getHeight() + optionH() + 30;
    }

    private int boxY() {
        // Centred in the area above the soft-key bar.
        return (viewHeight - BAR - boxH()) / 2;
    }

    private int optionW() {
        return UiUtil.defaultFont.stringWidth(OPTIONS[0]) + 20;
    }

    private int optionH() {
        return UiUtil.defaultFont.getHeight() + 4;
    }

    private int optionX(int i) {
        int gap = 20;
        // Both buttons and the 20 px gap between them are centred in the box. With boxW 200 and
        // optionW 52, the first starts 38 px in and the second 72 px after it.
        int start = boxX() + (boxW() - 2 * optionW() - gap) / 2;
        return start + i * (optionW() + gap);
    }

    private int optionY() {
        // Buttons sit 8 px above the bottom edge, below the text rows, which start 10 px under the
        // top.
        return boxY() + boxH() - optionH() - 8;
    }

    public void drawScreen(Graphics g) {
        g.drawImage(background(), 0, 0, Graphics.LEFT | Graphics.TOP);
        int bx = boxX(), by = boxY(), bw = boxW(), bh = boxH();
        g.setColor(0xc1d5e0);
        g.fillRect(bx, by, bw, bh);
        UiUtil.drawFrame(g, bx, by, bw, bh);
        g.setFont(UiUtil.defaultFont);
        g.setColor(0);
        String[] rows = rows();
        for (int i = 0; i < rows.length; i++) {
            g.drawString(rows[i], bx + bw / 2, by + 10 + i * UiUtil.defaultFont.getHeight(),
                    Graphics.HCENTER | Graphics.TOP);
        }
        for (int i = 0; i < 2; i++) {
            int ox = optionX(i), oy = optionY();
            g.setColor(i == choice ? Component.HIGHLIGHT : 0xffffff);
            g.fillRoundRect(ox, oy, optionW(), optionH(), 6, 6);
            g.setColor(0x4a7a9c);
            g.drawRoundRect(ox, oy, optionW() - 1, optionH() - 1, 6, 6);
            g.setColor(i == choice ? 0xffffff : 0);
            g.drawString(OPTIONS[i], ox + optionW() / 2, oy + 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private static javax.microedition.lcdui.Image dim;

    private javax.microedition.lcdui.Image background() {
        // Built once at the first screen size and shared by every dialog through the static field.
        if (dim == null) dim = UiUtil.createBackground(InputState.screenWidth, InputState.screenHeight - BAR);
        return dim;
    }
}
