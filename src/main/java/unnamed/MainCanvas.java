/*
 * Runs the game's online-platform screens as a state machine. dispatchState takes a state number:
 * 100 sets up the App client, and 210 to 216 each draw a dialog and move on when KeyState reports
 * the confirm bit 0x10000 or the back bit 0x20000. The score upload goes 213, then 214, then 215
 * or 216, and 216 can return to 213. connect and connectDefault send the player to 210 until a
 * session exists. The state is kept in static fields here and in GameCanvas.
 */
package unnamed;

import app.feed.App;
import online.api.listener.Callback;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's side of the online platform: its start, and the connect and score-submit dialogs of
 * states 210 to 216. No instance is made; only the static members are used.
 */
public final class MainCanvas extends Canvas
    implements SmsBillingConstants, Runnable, GameData
{

    /**
     * Set when the upload is confirmed in state 213; state 214 waits until more than 1000 ms have
     * passed since this time before it submits.
     */
    private static long startTime;
    static boolean platformEnabled;
    /**
     * Given to App.start by connect; it is an EmptyCallback, which declares no members of its own.
     */
    private static Callback listener = new EmptyCallback();

    public MainCanvas()
    {
    }

    protected final void paint(Graphics g)
    {
    }

    public final void run()
    {
    }

    public static void dispatchState(int input)
    {
        switch (input)
        {
        default:
            break;

        // Platform setup: App.init gets the game id and credentials, then App.setSoftKeys gets -6
        // for left and -7 for right, which KeyState.keyToMask turns into the confirm and back
        // bits.
        case 100: // 'd'
            String appKey = "YOUR_SECRET_KEY";
            String appId = "YOUR_APP_ID";
            int gameId = 10815;
            App.init(gameId, appId, appKey);
            int rightSoftKey = -7;
            int leftSoftKey = -6;
            App.setSoftKeys(leftSoftKey, rightSoftKey);
            App.ready = false;
            break;

        case 210: 
            GameCanvas.setRedraw(false);
            TextUtil.setStyleWithFont(GameCanvas.graphics, TextUtil.font, 0xffffff);
            GameCanvas.graphics.setColor(0xffffff);
            String msg = "\u9700\u8981\u8054\u7F51\u624D\u80FD\u4F7F\u7528\u4E92\u52A8\u529F\u80FD\uFF0C\u662F\u5426\u7ACB\u523B\u8054\u7F51?";
            Dialog.drawMessage(GameCanvas.graphics, msg, 120, 106, 240, 295, 17);
            // The two-choice dialogs call drawOptions(3, 4); state 215 calls it with (-1, 1) and
            // reacts only to the back bit.
            Dialog.drawOptions(GameCanvas.graphics, 3, 4);
            if (KeyState.isPressed(0x10000))
            {
                // The login runs on its own thread so the dialog is not blocked. Either choice
                // then returns to state 2 if it was active, or to state 4 otherwise.
                final BackgroundTask loginTask = new BackgroundTask();
                new Thread(loginTask).start();
                if (GameCanvas.prevState == 2)
                {
                    GameCanvas.setState(2);
                } else
                {
                    GameCanvas.setState(4);
                }
            } else
            if (KeyState.isPressed(0x20000))
            {
                if (GameCanvas.prevState == 2)
                {
                    GameCanvas.setState(2);
                } else
                {
                    GameCanvas.setState(4);
                }
            }
            break;

        case 213: 
            int scoreValue = GameCanvas.score;
            GameCanvas.setRedraw(false);
            TextUtil.setStyleWithFont(GameCanvas.graphics, TextUtil.font, 0xffffff);
            GameCanvas.graphics.setColor(0xffffff);
            msg = (new StringBuffer("\u4F60\u5F53\u524D\u79EF\u5206\u4E3A\uFF1A")).append(scoreValue).append("\u5206, \u662F\u5426\u63D0\u4EA4\u79EF\u5206,\u9009\u62E9 \u662F \u63D0\u4EA4\u79EF\u5206,\u9009\u62E9 \u5426 \u8FD4\u56DE\u6E38\u620F").toString();
            Dialog.drawMessage(GameCanvas.graphics, msg, 120, 106, 240, 295, 17);
            Dialog.drawOptions(GameCanvas.graphics, 3, 4);
            if (KeyState.isPressed(0x10000))
            {
                // The state is assigned directly and then dispatched at once, so the uploading
                // message is drawn in this same call.
                startTime = System.currentTimeMillis();
                GameCanvas.state = 214;
                dispatchState(214);
            } else
            if (KeyState.isPressed(0x20000))
            {
                // Back both assigns state 103 and calls setState(103).
                GameCanvas.state = 103;
                GameCanvas.setState(103);
            }
            break;

        case 214: 
            int score = GameCanvas.score;
            GameCanvas.setRedraw(false);
            TextUtil.setStyleWithFont(GameCanvas.graphics, TextUtil.font, 0xffffff);
            GameCanvas.graphics.setColor(0xffffff);
            msg = "\u6B63\u5728\u4E0A\u4F20...";
            Dialog.drawMessage(GameCanvas.graphics, msg, 120, 106, 240, 295, 17);
            // Until 1000 ms have passed only the message is drawn. After that submitScore runs
            // within this call, so its result picks the next state right away.
            if (System.currentTimeMillis() - startTime > 1000L)
            {
                // A RetryTask thread starts beside the submit and logs in only if App.sessionId is
                // still null.
                final RetryTask retryTask = new RetryTask();
                new Thread(retryTask).start();
                // Submits to board "0". A result of "0" leads to state 215; any other result leads
                // to 216.
                String result = App.submitScore(score, "0")[0];
                if ("0".equals(result))
                {
                    GameCanvas.state = 215;
                    dispatchState(215);
                } else
                {
                    GameCanvas.state = 216;
                    dispatchState(216);
                }
            }
            break;

        case 215: 
            GameCanvas.setRedraw(false);
            TextUtil.setStyleWithFont(GameCanvas.graphics, TextUtil.font, 0xffffff);
            GameCanvas.graphics.setColor(0xffffff);
            msg = "\u4E0A\u4F20\u6210\u529F\uFF01";
            Dialog.drawMessage(GameCanvas.graphics, msg, 120, 106, 240, 295, 17);
            Dialog.drawOptions(GameCanvas.graphics, -1, 1);
            if (KeyState.isPressed(0x20000))
            {
                GameCanvas.setState(103);
            }
            break;

        case 216: 
            GameCanvas.setRedraw(false);
            TextUtil.setStyleWithFont(GameCanvas.graphics, TextUtil.font, 0xffffff);
            GameCanvas.graphics.setColor(0xffffff);
            msg = "\u4E0A\u4F20\u5931\u8D25\uFF0C\u8BF7\u91CD\u65B0\u4E0A\u4F20";
            Dialog.drawMessage(GameCanvas.graphics, msg, 120, 106, 240, 295, 17);
            Dialog.drawOptions(GameCanvas.graphics, 3, 4);
            if (KeyState.isPressed(0x10000))
            {
                // framePressed keeps the confirm bit for the whole cycle, so 213, dispatched here,
                // sees the bit again. It then resets startTime to the current time and goes
                // straight on to 214, which waits another 1000 ms; the 0 set here is overwritten.
                startTime = 0L;
                GameCanvas.state = 213;
                dispatchState(213);
            } else
            if (KeyState.isPressed(0x20000))
            {
                GameCanvas.setState(103);
            }
            break;
        }
    }

    /**
     * Until the platform client has logged in, the player is sent to the dialog in state 210
     * instead.
     */
    public static void connect()
    {
        if (!IntStack.isLoggedIn())
        {
            GameCanvas.setState(210);
            return;
        }
        App.start(GameDoMidlet.instance, listener);
    }

    public static void connectDefault()
    {
        if (!IntStack.isLoggedIn())
        {
            GameCanvas.setState(210);
            return;
        }
        // Like connect, but calls startDefault with the MIDlet instance and passes no listener.
        App.startDefault(GameDoMidlet.instance);
    }
}
