/*
 * Container annotation that holds several PerfParameter entries, so that one method can carry more
 * than one of them.
 */
package com.quasavex.nuke.common.module.performance.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * PerfParameters.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PerfParameters {
	PerfParameter[] value();
}
