/*
 * Checked exception carrying a fixed message and the wrapped cause.
 */
package com.mx.calnovan;

public final class ReflectionWrapException extends Exception {	

    public ReflectionWrapException (Throwable e) {
        
        super("Reflection error.", e);
    }
}
