package app.feed;

/**
 * Another name of MenuList (the type of the tab bars and lists in the feed and challenge screens).
 */
public class ItemContainer extends MenuList {
}
