/*
 * Keeps ints in a fixed array, with top indexing the last pushed item or -1 when empty, and also
 * reports whether the platform client is logged in.
 */
package unnamed;

import app.feed.App;

/**
 * Fixed-capacity integer stack.
 */
public class IntStack
{
    private int capacity;
    private int[] items;
    public int top = -1;

    public IntStack(int size)
    {
        capacity = size;
        items = new int[capacity];
    }

    public final void push(int data)
    {
        // The stack is full once top reaches capacity - 1; push then prints a message and drops
        // the value.
        if (top >= capacity - 1)
        {
            System.out.println("\u5806\u6808\u5DF2\u6EE1");
        } else
        {
            top++;
            items[top] = data;
            return;
        }
    }

    public final int pop()
    {
        if (top < 0)
        {
            System.out.println("\u5806\u6808\u5DF2\u7A7A");
            // An empty pop prints a message and returns -10.
            return -10;
        } else
        {
            int item = items[top];
            top--;
            return item;
        }
    }

    /**
     * True once the platform client has logged in, that is when App.sessionId is set.
     */
    public static boolean isLoggedIn()
    {
        return App.sessionId != null;
    }
}
