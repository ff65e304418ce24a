/*
 * Holds an x/y position per instance and a count shared by all instances.
 */
package unnamed;

public final class Slot implements GameData {
    int  posX;
    int  posY;
    static int count;

    public Slot() {
        BasketballPlayer unit = SceneManager.activeUnit;
    }
}
