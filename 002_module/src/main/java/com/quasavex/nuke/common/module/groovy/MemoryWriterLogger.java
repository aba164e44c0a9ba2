/*
 * Implements an SLF4J logger that ignores markers, reports every level as enabled, and writes each
 * call as text to the Writer it was built with. All level methods pass their level name on to the
 * log overloads. The format overloads substitute their arguments and then hand the finished
 * message on. The Throwable overload also appends the stack trace. Each entry is written and
 * flushed at once, so whatever reads the Writer sees it without waiting.
 */
package com.quasavex.nuke.common.module.groovy;

import com.quasavex.nuke.common.module.utils.ThrowableUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.regex.Matcher;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.helpers.MarkerIgnoringBase;

public class MemoryWriterLogger extends MarkerIgnoringBase {
	private static final long serialVersionUID = -517220405410904473L;
	/**
	 * Receives every log entry. The logger never closes it, so its owner decides when it ends.
	 */
	private Writer writer; 
	
	public MemoryWriterLogger(Writer writer) {
		this.writer = writer;
	}

	public String getName() {
		return "Memory";
	}

	public final boolean isTraceEnabled() {
		return true;
	}

	@Override
	public final void trace(String msg) {
		log("TRACE", msg);
	}

	public final void trace(String format, Object arg) {
		log("TRACE", format, arg);
	}

	public final void trace(String format, Object arg1, Object arg2) {
		log("TRACE", format, arg1, arg2);
	}

	public final void trace(String format, Object[] argArray) {
		log("TRACE", format, argArray);
	}

	public final void trace(String msg, Throwable t) {
		log("TRACE", msg, t);
	}

	@Override
	public final boolean isDebugEnabled() {
		return true;
	}

	@Override
	public final void debug(String msg) {
		log("DEBUG", msg);
	}

	@Override
	public final void debug(String format, Object arg1) {
		log("DEBUG", format, arg1);
	}

	@Override
	public final void debug(String format, Object arg1, Object arg2) {
		log("DEBUG", format, arg1, arg2);
	}

	@Override
	public final void debug(String format, Object[] argArray) {
		log("DEBUG", format, argArray);
	}

	@Override
	public final void debug(String msg, Throwable t) {
		log("DEBUG", msg, t);
	}

	public final boolean isInfoEnabled() {
		return true;
	}

	@Override
	public final void info(String msg) {
		log("INFO", msg);
	}

	@Override
	public final void info(String format, Object arg1) {
		log("INFO", format, arg1);
	}

	public final void info(String format, Object arg1, Object arg2) {
		log("INFO", format, arg1, arg2);
	}

	@Override
	public final void info(String format, Object[] argArray) {
		log("INFO", format, argArray);
	}

	public final void info(String msg, Throwable t) {
		log("INFO", msg, t);
	}

	public final boolean isWarnEnabled() {
		return true;
	}

	@Override
	public final void warn(String msg) {
		log("WARN", msg);
	}

	@Override
	public final void warn(String format, Object arg1) {
		log("WARN", format, arg1);
	}

	@Override
	public final void warn(String format, Object arg1, Object arg2) {
		log("WARN", format, arg1, arg2);
	}

	@Override
	public final void warn(String format, Object[] argArray) {
		log("WARN", format, argArray);
	}

	@Override
	public final void warn(String msg, Throwable t) {
		log("WARN", msg, t);
	}

	public final boolean isErrorEnabled() {
		return true;
	}

	@Override
	public final void error(String msg) {
		log("ERROR", msg);
	}

	public final void error(String format, Object arg1) {
		log("ERROR", format, arg1);
	}

	@Override
	public final void error(String format, Object arg1, Object arg2) {
		log("ERROR", format, arg1, arg2);
	}

	@Override
	public final void error(String format, Object[] argArray) {
		log("ERROR", format, argArray);
	}

	@Override
	public final void error(String msg, Throwable t) {
		log("ERROR", msg, t);
	}
	
	
	/**
	 * Builds one line of the form LEVEL | UTC timestamp with milliseconds | message, then writes
	 * and flushes it. A failing Writer surfaces as an unchecked exception, so any logging call can
	 * throw.
	 */
	public final void log(String level, String msg) {
		
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(level)
			.append(" | ")
			.append(new DateTime(DateTimeZone.UTC).toString("yyyy-MM-dd HH:mm:ss SSS"))
			.append(" | ")
			.append(msg)
			.append("\n");
		
		try {
			writer.write(stringBuilder.toString());
			writer.flush();
		} catch (IOException e) {
			throw new RuntimeException("write log failed", e);
		}
	}

	/**
	 * Because the argument is typed as Object, a Throwable passed here is printed through
	 * String.valueOf in place of a placeholder rather than as a stack trace. The Throwable
	 * overload is picked only when the argument's static type is Throwable.
	 */
	public final void log(String level, String format, Object arg1) {
        log(level, format, new Object[] {arg1});
	}

	public final void log(String level, String format, Object arg1, Object arg2) {
		log(level, format, new Object[] {arg1, arg2});
	}

	/**
	 * Fills each {} from left to right, one per argument: "x={} y={}" with 1 and 2 gives "x=1
	 * y=2". quoteReplacement keeps $ and \ in argument text literal. Surplus arguments are dropped
	 * and surplus placeholders stay as {}. The array must not be null, since the loop walks it.
	 */
	public final void log(String level, String format, Object[] argArray) {
		String message = format;
		for (Object object : argArray) {
			message = message.replaceFirst("\\{\\}", Matcher.quoteReplacement(String.valueOf(object)));
		}
		log(level, message);
	}

	public final void log(String level, String msg, Throwable t) {
		
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(level)
			.append(" | ")
			.append(new DateTime(DateTimeZone.UTC).toString("yyyy-MM-dd HH:mm:ss SSS"))
			.append(" | ")
			.append(msg)
			.append("\n");
		// The stack trace follows the message line and gets its own closing newline.
		stringBuilder.append(ThrowableUtils.getStackTrace(t)).append("\n");
			
		
		try {
			writer.write(stringBuilder.toString());
			writer.flush();
		} catch (IOException e) {
			throw new RuntimeException("write log failed", e);
		}
	}
}
