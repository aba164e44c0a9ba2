package com.quasavex.nuke.common.module.utils;

/**
 * Looks for classes on the class path.
 */
public final class DiscoveryUtils {

    private DiscoveryUtils() {
    }

    /**
     * @return true when the class can be loaded
     */
    public static boolean discovery(String className) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = DiscoveryUtils.class.getClassLoader();
        }
        try {
            Class.forName(className, false, classLoader);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }
}
