/*
 * Runs a script in a named JSR-223 language, Groovy by default, compiling it once at construction
 * and evaluating it on each call with the given parameters as variables. When a debug path is set,
 * compilation goes through a Groovy source file written to that directory. Otherwise the engine
 * compiles the text, and if no compiled form results, execute interprets the source on every call.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.executor.support;

import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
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

@Deprecated
public class ScriptExecuteHelper {
	private static final Logger	log	= LoggerFactory.getLogger(ScriptExecuteHelper.class);

	private final String	language;

	private final String	script;

	private final CompiledScript	compiledScript;

	public ScriptExecuteHelper(String script) {
		this("groovy", script);
	}

	public ScriptExecuteHelper(String language, String script) {
		this.language = language;
		this.script = script;
		// Must come after the two assignments, since complie reads this.language and, without a
		// debug path, this.script.
		this.compiledScript = complie(script);
	}

	protected CompiledScript complie(String script) {
		String groovyDebugPath = getGroovyDebugPath();
		if (StringUtils.isBlank(groovyDebugPath)) {
			ScriptEngineManager manager = new ScriptEngineManager();
			ScriptEngine engine = manager.getEngineByName(this.language);
			if ((engine instanceof Compilable)) {
				Compilable compilable = (Compilable) engine;
				try {
					return compilable.compile(this.script);
				} catch (ScriptException e) {
					log.warn("Compiled failed", e);
				}
			}
			// Also reached when the engine is not Compilable or compilation failed; a null result
			// makes execute interpret the source each time.
			return null;
		}

		try {
			log.debug("Using debug path {}", groovyDebugPath);
			File parentFile = new File(groovyDebugPath);
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			// Naming the file by the MD5 hex of the script's UTF-8 bytes maps the same text to the
			// same file, so an existing file is reused rather than rewritten.
			String fileName = DigestUtils.md5DigestAsHex(script.getBytes("UTF-8")) + ".groovy";
			File file = new File(groovyDebugPath + File.separator + fileName);
			log.info("Debug with groovy file {}", file.getAbsoluteFile());
			if (!file.exists()) {
				IOUtils.copy(new StringReader(script), new FileOutputStream(file.getAbsolutePath()));
			}
			// Parsing from the file ties the compiled class to that source path; this branch
			// always uses Groovy, whatever the language.
			Script parsedScript = new GroovyShell().parse(file);
			return new GroovyCompiledScript(new GroovyScriptEngineImpl(), parsedScript.getClass());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected String getGroovyDebugPath() {
		// The system property wins over an environment variable of the same name; if neither is
		// non-blank, whatever getenv returned, possibly null, is returned.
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

	public Object execute(Map<String, Object> parameters) {
		try {
			log.debug("Execute parameters [{}] with script [{}]", parameters, this.script);

			if (this.compiledScript != null) {
				ScriptContext context = new SimpleScriptContext();
				for (Map.Entry<String, Object> entry : parameters.entrySet()) {
					// 100 is ScriptContext.ENGINE_SCOPE; a fresh context per call keeps one call's
					// parameters from reaching the next.
					context.setAttribute(entry.getKey(), entry.getValue(), 100);
				}

				return this.compiledScript.eval(context);
			}

			ScriptEngineManager manager = new ScriptEngineManager();
			ScriptEngine scriptEngine = manager.getEngineByName(this.language);
			for (Map.Entry<String, Object> entry : parameters.entrySet()) {
				scriptEngine.put(entry.getKey(), entry.getValue());
			}
			return scriptEngine.eval(this.script);
		} catch (ScriptException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getLanguage() {
		return this.language;
	}

	public String getScript() {
		return this.script;
	}
}
