/*
 * Runtime annotation for methods, parameters and local variables that pairs a name with a value
 * string, default "this", and a multiple flag, default false.
 */
package com.quasavex.nuke.common.module.performance.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * PerfParameter.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
public @interface PerfParameter {

	String name();

	String value() default "this";

	boolean multiple() default false;
}
