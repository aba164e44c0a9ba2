/*
 * Compiles a script once at construction and evaluates it per call with a map of named values.
 * Compilation first asks the instrument from ScriptInstrumentFactory for a class; failing that it
 * writes the source to a debug directory and parses the file with Groovy if that directory is
 * configured, otherwise it compiles through the JSR-223 engine for the language. When no compiled
 * form results, execute falls back to interpreting the source on each call.
 */
package com.quasavex.nuke.common.module.script;

import groovy.lang.GroovyShell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.codehaus.groovy.jsr223.GroovyCompiledScript;
import org.codehaus.groovy.jsr223.GroovyScriptEngineImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.DigestUtils;

public class ScriptExecuteHelper {

    private static final Logger log = LoggerFactory.getLogger(ScriptExecuteHelper.class);

    private static final String CLASS_PREFIX = "_";

    private final String language;

    private final String className;

    private final String script;

    private final CompiledScript compiledScript;

    public ScriptExecuteHelper(String script) {
        try {
            this.language = "groovy";
            // className must be set before complie, which passes it to the instrument and uses it
            // as the debug file name; identical source always yields the same name.
            this.className = CLASS_PREFIX + DigestUtils.md5DigestAsHex(script.getBytes("UTF-8"));
            this.script = script;
            this.compiledScript = complie(script);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public ScriptExecuteHelper(String className, String script) {
        this("groovy", className, script);
    }

    public ScriptExecuteHelper(String language, String className, String script) {
        try {
            this.language = language;
            // For className "Foo" this gives "_Foo_" followed by the 32 hex digits of the source's
            // MD5.
            this.className = CLASS_PREFIX + className + "_" + DigestUtils.md5DigestAsHex(script.getBytes("UTF-8"));
            this.script = script;
            this.compiledScript = complie(script);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    protected CompiledScript complie(String script) {
        Class<?> clazz = null;
        try {
            IScriptInstrument instrument = ScriptInstrumentFactory.getScriptInstrument();
            if (instrument != null) {
                clazz = instrument.instrument(className, script);
            }

            // A null class here means no instrument is configured or it declined.
            if (clazz == null) {
                String groovyDebugPath = getGroovyDebugPath();
                if (StringUtils.isNotBlank(groovyDebugPath)) {
                    log.debug("Using debug path {}", groovyDebugPath);
                    File parentFile = new File(groovyDebugPath);
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    // Writes the source as <className>.groovy and parses that file, so the
                    // compiled class refers to a real file on disk.
                    File file = new File(groovyDebugPath + File.separator + className + ".groovy");
                    log.info("Debug with groovy file {}", file.getAbsoluteFile());
                    FileOutputStream outputStream = new FileOutputStream(file.getAbsolutePath());
                    try {
                        IOUtils.copy(new StringReader(script), outputStream);
                    } finally {
                        IOUtils.closeQuietly(outputStream);
                    }
                    clazz = new GroovyShell().parse(file).getClass();
                } else {
                    ScriptEngineManager manager = new ScriptEngineManager();
                    ScriptEngine engine = manager.getEngineByName(this.language);
                    if (engine instanceof Compilable) {
                        Compilable compilable = (Compilable) engine;
                        try {
                            // On a ScriptException only a warning is logged and the method ends
                            // with null, which makes execute interpret the source each time; a
                            // non-compilable engine gives the same null.
                            return compilable.compile(this.script);
                        } catch (ScriptException e) {
                            log.warn("Compiled failed", e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        // Classes from the instrument or the debug file are wrapped in a fresh Groovy engine.
        return clazz == null ? null : new GroovyCompiledScript(new GroovyScriptEngineImpl(), clazz);
    }

    /**
     * The system property wins over the environment variable of the same name; blank or null means
     * no debug path.
     */
    protected String getGroovyDebugPath() {
        String groovyDebugPath = System.getProperty("derby.groovy.debug.path");
        if (StringUtils.isNotBlank(groovyDebugPath)) {
            return groovyDebugPath;
        }
        groovyDebugPath = System.getenv("derby.groovy.debug.path");
        if (StringUtils.isNotBlank(groovyDebugPath)) {
            return groovyDebugPath;
        }
        return groovyDebugPath;
    }

    /**
     * Each call builds a new context or engine, so values never leak between calls; a null
     * parameters map throws from entrySet.
     */
    public Object execute(Map<String, Object> parameters) {
        try {
            log.debug("Execute parameters [{}] with script [{}]", parameters, this.script);
            if (this.compiledScript != null) {
                ScriptContext context = new SimpleScriptContext();
                for (Iterator<Map.Entry<String, Object>> iterator = parameters.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<String, Object> entry = iterator.next();
                    // Parameters go into ENGINE_SCOPE, where the script sees them as variables.
                    context.setAttribute(entry.getKey(), entry.getValue(), ScriptContext.ENGINE_SCOPE);
                }
                return this.compiledScript.eval(context);
            } else {
                ScriptEngineManager manager = new ScriptEngineManager();
                ScriptEngine scriptEngine = manager.getEngineByName(this.language);
                for (Iterator<Map.Entry<String, Object>> iterator = parameters.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<String, Object> entry = iterator.next();
                    scriptEngine.put(entry.getKey(), entry.getValue());
                }
                return scriptEngine.eval(this.script);
            }
        } catch (ScriptException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getLanguage() {
        return language;
    }

    public String getScript() {
        return script;
    }
}
