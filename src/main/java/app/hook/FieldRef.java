package app.hook;

import java.lang.reflect.Field;

/**
 * An instance field of the target class, final ones included.
 */
public class FieldRef<T> {
    private final Field field;

    FieldRef(Class<?> target, Field holderField) throws Exception {
        field = ClassLookup.findField(target, holderField, false);
    }

    /**
     * Returns null when the field cannot be read.
     */
    @SuppressWarnings("unchecked")
    public T access(Object obj) {
        try {
            return (T) field.get(obj);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns whether the value was written.
     */
    public boolean access(Object obj, T value) {
        try {
            field.set(obj, value);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public T get(Object obj) {
        return access(obj);
    }

    public void set(Object obj, T value) {
        access(obj, value);
    }
}
