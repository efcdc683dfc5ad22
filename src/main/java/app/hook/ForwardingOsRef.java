/*
 * Reflective handle on libcore's ForwardingOs class, exposing its os instance field.
 */
package app.hook;

public class ForwardingOsRef {
    public static final Class<?> TYPE = ClassLookup.load(ForwardingOsRef.class, "libcore.io.ForwardingOs");

    public static FieldRef<Object> os;
}
