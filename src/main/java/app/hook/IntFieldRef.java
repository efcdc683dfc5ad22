/*
 * Wraps an int field looked up on a target class, reading and writing it without letting any
 * failure escape.
 */
package app.hook;

import java.lang.reflect.Field;

/**
 * An int instance field of the target class.
 */
public class IntFieldRef {
    private final Field field;

    IntFieldRef(Class<?> target, Field holderField) throws Exception {
        field = ClassLookup.findField(target, holderField, false);
    }

    public int get(Object obj) {
        try {
            // Any failure, such as an object of the wrong class, returns 0, which cannot be told
            // apart from a stored 0.
            return field.getInt(obj);
        } catch (Throwable e) {
            return 0;
        }
    }

    public void set(Object obj, int value) {
        try {
            // Failures are swallowed and leave the field unchanged.
            field.setInt(obj, value);
        } catch (Throwable ignored) {
        }
    }
}
