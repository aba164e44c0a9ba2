/*
 * Loads a class by its name by delegating to Commons Lang's ClassUtils.getClass.
 */
package com.quasavex.nuke.common.ws.util;

public class ClassUtils {

	public static Class getClass(String className) throws ClassNotFoundException {
		return org.apache.commons.lang.ClassUtils.getClass(className);
	}
}
