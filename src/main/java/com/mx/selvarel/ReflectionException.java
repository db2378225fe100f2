/*
 * Checked exception with a fixed message that wraps a reflection failure as its cause.
 */
package com.mx.selvarel;

public final class ReflectionException extends Exception {	

    public ReflectionException (Throwable e) {
        
        super("Reflection error.", e);
    }
}
