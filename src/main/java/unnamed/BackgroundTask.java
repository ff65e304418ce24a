package unnamed;

import app.feed.App;

/**
 * Background connection task.
 */
final class BackgroundTask
    implements Runnable
{

    /**
     * Runs App.upload off the UI thread.
     */
    public final void run()
    {
        App.upload();
    }

}
