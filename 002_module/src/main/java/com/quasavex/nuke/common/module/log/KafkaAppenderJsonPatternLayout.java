/*
 * Turns each logback event into a single-line JSON object built by hand. doLayout adds the fixed
 * fields, then the pattern output, then the MDC entries sorted by key, then any stack trace. Each
 * field goes through append, which skips null values and places commas; append in turn calls
 * quote, which escapes the text.
 */
package com.quasavex.nuke.common.module.log;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.ThrowableProxyUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Lays an event out as one JSON object: time, level, logger, thread, the pattern's text as "message",
 * the MDC entries, and the stack trace as "exception" when there is one.
 */
public class KafkaAppenderJsonPatternLayout extends PatternLayout {

    public KafkaAppenderJsonPatternLayout() {
        // the stack trace goes to its own field, not appended to the message
        setPostCompileProcessor(null);
    }

    @Override
    public String doLayout(ILoggingEvent event) {
        StringBuilder json = new StringBuilder("{");
        append(json, "timestamp", String.valueOf(event.getTimeStamp()));
        append(json, "level", String.valueOf(event.getLevel()));
        append(json, "logger", event.getLoggerName());
        append(json, "thread", event.getThreadName());
        // super.doLayout runs the configured pattern, so the message field holds whatever that
        // pattern prints.
        append(json, "message", super.doLayout(event));
        Map<String, String> mdc = event.getMDCPropertyMap();
        if (mdc != null) {
            // Copying into a TreeMap sorts the MDC keys, so the field order is the same from event
            // to event.
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(mdc).entrySet()) {
                append(json, entry.getKey(), entry.getValue());
            }
        }
        if (event.getThrowableProxy() != null) {
            append(json, "exception", ThrowableProxyUtil.asString(event.getThrowableProxy()));
        }
        return json.append('}').toString();
    }

    private static void append(StringBuilder json, String name, String value) {
        // A null value drops the whole field instead of writing null; for example, an event with
        // no thread name has no thread key.
        if (value == null) {
            return;
        }
        // A length above 1 means a field already follows the opening brace, so a comma is needed;
        // the first field gets none.
        if (json.length() > 1) {
            json.append(',');
        }
        quote(json, name);
        json.append(':');
        quote(json, value);
    }

    private static void quote(StringBuilder json, String text) {
        json.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"':
                    json.append("\\\"");
                    break;
                case '\\':
                    json.append("\\\\");
                    break;
                case '\n':
                    json.append("\\n");
                    break;
                case '\r':
                    json.append("\\r");
                    break;
                case '\t':
                    json.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        json.append(String.format("\\u%04x", (int) c));
                    } else {
                        json.append(c);
                    }
            }
        }
        json.append('"');
    }
}
