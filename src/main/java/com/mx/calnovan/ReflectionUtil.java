/*
 * Provides static helpers that read, write and invoke fields and methods by name through
 * reflection, forcing access open so private members can be used. Most helpers look members up
 * with getDeclared*, so only members declared directly on the given class are found, not inherited
 * ones. Every reflective failure is rethrown as ReflectionWrapException wrapping the original
 * cause, except in invokeNoArgMethod, which prints and swallows errors. The Field-based overloads
 * let a caller look a field up once with findDeclaredField and reuse it.
 */
package com.mx.calnovan;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionUtil {

    /**
     * Reads an instance field declared on clazz itself from object; clazz must declare the field,
     * and object must be an instance of clazz unless the field is static.
     */
    public static Object getFieldValue(Class clazz, Object object, String fieldName)
            throws ReflectionWrapException {
        try {
            final Field field = clazz.getDeclaredField(fieldName);
            // Needed so private and protected fields can be read; without it field.get throws
            // IllegalAccessException for non-public members.
            field.setAccessible(true);
            return field.get(object);
        } catch (SecurityException e) {
            throw new ReflectionWrapException(e);
        } catch (NoSuchFieldException e) {
            throw new ReflectionWrapException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectionWrapException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectionWrapException(e);
        }
    }

    /**
     * Takes an already resolved Field, so the name lookup is skipped; access is still forced open
     * on each call.
     */
    public static Object getFieldValue(Field field, Object object)
            throws ReflectionWrapException {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (SecurityException e) {
            throw new ReflectionWrapException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectionWrapException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectionWrapException(e);
        }
    }

    /**
     * The inner catches wrap lookup failures, and the outer catch then rethrows through
     * sneakyThrow, so callers get ReflectionWrapException without a throws clause being declared
     * here.
     */
    public static Field findDeclaredField(Class clazz, String fieldName) {
        try {
            try {
                final Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (SecurityException e) {
                throw new ReflectionWrapException(e);
            } catch (NoSuchFieldException e) {
                throw new ReflectionWrapException(e);
            }
        } catch (Throwable t) {
            // sneakyThrow always throws itself; the leading throw only satisfies the compiler that
            // no value is returned.
            throw ReflectionUtil.<RuntimeException>sneakyThrow(t);
        }
    }

    public static Object getStaticFieldValue(Class clazz, String fieldName)
            throws ReflectionWrapException {
        try {
            final Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            // For a static field the object argument is ignored, so passing clazz works; for an
            // instance field it fails with IllegalArgumentException, which is wrapped.
            return field.get(clazz);
        } catch (SecurityException e) {
            throw new ReflectionWrapException(e);
        } catch (NoSuchFieldException e) {
            throw new ReflectionWrapException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectionWrapException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectionWrapException(e);
        }
    }

    /**
     * Mirrors getFieldValue but writes value into the named field; a value of the wrong type
     * surfaces as a wrapped IllegalArgumentException.
     */
    public static void setFieldValue(Class clazz, Object object, String fieldName,
    		Object value) throws ReflectionWrapException {
        try {
            final Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, value);
        } catch (SecurityException e) {
            throw new ReflectionWrapException(e);
        } catch (NoSuchFieldException e) {
            throw new ReflectionWrapException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectionWrapException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectionWrapException(e);
        }
    }

    public static void setFieldValue(Field field, Object object, Object value) 
            throws ReflectionWrapException {
        try {
            field.setAccessible(true);
            field.set(object, value);
        } catch (SecurityException e) {
            throw new ReflectionWrapException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectionWrapException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectionWrapException(e);
        }
    }

    /**
     * paramTypes must match the declared parameter types exactly, e.g. int.class rather than
     * Integer.class for an int parameter. An exception thrown by the invoked method arrives
     * wrapped in InvocationTargetException, which is wrapped again here.
     */
    public static Object invokeMethod(Class clazz, Object object, String methodName,
            Class<?>[] paramTypes, Object[] params) throws ReflectionWrapException {
        try {
            final Method met = clazz.getDeclaredMethod(methodName, paramTypes);
            met.setAccessible(true);
            return met.invoke(object, params);
        } catch (NoSuchMethodException e) {
            throw new ReflectionWrapException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectionWrapException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectionWrapException(e);
        } catch (InvocationTargetException e) {
            throw new ReflectionWrapException(e);
        } catch (SecurityException e) {
            throw new ReflectionWrapException(e);
        }
    }

    public static Object invokeMethod(Object object, String methodName, Class<?>[] paramTypes,
            Object[] params) throws ReflectionWrapException {
        // Uses the runtime class of object, so a method declared only on a superclass is not
        // found; a null object throws NullPointerException before the try block.
        final Class clazz = object.getClass();
        try {
            final Method met = clazz.getDeclaredMethod(methodName, paramTypes);
            met.setAccessible(true);
            return met.invoke(object, params);
        } catch (NoSuchMethodException e) {
            throw new ReflectionWrapException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectionWrapException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectionWrapException(e);
        } catch (InvocationTargetException e) {
            throw new ReflectionWrapException(e);
        } catch (SecurityException e) {
            throw new ReflectionWrapException(e);
        }
    }
    /**
     * 执行无参数方法
     * 
     * @param clazz class
     * @param obj 对象
     * @param methodName 无参数方法名
     */
    public static void invokeNoArgMethod(
            Class clazz, Object obj, String methodName) {
        // A null obj makes the call a no-op.
        if (obj != null) {
            try {
                // Unlike the other helpers, getMethod finds only public methods but also searches
                // inherited ones, and access is not forced open.
                clazz.getMethod(methodName).invoke(obj);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    // Rethrows any throwable without declaring it as a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged,
        // whatever its type.
        throw (T) thrown;
    }
}
