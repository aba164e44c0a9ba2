package com.quasavex.nuke.common.module.spring.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class or method whose calls the TraceWatcherInterceptor times.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface TraceWatch {

    /**
     * @return trace name, blank for class and method name
     */
    String value() default "";

    /**
     * @return parameter expressions added to the trace name (see {@link TraceParameter})
     */
    String[] parameterNames() default {};
}
