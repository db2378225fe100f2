/*
 * Stack of strings whose push trims from the bottom and whose pop tolerates emptiness, both under
 * the stack's own lock so the size check, the removals and the push happen as one step.
 */
package com.mx.garralia;

import java.util.EmptyStackException;
import java.util.Stack;

final class BoundedStack extends Stack {

    private MxBrowserActivity activity;

    BoundedStack(MxBrowserActivity mxBrowserActivity) {
        this.activity = mxBrowserActivity;
    }

    // Keeps at most 10 entries, dropping the oldest ones
    @Override
    public final Object push(Object obj) {
        synchronized (this) {
            while (size() >= 10) {
                // Index 0 of a Stack is its bottom, so with ten entries one removal makes room and
                // the new value lands on top as the eleventh-newest is dropped.
                remove(0);
            }
            // A non-String argument throws ClassCastException here, after any trimming above has
            // already happened.
            return (String) super.push((String) obj);
        }
    }

    // Returns null instead of throwing when empty
    @Override
    public final Object pop() {
        String top;
        synchronized (this) {
            try {
                top = (String) super.pop();
            } catch (EmptyStackException e) {
                top = null;
            }
        }
        return top;
    }
}
