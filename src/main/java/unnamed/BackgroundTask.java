package unnamed;

import app.feed.App;

/**
 * Background connection task.
 */
final class BackgroundTask
    implements Runnable
{

    /**
     * Runs App.login off the UI thread.
     */
    public final void run()
    {
        App.login();
    }

}
