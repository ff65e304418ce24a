package unnamed;

import online.api.listener.Callback;

/**
 * Empty callback implementation.
 */
final class EmptyCallback
    implements Callback
{
}
