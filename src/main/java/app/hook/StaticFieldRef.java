package app.hook;

import java.lang.reflect.Field;

/**
 * A static field of the target class.
 */
public class StaticFieldRef<T> {
    private final Field field;

    StaticFieldRef(Class<?> target, Field holderField) throws Exception {
        field = ClassLookup.findField(target, holderField, true);
    }

    /**
     * Returns null when the field cannot be read.
     */
    @SuppressWarnings("unchecked")
    public T access() {
        try {
            return (T) field.get(null);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns whether the value was written.
     */
    public boolean access(T value) {
        try {
            field.set(null, value);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
