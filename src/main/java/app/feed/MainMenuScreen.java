/*
 * Builds and runs a pop-up menu of nine buttons in a centred panel, three per row, drawn over the
 * screen held in App.screens[0]. The constructor sizes the panel and places the buttons. update
 * moves the selection around the 3x3 grid and closes the menu on the left soft key. onItemSelected
 * turns the chosen button into a screen number in App.display.nextScreen. Each closing path clears
 * App.screens[1] and calls restoreSoftKeys, so the screen underneath gets its own soft key labels
 * back.
 */
package app.feed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen {
    
    private MenuList menuList;
    /**
     * The button order matches these labels, and index i also selects App.menuEnabled[i] and the
     * target screen in onItemSelected.
     */
    private static String[] menuLabels = { "排行", "成就", "挑战", "好友", "动态", "消息", "逛逛", "设置", "分享" };
    private static Button[] menuButtons;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int topPadding = 12;
    private int sidePadding = 4;
    private int rowY = 0;
    private static Image background = null;

    public MainMenuScreen() {

        // While the menu is open, the screen underneath shows only a back label on its left soft
        // key until restoreSoftKeys replaces it.
        App.screens[0].softKeys = new String[] { "返回", "" };

        try {
            Thread.sleep(100);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }

        setLayout((byte) 5);
        contentX = viewX;
        contentY = viewY;
        contentWidth = viewWidth;
        contentHeight = viewHeight;

        rowY = panelY + topPadding;
        // The panel is 115 pixels high and five sixths of the view width, centred in the content
        // area; a 240-wide view gives panelW 200 and panelX contentX + 20.
        panelH = 115;
        panelW = viewWidth * 5 / 6;
        panelX = contentX + (viewWidth - panelW) / 2;
        panelY = contentY + (contentHeight - panelH) / 2;
        menuList = new MenuList();
        menuList.wrap = false;

        menuButtons = new Button[9];
        // Screens wider than 200 pixels get the large font, and the rest get the small one.
        final Font menuFont = (InputState.screenWidth > 200) ? UiUtil.largeFont : UiUtil.smallFont;

        for (int i = 0; i < menuButtons.length; ++i) {
            menuButtons[i] = new Button(menuLabels[i], menuFont, menuFont.stringWidth(menuLabels[i]));
            menuButtons[i].type = 2;
            menuButtons[i].height = 21;
            // Disabled buttons still take part in navigation, but onItemSelected ignores them.
            menuButtons[i].enabled = App.menuEnabled[i];
            menuList.addButton(menuButtons[i]);
        }

        // Column width is the panel width less both side paddings, 9-pixel margins at each edge
        // and two 12-pixel gaps, divided by three; with panelW 200 this is (200 - 8 - 9 - 9 - 12 -
        // 12) / 3 = 50.
        final int buttonWidth = (panelW - (sidePadding << 1) - 9 - 9 - 12 - 12) / 3;
        // three buttons per row
        for (int i = 0; i < menuButtons.length; ++i) {
            final Component button = menuButtons[i];
            // Positions are relative to the list; with width 50 the columns start at 9, 71 and
            // 133.
            button.x = 9 + i % 3 * (buttonWidth + 12);
            button.width = buttonWidth;
            // Buttons 3 and 6 start new rows, so rowY moves down by the previous button's height
            // plus 4.
            if (i % 3 == 0 && i > 0) {
                rowY += 4 + menuButtons[i - 1].height;
            }
            button.y = rowY;
        }

        // Adds the last row's height, so rowY ends as the height of the whole list.
        rowY += 4 + menuButtons[2].height;

        menuList.setBounds(panelX + sidePadding, panelY + topPadding, panelW - (sidePadding << 1), rowY);
        menuList.height = rowY;
        // Selection starts on index 4, the centre cell of the grid.
        menuList.select(4);
        addComponent(menuList);
    }
    
    public final void paint(Graphics g) {
    
        // The background is built once, at the size of the first view, and kept in a static field
        // for every later paint.
        if (background == null){
        	background = UiUtil.createBackground(viewWidth, viewHeight);
        }
        g.setClip(viewX, viewY, viewWidth, viewHeight);
        g.drawImage(background, viewX, viewY, Graphics.LEFT | Graphics.TOP);
        
        g.setColor(0xc1d5e0);
        g.fillRect(panelX, panelY, panelW, panelH);
        
        UiUtil.drawFrame(g, panelX, panelY, panelW, panelH);
        
        g.setColor(0x000000);
        
    }

    /**
     * A FeedScreen underneath gets the menu and return-to-game labels, and any other screen gets
     * the menu and up-one-level labels.
     */
    private static void restoreSoftKeys() {
        BaseScreen back = App.screens[0];
        if (App.screens[0] instanceof FeedScreen) {
            back.softKeys = new String[] { "菜单", "返回游戏" };
        } else {
            back.softKeys = new String[] { "菜单", "上一级" };
        }
    }

    public final void update() {
        super.update();
        // The left soft key closes the menu: it clears the overlay slot and restores the soft keys.
        if (InputState.keyAction == InputState.LEFT_SOFT) {
            App.screens[1] = null;
            restoreSoftKeys();
            return;
        }
        // Actions 1, 5, 2 and 6 move up, right, left and down the grid and stop at the edges: up
        // needs index 3 or more, down needs index below 6, right skips 2, 5 and 8, and left skips
        // 0, 3 and 6. Action 8 goes to the list's own update.
        switch (InputState.keyAction) {
        case 1:
            if (menuList.selectedIndex >= 3) {
                menuList.select(menuList.selectedIndex - 3);
            }
            break;
        case 5:
            if (menuList.selectedIndex != 2 && menuList.selectedIndex != 5 && menuList.selectedIndex != 8) {
                menuList.select(menuList.selectedIndex + 1);
            }
            break;
        case 2:
            if (menuList.selectedIndex != 0 && menuList.selectedIndex != 3 && menuList.selectedIndex != 6) {
                menuList.select(menuList.selectedIndex - 1);
            }
            break;
        case 6:
            if (menuList.selectedIndex < 6) {
                menuList.select(menuList.selectedIndex + 3);
            }
            break;
        case 8:
            menuList.update();
            break;
        }
    }

    public final void onItemSelected(final Object target, final int index) {
        // Only a selection in the menu list whose button is enabled closes the menu and navigates.
        if (target == menuList && ((Button) menuList.selectedItem()).enabled) {
            App.screens[1] = null;
            // Positions 1 to 3 and 6 to 8 map to the same screen number, while 4 maps to 5, 5 to 0
            // and 9 to 10.
            switch (menuList.selectedIndex + 1) {
            case 1:
                App.display.nextScreen = 1;
                break;
            case 2:
                App.display.nextScreen = 2;
                break;
            case 3:
                App.display.nextScreen = 3;
                break;
            case 4:
                App.display.nextScreen = 5;
                break;
            case 5:
                App.display.nextScreen = 0;
                break;
            case 6:
                App.display.nextScreen = 6;
                break;
            case 7:
                App.display.nextScreen = 7;
                break;
            case 8:
                App.display.nextScreen = 8;
                break;
            case 9:
                App.display.nextScreen = 10;
                break;
            }
            restoreSoftKeys();
        }
    }

    public final void drawScreen(final Graphics g) {
        super.drawScreen(g);
    }

    public final void showScreen() {
        super.showScreen();
    }

    public final void hideScreen() {
        super.hideScreen();
    }

    public final void checkMenuClick() {
        // The hit box is the bottom-left corner: 25 pixels high at the bottom of the screen and as
        // wide as the menu label plus 20.
        if (UiUtil.hitTest(InputState.touchX, InputState.touchY, 0, InputState.screenHeight - 25, UiUtil.defaultFont.stringWidth("菜单") + 20, 25)) {
            App.screens[1] = null;
            restoreSoftKeys();
        }
    }
}
