/*
 * Process-wide singleton that caches one bean per requested class in a concurrent map. A class is
 * instantiated through its no-arg constructor, while an interface or abstract type is resolved
 * through ServiceLoader.
 */
package com.quasavex.nuke.common.module.bean;

import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Bean registry for applications without Spring: one instance per type, made from the class itself or, for an
 * interface or abstract class, from the first implementation named in <code>META-INF/services</code>.
 */
public class BeanContext {

    private static final BeanContext INSTANCE = new BeanContext();

    private final ConcurrentMap<Class<?>, Object> beans = new ConcurrentHashMap<Class<?>, Object>();

    public static BeanContext get() {
        return INSTANCE;
    }

    public <T> T find(Class<T> clazz) {
        // On a miss, two racing threads may each create an instance, but putIfAbsent keeps only
        // the first one stored and both callers get it; the other instance is discarded.
        Object bean = beans.get(clazz);
        if (bean == null) {
            Object created = create(clazz);
            bean = beans.putIfAbsent(clazz, created);
            if (bean == null) {
                bean = created;
            }
        }
        return clazz.cast(bean);
    }

    private <T> T create(Class<T> clazz) {
        // ServiceLoader.load(Class) searches with the thread context class loader, and only the
        // first implementation it yields is used.
        if (clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
            Iterator<T> implementations = ServiceLoader.load(clazz).iterator();
            if (!implementations.hasNext()) {
                throw new IllegalStateException("No implementation of " + clazz.getName() + " in META-INF/services");
            }
            return implementations.next();
        }
        try {
            // This needs an accessible no-arg constructor; any failure, including one thrown by
            // the constructor, becomes an IllegalStateException.
            return clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Create bean of " + clazz.getName() + " failed", e);
        }
    }
}
