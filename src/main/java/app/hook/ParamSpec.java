package app.hook;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One parameter of a {@link ParamSpecs} list, given by class name or by type.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ParamSpec {
    String className() default "";

    Class<?> type() default void.class;
}
