package unnamed;

/**
 * Marker interface of the game canvas. It declares nothing: no constant or method of it is used.
 */
interface Lifecycle
{
}
