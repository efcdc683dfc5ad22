package app.hook;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An instance method of the target class, bound by ClassLookup.
 */
public class MethodRef<T> {
    private final Method method;

    MethodRef(Class<?> target, Field field) throws Exception {
        method = ClassLookup.findMethod(target, field, false);
    }

    /**
     * Returns null when the call fails.
     */
    public T call(Object receiver, Object... args) {
        try {
            return invokeChecked(receiver, args);
        } catch (Throwable e) {
            return null;
        }
    }

    public T invoke(Object receiver, Object... args) {
        return call(receiver, args);
    }

    /**
     * Rethrows what the method itself threw.
     */
    @SuppressWarnings("unchecked")
    public T invokeChecked(Object receiver, Object... args) throws Throwable {
        try {
            return (T) method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
    }
}
