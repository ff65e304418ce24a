package unnamed;

import app.feed.App;

/**
 * Retry connection task.
 */
final class RetryTask
    implements Runnable
{

    public final void run()
    {
        // Uploads only when App.current is null.
        if (!IntStack.isLoggedIn())
        {
            App.upload();
        }
    }

}
