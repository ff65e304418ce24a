package app.feed;

/**
 * Another name of ItemList (the row list of the feed and challenge screens).
 */
public class ScrollList extends ItemList {
}
