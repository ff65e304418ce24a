package unnamed;

/** The constants of GameData, under the name the drawing-side classes implement. */
interface Renderable extends GameData {
}
