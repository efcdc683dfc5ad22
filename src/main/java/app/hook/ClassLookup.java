package app.hook;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * Binds the static ref fields of a holder class to the members of a target class. Each ref field
 * is bound to the target member of the same name (a ConstructorRef to a constructor); a member
 * that cannot be found leaves its field null. load and resolve are the same operation.
 */
public final class ClassLookup {

    private static final Class<?>[] REF_TYPES = {
            MethodRef.class, StaticMethodRef.class, ConstructorRef.class, FieldRef.class,
            StaticFieldRef.class, IntFieldRef.class, BooleanFieldRef.class
    };

    private ClassLookup() {
    }

    /**
     * Returns null when the class is absent, with the holder's fields left unbound.
     */
    public static Class<?> resolve(Class<?> holder, String className) {
        Class<?> target;
        try {
            target = Class.forName(className, false, holder.getClassLoader());
        } catch (Throwable e) {
            return null;
        }
        return resolve(holder, target);
    }

    public static Class<?> resolve(Class<?> holder, Class<?> target) {
        for (Field field : holder.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || !isRefType(field.getType())) {
                continue;
            }
            try {
                Constructor<?> constructor = field.getType().getDeclaredConstructor(Class.class, Field.class);
                Object ref = constructor.newInstance(target, field);
                field.setAccessible(true);
                field.set(null, ref);
            } catch (Throwable ignored) {
                // The member is absent on this platform: the field stays null.
            }
        }
        return target;
    }

    public static Class<?> load(Class<?> holder, String className) {
        return resolve(holder, className);
    }

    public static Class<?> load(Class<?> holder, Class<?> target) {
        return resolve(holder, target);
    }

    private static boolean isRefType(Class<?> type) {
        for (Class<?> refType : REF_TYPES) {
            if (refType == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parameter types named by ParamTypes or ParamSpecs, or null when the field
     * carries none of them.
     */
    static Class<?>[] parameterTypes(Field field) throws ClassNotFoundException {
        ParamTypes paramTypes = field.getAnnotation(ParamTypes.class);
        if (paramTypes != null) {
            return paramTypes.value();
        }
        ParamSpecs paramSpecs = field.getAnnotation(ParamSpecs.class);
        if (paramSpecs != null) {
            ParamSpec[] specs = paramSpecs.value();
            Class<?>[] types = new Class<?>[specs.length];
            for (int i = 0; i < specs.length; i++) {
                types[i] = specs[i].className().length() > 0
                        ? Class.forName(specs[i].className(), false, field.getDeclaringClass().getClassLoader())
                        : specs[i].type();
            }
            return types;
        }
        return null;
    }

    /**
     * Searches the target and its superclasses and interfaces. Without parameter types the first
     * method of that name is taken.
     */
    static Method findMethod(Class<?> target, Field field, boolean isStatic) throws Exception {
        Class<?>[] types = parameterTypes(field);
        for (Class<?> c = target; c != null; c = c.getSuperclass()) {
            Method method = findDeclaredMethod(c, field.getName(), types, isStatic);
            if (method == null) {
                for (Class<?> i : c.getInterfaces()) {
                    method = findDeclaredMethod(i, field.getName(), types, isStatic);
                    if (method != null) {
                        break;
                    }
                }
            }
            if (method != null) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new NoSuchMethodException(target.getName() + "." + field.getName());
    }

    private static Method findDeclaredMethod(Class<?> c, String name, Class<?>[] types, boolean isStatic) {
        for (Method method : c.getDeclaredMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) == isStatic
                    && (types == null || Arrays.equals(types, method.getParameterTypes()))) {
                return method;
            }
        }
        return null;
    }

    /**
     * The constructor with the annotated parameter types, or the no-argument one.
     */
    static Constructor<?> findConstructor(Class<?> target, Field field) throws Exception {
        Class<?>[] types = parameterTypes(field);
        Constructor<?> constructor = target.getDeclaredConstructor(types != null ? types : new Class<?>[0]);
        constructor.setAccessible(true);
        return constructor;
    }

    static Field findField(Class<?> target, Field field, boolean isStatic) throws Exception {
        for (Class<?> c = target; c != null; c = c.getSuperclass()) {
            try {
                Field found = c.getDeclaredField(field.getName());
                if (Modifier.isStatic(found.getModifiers()) == isStatic) {
                    found.setAccessible(true);
                    return found;
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(target.getName() + "." + field.getName());
    }
}
