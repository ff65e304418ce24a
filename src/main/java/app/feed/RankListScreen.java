/*
 * Shows a drill-down menu of rank categories. The constructor fetches the categories, retrying
 * once after an exception, then lists those whose parentId is "-1". Selecting a row filters
 * allEntries by that category's id. If children exist, the list is rebuilt in place with them;
 * otherwise the category is handed to RankScreen (id "0") or SinglePageRankScreen through their
 * static fields, and the matching screen is requested. While the static allEntries is null, no
 * list is built and update does nothing beyond the base class.
 */
package app.feed;

import java.util.Vector;

public final class RankListScreen extends BaseScreen {

    private MenuList entryList;
    /**
     * Holds every category in one flat list; the tree comes only from each entry's parentId
     * matching another entry's id.
     */
    public static Vector allEntries;
    /**
     * The subset currently shown; row indices map straight into it, so it must always match the
     * list built from it.
     */
    private Vector filteredEntries;

    public RankListScreen() {
        title = "排行";
        mode = 2;
        try {
            App.fetchRankCategories();
        } catch (Exception e) {
            // A second failure is only printed, leaving allEntries as it was, possibly null.
            try {
                App.fetchRankCategories();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (allEntries != null) {
            filteredEntries = filterByKey("-1");
        }
        if (allEntries != null) {
            buildList();
            addComponent(entryList);
            entryList.focused = true;
            entryList.select(0);
        }
    }

    private void buildList() {
        entryList = new ItemList();
        entryList.setWidth(screenWidth);
        entryList.showScrollbar = false;
        entryList.setBounds(x,
                        contentY, contentWidth, contentHeight);
        int totalEntryCount = filteredEntries.size();

        for (int entryIndex = 0; entryIndex < totalEntryCount;
                entryIndex++) {
            RankCategory category = (RankCategory) filteredEntries
                    .elementAt(entryIndex);
            ListItem listItem = new ListItem();
            listItem.width = entryList.itemWidth;
            TextPanel textPanel = new TextPanel();
            textPanel.marginLeft = 10;
            // Spacing scales with screen width, e.g. a width of 240 gives 6.
            textPanel.spacing = (byte) (screenWidth / 40);
            textPanel.paddingBottom = 3;
            textPanel.paddingTop = 3;
            textPanel.font = UiUtil.defaultFont;
            textPanel.drawBackground = false;
            listItem.setPanel(textPanel);
            textPanel.addText(category.title, Component.HIGHLIGHT).font = UiUtil.defaultFont;
            // Registering the title as a selectable panel item is what lets onEvent see
            // panel.selectedIndex 0 for this row.
            textPanel.items.addElement(textPanel.children.lastElement());
            listItem.setPanel(textPanel);

            entryList.addItem(listItem);
            listItem.setPanel(textPanel);
        }
    }

    /**
     * Linear scan that keeps entries whose parentId equals key, in allEntries order; it returns an
     * empty vector when nothing matches and requires allEntries to be non-null.
     */
    private static Vector filterByKey(String key) {
        Vector vector = new Vector();
        int totalEntryCount = allEntries.size();
        for (int entryIndex = 0; entryIndex < totalEntryCount; entryIndex++) {
            RankCategory category = (RankCategory) allEntries.elementAt(entryIndex);

            if (category.parentId.equals(key)) vector.addElement(category);


        }
        return vector;
    }

    public void update() {
        super.update();
        if (allEntries == null) return;
        else entryList.update();
    }

    public void onEvent(Object source, int index) {
        super.onEvent(source, index);
        if (source == entryList) {
            Component item = entryList.getSelectedItem();
            if (item instanceof ListItem) {
                ListItem li = (ListItem) item;
                // Only the title item at index 0 acts; any other selection is ignored.
                if (li.panel.selectedIndex == 0) {
                    RankCategory category = (RankCategory) filteredEntries.elementAt(entryList.selectedIndex);
                    Vector v = filterByKey(category.id);
                    // A category with no children is a leaf and opens a ranking screen instead of
                    // a submenu.
                    if (v.size() == 0) {

                        // Id "0" goes to the tabbed RankScreen (screen 12); any other leaf goes to
                        // the single-page ranking (screen 11).
                        if (category.id.equals("0")) {
                            RankScreen.rankTitle = category.title;
                            RankScreen.totalEntries = null;
                            RankScreen.rankId = category.id;
                            App.display.nextScreen = 12;
                            return;
                        } else {
                            SinglePageRankScreen.rankId = category.id;
                            SinglePageRankScreen.rankName = category.name;
                            SinglePageRankScreen.rankTitle = category.title;
                            App.display.nextScreen = 11;
                            return;
                        }
                    }

                    // Descend one level: the children replace the shown subset, and the list is
                    // rebuilt and re-added so that indices match again.
                    filteredEntries = v;
                    components.removeElement(entryList);
                    buildList();
                    entryList.focused = true;
                    entryList.refresh();
                    addComponent(entryList);

                }
            }
        }
    }

    /**
     * Back leaves for screen 0 from any depth, not to the parent level.
     */
    public void onBack() {
        App.display.nextScreen = 0;
    }
}
