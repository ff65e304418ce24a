package app.feed;

/**
 * Scroll arithmetic of the panels.
 */
public final class Layout {
    /**
     * Returns pos + step clamped to [0, max(0, limit - viewSize)] and not past the bound
     * (the top bound when scrolling up, the bottom bound when scrolling down).
     */
    public static int scroll(int bound, int pos, int step, int viewSize, int limit) {
        int p = pos + step;
        int max = limit - viewSize;
        if (step < 0) {
            if (p < bound) p = bound;
        } else if (max > bound - viewSize) {
            max = bound - viewSize;
        }
        if (p > max) p = max;
        // Negative results, including those from a limit below viewSize, become 0.
        if (p < 0) p = 0;
        return p;
    }
}
