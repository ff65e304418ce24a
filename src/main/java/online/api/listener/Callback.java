package online.api.listener;

/**
 * Listener handed to the platform when the game opens it. App only keeps it; going back to the
 * game is done by putting the saved game screen back on the display.
 */
public interface Callback {
}
