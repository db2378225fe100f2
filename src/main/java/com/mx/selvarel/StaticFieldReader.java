/*
 * Reads a static field by name through reflection and wraps each reflection failure in
 * ReflectionException.
 */
package com.mx.selvarel;

import java.lang.reflect.Field;

public final class StaticFieldReader {
    
    public static Object getStaticField(Class clazz, String fieldName)
            throws ReflectionException {
        try {
            // getDeclaredField sees only fields declared on clazz itself, not inherited ones. No
            // access override is made, so an inaccessible field surfaces as a wrapped
            // IllegalAccessException.
            final Field field = clazz.getDeclaredField(fieldName);
            return field.get(clazz);
        } catch (SecurityException e) {
            throw new ReflectionException(e);
        } catch (NoSuchFieldException e) {
            throw new ReflectionException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectionException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectionException(e);
        }
    }

}
