package app.feed;

/**
 * Receives the actions of lists, panels and buttons (FIRE on an entry). Implemented by BaseScreen.
 */
public interface ActionListener {
    /**
     * index is the entry picked; Button always passes 0.
     */
    void onAction(Object source, int index);
}
