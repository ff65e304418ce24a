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
        // Logs in only when App.sessionId is null.
        if (!IntStack.isLoggedIn())
        {
            App.login();
        }
    }

}
