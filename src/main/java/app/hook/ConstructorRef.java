package app.hook;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * A constructor of the target class: the one with the annotated parameter types, else the
 * no-argument one.
 */
public class ConstructorRef<T> {
    private final Constructor<?> constructor;

    ConstructorRef(Class<?> target, Field field) throws Exception {
        constructor = ClassLookup.findConstructor(target, field);
    }

    /**
     * Returns null when the construction fails.
     */
    @SuppressWarnings("unchecked")
    public T newInstance(Object... args) {
        try {
            return (T) constructor.newInstance(args);
        } catch (Throwable e) {
            return null;
        }
    }
}
