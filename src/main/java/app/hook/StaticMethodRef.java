package app.hook;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A static method of the target class, bound by ClassLookup.
 */
public class StaticMethodRef<T> {
    private final Method method;

    StaticMethodRef(Class<?> target, Field field) throws Exception {
        method = ClassLookup.findMethod(target, field, true);
    }

    /**
     * Returns null when the call fails.
     */
    public T call(Object... args) {
        try {
            return invokeChecked(args);
        } catch (Throwable e) {
            return null;
        }
    }

    public T access(Object... args) {
        return call(args);
    }

    /**
     * Rethrows what the method itself threw.
     */
    @SuppressWarnings("unchecked")
    public T invokeChecked(Object... args) throws Throwable {
        try {
            return (T) method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
    }
}
