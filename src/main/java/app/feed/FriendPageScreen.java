/*
 * Shows a user's profile as a header row, with that user's feeds ten per page below it and a pager
 * row when there are feeds. Turning a page changes the static page number, drops the list from the
 * components, then reloads and rebuilds it.
 */
package app.feed;

import java.util.Vector;

/**
 * A friend's page (id 111): the profile in ProfileHolder, then that user's feeds, paged.
 */
public final class FriendPageScreen extends BaseScreen {
    private static int page = 1;
    private int totalPages;
    private UserProfile profile;
    private Vector feeds;
    private ItemList list;

    public FriendPageScreen() {
        title = ProfileHolder.title;
        screenId = 2;
        profile = ProfileHolder.profile;
        // Each visit starts at page 1, even though the counter is static.
        page = 1;
        load();
        build();
    }

    private void load() {
        feeds = App.loadUserFeeds(profile.userKey, page, 10);
        totalPages = App.totalPages;
        // Takes the page number that App reports as served, so page follows what was actually
        // loaded.
        page = App.pageServed;
    }

    private void build() {
        list = new ItemList();
        list.setWidth(contentWidth);
        list.scrollable = true;
        list.setFocus(false);
        ListItem head = new ListItem();
        head.kind = 2;
        head.width = list.innerWidth;
        TextPanel tp = new TextPanel();
        tp.padX = 4;
        tp.padY = 4;
        tp.lineGap = 2;
        tp.setFocus(false);
        // The panel is attached once while empty, so it gets the width and innerWidth that
        // fillText wraps to. It is attached again after the labels, so the row is measured from
        // the filled panel.
        head.setPanel(tp);
        tp.addLabel(profile.userName, 0).font = UiUtil.largeFont;
        tp.addLabel(profile.province + profile.city, 0);
        UiUtil.fillText(tp, profile.signature, tp.innerWidth, 0x666666);
        tp.addLabel("分数:" + profile.score, 0);
        head.setPanel(tp);
        list.addItem(head);
        for (int i = 0; i < feeds.size(); i++) {
            FeedEntry fd = (FeedEntry) feeds.elementAt(i);
            ListItem li = new ListItem();
            li.width = list.innerWidth;
            TextPanel p = new TextPanel();
            p.font = UiUtil.smallFont;
            p.padX = 2;
            p.padY = 2;
            p.setFocus(false);
            li.setPanel(p);
            UiUtil.fillText(p, fd.text, p.innerWidth, 0);
            li.setPanel(p);
            list.addItem(li);
        }
        if (feeds.size() == 0) {
            // Without feeds, a placeholder row replaces the pager.
            list.addItem(UiUtil.emptyItem(list.innerWidth, (byte) (screenWidth / 40)));
        } else {
            UiUtil.addPager(list, screenWidth, totalPages, page);
        }
        list.setBounds(contentX, contentY, contentWidth, contentHeight);
        add(list);
        list.refresh();
    }

    public final void update() {
        super.update();
        list.update();
    }

    public final void onEvent(Object src, int index) {
        if (src != list) return;
        Component item = list.selectedItem();
        // Only pager rows (kind 1) with a chosen link turn the page, and any link other than "上一页"
        // counts as the next page.
        if (item == null || item.kind != 1) return;
        TextPanel p = ((ListItem) item).panel;
        if (p.selectedIndex < 0) return;
        if (((Component) p.items.elementAt(p.selectedIndex)).text.equals("上一页")) {
            page--;
        } else {
            page++;
        }
        components.removeElement(list);
        load();
        build();
    }

    public final void onBack() {
        // Back goes to screen 5, which Display builds as the friends screen.
        App.display.nextScreen = 5;
    }
}
