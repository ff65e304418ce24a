/*
 * Tracks key input as bit masks shared through static fields. press and release map each key code
 * to one bit with keyToMask and gather it into currentKeys and pressedKeys. update, run once per
 * cycle, latches these into framePressed and heldKeys, which isPressed and isHeld test after
 * GameCanvas.isKeyAllowed. While enabled is false, input and update clear the gathered bits
 * instead.
 */
package unnamed;

/**
 * Input state manager.
 */
public final class KeyState
    implements GameData
{

    /**
     * Bits of keys down right now: press sets them and release clears them one key at a time.
     */
    private static int currentKeys = 0;
    /**
     * Bits pressed since the last update; update copies them and then clears them.
     */
    private static int pressedKeys = 0;
    private static int releasedKeys = 0;
    private static int heldKeys = 0;
    private static int framePressed = 0;
    public static boolean enabled = true;
    /**
     * Counts update calls, restarting at 1 after an update that still found presses latched from
     * the cycle before.
     */
    private static int frameCounter;

    /**
     * Each bit has a character code plus a second code, or a negative code for some bits; for
     * example '5' (53) and 'g' (103) both give 32. An unknown code gives 0, so press and release
     * then change nothing.
     */
    private static int keyToMask(int i)
    {
        switch (i)
        {
        default:
            return 0;

        case 48: // '0'
        case 109: // 'm'
            return 1;

        case 49: // '1'
        case 114: // 'r'
            return 2;

        case 50: // '2'
        case 116: // 't'
            return 4;

        case 51: // '3'
        case 121: // 'y'
            return 8;

        case 52: // '4'
        case 102: // 'f'
            return 16;

        case 53: // '5'
        case 103: // 'g'
            return 32;

        case 54: // '6'
        case 104: // 'h'
            return 64;

        case 55: // '7'
        case 118: // 'v'
            return 128;

        case 56: // '8'
        case 98: // 'b'
            return 256;

        case 57: // '9'
        case 110: // 'n'
            return 512;

        case 35: // '#'
        case 106: // 'j'
            return 1024;

        case 42: // '*'
        case 117: // 'u'
            return 2048;

        case -1: // '\uFFFF'
        case 1: // '\001'
            return 4096;

        case -2: // '\uFFFE'
        case 6: // '\006'
            return 8192;

        case -3: // '\uFFFD'
        case 2: // '\002'
            return 16384;

        case -4: // '\uFFFC'
        case 5: // '\005'
            return 32768;

        case -20: 
        case -5: 
        case 20: // '\024'
            return 0x40000;

        // -6 and -7 are the soft-key codes MainCanvas passes to App.setSoftKeys, so they give the
        // 0x10000 and 0x20000 bits its dialogs test.
        case -21: 
        case -6: 
        case 21: // '\025'
            return 65536;

        case -22: 
        case -7: 
        case 22: // '\026'
            return 0x20000;
        }
    }

    /**
     * framePressed takes the presses gathered since the last update, so isPressed is true for
     * exactly one update cycle. heldKeys is a snapshot of the keys currently down.
     */
    public static final void update()
    {
        if (enabled)
        {
            // This runs before framePressed is overwritten, so it sees the previous cycle's
            // presses.
            if (framePressed != 0)
            {
                frameCounter = 0;
            }
            frameCounter++;
            // Example: pressing '0' between two updates sets bit 1 in pressedKeys; this update
            // moves it into framePressed, and the next update clears it unless '0' is pressed
            // again.
            framePressed = pressedKeys;
            heldKeys = currentKeys;
            pressedKeys = 0;
            releasedKeys = 0;
        } else
        {
            resetBits();
        }
    }

    private static void resetBits()
    {
        currentKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
    }

    public static final void reset()
    {
        resetBits();
        framePressed = 0;
        heldKeys = 0;
    }

    public static final boolean isPressed(int i)
    {
        // A key refused by GameCanvas.isKeyAllowed reads as not pressed whatever its bits are;
        // isHeld does the same.
        if (GameCanvas.isKeyAllowed(i))
        {
            if ((framePressed & i) != 0)
            {
                return true;
            }
            return false;
        }
        return false;
    }

    public static final boolean isHeld(int i)
    {
        if (GameCanvas.isKeyAllowed(i))
        {
            if ((heldKeys & i) != 0)
            {
                return true;
            }
            return false;
        }
        return false;
    }

    public static final void press(int i)
    {
        if (!enabled)
        {
            resetBits();
            return;
        } else
        {
            i = keyToMask(i);
            pressedKeys |= i;
            currentKeys |= i;
            return;
        }
    }

    public static final void release(int i)
    {
        if (!enabled)
        {
            resetBits();
            return;
        } else
        {
            i = keyToMask(i);
            releasedKeys |= i;
            // Only the live mask loses the bit, so isHeld stays true until the next update.
            currentKeys &= ~i;
            return;
        }
    }

    /**
     * Marks every key released and none down. The argument is not used.
     */
    public static void releaseAll(int i)
    {
        // -1 sets every bit of the int.
        releasedKeys = -1;
        currentKeys = 0;
    }
}
