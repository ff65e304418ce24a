/*
 * A MenuList that shows labels and links and lets keys or touch pick among the entries in items.
 * update moves the selection with keys 2 and 5, reports key 8 to the listener with the selected
 * index, and scrolls with keys 1 and 6 only while animating. handleTouch maps a tap inside the
 * panel to the first entry in items that contains it. The two static builders wrap text into one
 * entry per line.
 */
package app.feed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * 文本面板
 */
public final class TextPanel extends MenuList {

    /**
     * 构造函数
     */
    public TextPanel() {
        init();
        wrapped = false;
        fixed = false;
        // items starts empty and is the list that selection and hit testing work over. Entries
        // enter it only when a caller adds them, as FriendsScreen does for its links.
        items = new Vector(); // 列表项数组
        font = UiUtil.defaultFont;
        fixed = false;
    }

    /**
     * 更新方法
     */
    public final void update() {
        int keyAction = InputState.keyAction; // 按键动作
        switch (keyAction) {
            case 2: // 上一项
            case 5: // 下一项
                // Key 2 lowers and key 5 raises the index by one, and layout runs right after the
                // change.
                if (InputState.keyAction == 2) {
                    this.selectedIndex--; // 上一项
                } else if (InputState.keyAction == 5) {
                    this.selectedIndex++; // 下一项
                }
                layout();
                break;
            case 8: // 确认/选择
                if (this.listener != null) {
                    this.listener.onAction(this, this.selectedIndex);
                }
                break;
            case 1: // 向上滚动
                // Each key press scrolls 4 pixels, bounded by topBound or bottomBound and
                // scrollLimit.
                if (this.animating) {
                    this.scrollY = Layout.scroll(this.topBound, this.scrollY, -4,
                            this.height, this.scrollLimit);
                }
                break;
            case 6: // 向下滚动
                if (this.animating) {
                    this.scrollY = Layout.scroll(this.bottomBound, this.scrollY, 4,
                            this.height, this.scrollLimit);
                }
                break;
        }
    }

    /**
     * 处理触摸事件
     */
    public final void handleTouch() {
        // Any hovered entry is unloaded on every touch, before the hit test runs.
        if (hovered != null) {
            UiUtil.log(new StringBuffer().append("  ").append(hovered).toString());
            hovered.unload(); // 卸载悬停项
        }
        int touchX;
        int touchY;
        // A pending touch y is used once and then reset to -1. It is taken without subtracting the
        // layer translation, while the normal path subtracts the layer's translate offsets.
        if (InputState.pendingTouchY != -1) {
            touchX = InputState.touchX - offsetX;
            touchY = InputState.pendingTouchY - offsetY;
            InputState.pendingTouchY = -1;
            // As below, the hit test is made in view space and scroll is added after it.
            if (!UiUtil.hitTest(touchX, touchY, 0, 0, width, height)) {
                return;
            }
            touchY += scrollY;
        } else {
            touchX = (InputState.touchX - InputState.layer.getTranslateX()) - offsetX;
            touchY = (InputState.touchY - InputState.layer.getTranslateY()) - offsetY;
            if (!UiUtil.hitTest(touchX, touchY, 0, 0, width, height)) {
                return;
            }
            touchY += scrollY;
        }
        // Items are tested in content coordinates; for example, a tap 30 pixels into the view with
        // scrollY 40 is matched against items that span y 70.
        short hitIndex = -1; // 命中的索引
        for (short i = 0; i < items.size(); i++) {
            Component item = (Component) items.elementAt(i);
            // In wrapped mode a hit only needs the band that starts at x = wrapWidth, is the
            // panel's width wide and spans the item's y and height. Otherwise the item's own
            // bounds are used.
            if (wrapped) {
                if (UiUtil.hitTest(touchX, touchY, wrapWidth, item.y, width, item.height)) {
                    hitIndex = i;
                    break;
                }
            } else if (item.contains(touchX, touchY)) {
                hitIndex = i;
                break;
            }
        }
        if (hitIndex != -1) {
            // The panel is marked dirty also on a repeat tap on the selected row, so it redraws.
            select(hitIndex); // 选择项目
            this.setDirty(true);
        }
    }

    /**
     * 从文本创建面板
     *
     * @param text 文本
     * @param width 宽度
     * @param font 字体
     */
    public static final TextPanel fromText(String text, int width, Font font) {
        TextPanel panel = new TextPanel();
        panel.font = font;
        String[] lines = UiUtil.wrapText(text, font, width);
        for (int i = 0; i < lines.length; i++) {
            // Every line label gets the given font, not only the panel itself.
            panel.addLine(lines[i]).font = font;
        }
        return panel;
    }

    /**
     * 从换行文本创建面板
     *
     * @param text 文本
     * @param width 宽度
     */
    public static final TextPanel fromWrappedText(String text, int width) {
        TextPanel panel = new TextPanel();
        String[] lines = UiUtil.wrapText(text, UiUtil.defaultFont, width);
        for (int i = 0; i < lines.length; i++) {
            panel.addLabel(lines[i], 0);
        }
        return panel;
    }

    /**
     * Both unload and release clear the selection and the hover reference before the base class
     * does its work.
     */
    public final void unload() {
        clearSelection();
        super.unload();
    }

    public final void release() {
        clearSelection();
        super.release();
    }

    /**
     * 清除选择
     */
    private void clearSelection() {
        select(-1); // 取消选择
        hovered = null; // 清除悬停
    }
}
