/*
 * Finds and caches the process-wide script instrument. An instance set through
 * setDefaultGroovyInstrument is used first; otherwise the class named by the system property
 * script.instrument.class is loaded and its static no-argument get() supplies the instance.
 */
package com.quasavex.nuke.common.module.script;

import java.lang.reflect.Method;

import org.apache.commons.lang.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptInstrumentFactory {

    private static final Logger log = LoggerFactory.getLogger(ScriptInstrumentFactory.class);

    private static IScriptInstrument DEFAULT = null;

    @SuppressWarnings("unchecked")
    public static IScriptInstrument getScriptInstrument() {
        if (DEFAULT != null) {
            return DEFAULT;
        }

        final String className = System.getProperty("script.instrument.class");
        log.info("script.instrument.class = {}", className);
        // No instance is cached on this path, so the property is read again on the next call.
        if (className == null || className.trim().length() == 0) {
            return null;
        }

        try {
            @SuppressWarnings("rawtypes")
            Class clazz = ClassUtils.getClass(className);
            Method method = clazz.getMethod("get");
            // invoke with a null target works only when get is static; any failure becomes an
            // IllegalStateException.
            DEFAULT = (IScriptInstrument) method.invoke(null);
            log.info("Register script instrument by {}", className);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return DEFAULT;
    }

    public static void setDefaultGroovyInstrument(IScriptInstrument scriptInstrument) {
        DEFAULT = scriptInstrument;
    }
}
