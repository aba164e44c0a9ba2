/*
 * Logback filter that masks text in formatted messages using regular expressions chosen by logger
 * name, and always accepts the event. The first decide call loads the classpath resource
 * log.filter.properties, where each key filter.pattern.<loggerName> maps to semicolon-separated
 * patterns. A matching event has its cached formatted message overwritten through reflection, so
 * later appenders see the masked text.
 */
package com.quasavex.nuke.common.module.log;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;
import ch.qos.logback.core.status.ErrorStatus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class LogMessageFilter extends Filter<ILoggingEvent> {

    private volatile HashMap<String, List<String>> patterns;
    private static final String PREFIX_FILTER_PATTERN = "filter.pattern.";

    @Override
    public FilterReply decide(ILoggingEvent event) {
        // Only LoggingEvent declares the formattedMessage field written below; other event types
        // pass unchanged.
        if (!(event instanceof LoggingEvent)) {
            return FilterReply.ACCEPT;
        }

        // A missing resource yields an empty, non-null map, so loading is not retried.
        if (getPatterns() == null) {
            initPattern();
        }

        // Lookup is by exact logger name; parent loggers' patterns do not apply.
        List<String> filterPatterns = patterns.get(event.getLoggerName());

        if (filterPatterns == null || filterPatterns.size() < 1) {
            return FilterReply.ACCEPT;
        }

        try {
            Field field = event.getClass().getDeclaredField("formattedMessage");
            field.setAccessible(true);

            String message = event.getFormattedMessage() == null ? "" : event.getFormattedMessage();
            field.set(event, toSecurityMessage(filterPatterns, message));
        } catch (Exception e) {
            // A reflection failure is reported as a status and the event still passes with its
            // original message.
            addStatus(new ErrorStatus(e.getMessage(), this, e));
        }
        return FilterReply.ACCEPT;
    }

    protected String toSecurityMessage(List<String> filterPatterns, String message) {
        String temp = message;
        // Patterns run in list order, each on the previous one's output.
        for (String pattern : filterPatterns) {
            temp = replace(temp, pattern);
        }
        return temp;
    }

    /**
     * Masks the first capturing group of each match with asterisks;
     * matches of a pattern without groups are removed.
     */
    private String replace(String message, String pattern) {
        // Example: pattern a(\d+)b on "xa12by" matches "a12b" at 1; "a" precedes group 1, group 1
        // becomes "**", and leftLength = 4 - (1 + 2) = 1 keeps "b", giving "xa**by". An invalid
        // pattern, or group 1 not taking part in a match, sends control to the catch, which
        // returns the message unchanged.
        try {
            StringBuffer sb = new StringBuffer();
            Matcher matcher = Pattern.compile(pattern).matcher(message);
            while (matcher.find()) {
                if (matcher.groupCount() == 0) {
                    matcher.appendReplacement(sb, "");
                    continue;
                }
                String filterMessage = matcher.group(1);
                int filterStartIndex = matcher.start(1);
                String group = matcher.group();
                StringBuilder builder = new StringBuilder();
                builder.append(message.substring(matcher.start(), filterStartIndex)).append(getStar(filterMessage.length()));
                int leftLength = group.length() - (filterStartIndex - matcher.start() + filterMessage.length());
                if (leftLength > 0) {
                    builder.append(message.substring(filterStartIndex + filterMessage.length(), filterStartIndex + filterMessage.length() + leftLength));
                }
                // quoteReplacement stops $ and backslashes in the logged text being read as group
                // references.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(builder.toString()));
            }
            matcher.appendTail(sb);
            return sb.toString();
        } catch (Exception e) {
            addError("Filter card number error", e);
            return message;
        }
    }

    private String getStar(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append("*");
        }
        return builder.toString();
    }

    /**
     * The map is built aside and published by one volatile write, so readers see no map or a
     * complete one. Values are trimmed after splitting, so "p1 ; p2" yields p1 and p2.
     */
    protected synchronized void initPattern() {
        HashMap<String, List<String>> newPatterns = new HashMap<String, List<String>>();

        Properties properties = loadProperties();
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            String attributeName = entry.getKey().toString();
            if (!attributeName.startsWith(PREFIX_FILTER_PATTERN)) {
                continue;
            }

            String filterLogName = attributeName.substring(PREFIX_FILTER_PATTERN.length());
            List<String> filterPatterns = new ArrayList<String>();
            newPatterns.put(filterLogName, filterPatterns);

            for (String filterPattern : entry.getValue().toString().split(";")) {
                filterPatterns.add(filterPattern.trim());
            }
        }
        patterns = newPatterns;
    }

    private Properties loadProperties() {
        // Resolved through the current thread's context class loader; when absent, an empty
        // Properties is returned.
        InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("log.filter.properties");

        Properties properties = new Properties();
        if (inputStream != null) {
            try {
                properties.load(inputStream);
            } catch (IOException e) {
                throw new RuntimeException("load properties failed", e);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        }

        return properties;
    }

    public HashMap<String, List<String>> getPatterns() {
        return patterns;
    }

    public static void main(String[] args) {
        System.out.println("5413541354135413".replaceAll("\\d{4}(\\d*)", "$1"));
    }
}
