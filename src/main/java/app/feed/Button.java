/*
 * Push button drawn as a rounded box with its label centred. A tap inside it while it has focus,
 * when it is not in a list, queues key 8. The next update sees that key and calls onAction(this,
 * 0) on the listener.
 */
package app.feed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Push button. FIRE (or a tap) notifies the listener with index 0; the screens check enabled.
 */
public class Button extends TextItem {
    public Button(String label, Font f, int width) {
        super(0, label, f);
        // Leaves 16 pixels around the label width and 4 around the font height.
        this.width = width + 16;
        this.height = f.getHeight() + 4;
    }

    public Button(String label, Font f) {
        this(label, f, f.stringWidth(label));
    }

    public void update() {
        if (InputState.keyAction == 8 && listener != null) {
            listener.onAction(this, 0);
        }
    }

    public void handleTouch() {
        // Moves the touch point into the layer's translated coordinates before the hit test.
        int tx = InputState.touchX - InputState.layer.getTranslateX();
        int ty = InputState.touchY - InputState.layer.getTranslateY();
        if (contains(tx, ty)) {
            Display.queueKey(8);
        }
    }

    public void paint(Graphics g) {
        if (!inList && InputState.touched && hasFocus()) {
            handleTouch();
        }
        // the menu and message screens give the look under the name type
        int look = style != 0 ? style : type;
        g.setColor(selected ? HIGHLIGHT : (look == 2 ? 0xffffff : 0xe8eef2));
        g.fillRoundRect(x, y, width, height, 6, 6);
        g.setColor(selected ? 0x2f6f9f : 0x8fa8ba);
        g.drawRoundRect(x, y, width - 1, height - 1, 6, 6);
        g.setFont(font);
        // Grey disabled text wins over the selected colours; enabled changes nothing else here.
        g.setColor(!enabled ? 0x999999 : selected ? 0xffffff : 0x000000);
        g.drawString(text, x + width / 2, y + (height - font.getHeight()) / 2,
                Graphics.HCENTER | Graphics.TOP);
    }
}
