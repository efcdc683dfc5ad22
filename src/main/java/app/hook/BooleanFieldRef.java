/*
 * Reflective access to a named non-static boolean field, which ClassLookup finds along the
 * target's superclass chain.
 */
package app.hook;

import java.lang.reflect.Field;

/**
 * A boolean instance field of the target class.
 */
public class BooleanFieldRef {
    private final Field field;

    BooleanFieldRef(Class<?> target, Field holderField) throws Exception {
        field = ClassLookup.findField(target, holderField, false);
    }

    public boolean get(Object obj) {
        try {
            return field.getBoolean(obj);
        } catch (Throwable e) {
            // A failed read yields false, so it cannot be told apart from a stored false.
            return false;
        }
    }

    public void set(Object obj, boolean value) {
        try {
            field.setBoolean(obj, value);
        } catch (Throwable ignored) {
        }
    }
}
