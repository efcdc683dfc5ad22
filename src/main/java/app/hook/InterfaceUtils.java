/*
 * Collects the interfaces declared by a class and by each of its superclasses, in a single array.
 */
package app.hook;

import java.util.LinkedHashSet;

public class InterfaceUtils {

    /**
     * The interfaces a class and its superclasses implement, each once.
     */
    public static Class<?>[] getInterfaces(Class<?> clazz) {
        // LinkedHashSet drops repeats and keeps first-seen order: the class's own interfaces
        // first, then those of each superclass upward.
        LinkedHashSet<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            // Only each class's directly declared interfaces are read, so interfaces that other
            // interfaces extend are not added.
            for (Class<?> i : c.getInterfaces()) {
                interfaces.add(i);
            }
        }
        return interfaces.toArray(new Class<?>[interfaces.size()]);
    }
}
