/*
 * Masks parts of messages using regular expressions configured per alias in log.filter.properties,
 * which is loaded once from the context class loader when the filter is built. Each property whose
 * key starts with filter.pattern. maps the text after StreamLog. in that key to a
 * semicolon-separated list of patterns. doFilter applies these patterns in order.
 */
package com.quasavex.nuke.common.adapter.res.template.repository.remote;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageFilter {

    /**
     * Maps each alias to its ordered pattern list; an alias with no entry leaves messages
     * unchanged.
     */
    private HashMap<String, List<String>> patterns;
    private static final String PREFIX_FILTER_PATTERN = "filter.pattern.";
    private static final String STREAM_LOG = "StreamLog.";
    protected Logger logger = LoggerFactory.getLogger(getClass());

    public MessageFilter() {
        initPattern();
    }

    private void initPattern() {
        patterns = new HashMap<String, List<String>>();

        Properties properties = loadProperties();

        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            String attributeName = entry.getKey().toString();
            if (attributeName.startsWith(PREFIX_FILTER_PATTERN)) {

                // Example: the key filter.pattern.StreamLog.pay with value "a; b" stores the
                // patterns ["a", "b"] under the alias pay.
                int index = attributeName.indexOf(STREAM_LOG);
                String filter = attributeName.substring(index + STREAM_LOG.length());
                List<String> filterPatterns = new ArrayList<String>();
                // A later key that yields the same alias replaces the earlier list, and Properties
                // gives no fixed iteration order.
                patterns.put(filter, filterPatterns);
                for (String filterPattern : entry.getValue().toString().split(";")) {
                    filterPatterns.add(filterPattern.trim());
                }
            }
        }
    }

    private Properties loadProperties() {
        InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("log.filter.properties");
        Properties properties = new Properties();

        // Without the resource the filter has no patterns and returns every message as given; a
        // read error fails construction.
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

    public String doFilter(String message, String alias) {
        return toSecurityMessage(patterns.get(alias), message);
    }

    private String toSecurityMessage(List<String> filterPatterns, String message) {
        String result = message;
        if (CollectionUtils.isNotEmpty(filterPatterns)) {
            for (String pattern : filterPatterns) {
                // Each pattern works on the output of the previous one.
                result = replace(result, pattern);
            }
        }
        return result;
    }

    private String replace(String message, String pattern) {

        try {

            StringBuffer sb = new StringBuffer();
            Matcher matcher = Pattern.compile(pattern).matcher(message);

            while (matcher.find()) {

                // A pattern without capture groups deletes each whole match.
                if (matcher.groupCount() == 0) {
                    matcher.appendReplacement(sb, "");
                    continue;
                }

                String filterMessage = matcher.group(1);
                int filterStartIndex = matcher.start(1);

                String group = matcher.group();
                StringBuilder builder = new StringBuilder();

                // Keeps the matched text before group 1 and puts one star in place of each
                // character of group 1; the text after group 1 within the match is copied back
                // below. Example: the pattern card=(\d+); on card=1234;x matches card=1234; with
                // group 1 starting at 5, which gives card=****; then leftLength 10-(5+4)=1
                // restores ";", so the result is card=****;x.
                builder.append(message.substring(matcher.start(), filterStartIndex)).append(getStar(filterMessage.length()));

                int leftLength = group.length() - (filterStartIndex - matcher.start() + filterMessage.length());

                if (leftLength > 0) {
                    builder.append(message.substring(filterStartIndex + filterMessage.length(),
                            filterStartIndex + filterMessage.length() + leftLength));
                }

                // quoteReplacement stops a $ or \ in the message from being read as a group
                // reference.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(builder.toString()));
            }

            matcher.appendTail(sb);
            return sb.toString();
        } catch (Exception e) {
            logger.error("Filter card number error", e);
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

}
