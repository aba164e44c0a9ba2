/*
 * Restricts perf lines to a whitelist read from standard.properties. Only operations listed under
 * process are logged, only keys that appear among the property names are emitted, and error codes
 * not listed under err.code are reported as Unknown. The four-argument format repeats the parent's
 * alias handling but checks each aliased and original key against the whitelist, and failed traces
 * that carry no error code get a generic system error. setStandardProperties swaps the whole
 * whitelist and setProperty changes one key; both are synchronized.
 */
package com.quasavex.nuke.common.module.performance.log;

import com.quasavex.nuke.common.module.performance.log.PerfTracer.ErrorCodeEntry;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class FilterPerfMessageBuilder extends ConfigPerfMessageBuilder {

    /**
     * Every property name is an allowed output key, including process and err.code themselves.
     */
    private Set<String> fields = Sets.newHashSet();
    /**
     * Operation names that may be logged, taken from the comma-separated process property.
     */
    private Set<String> processNames = Sets.newHashSet();
    /**
     * Error codes reported as they are, taken from the comma-separated err.code property.
     */
    private Set<String> errorCodes = Sets.newHashSet();

    /**
     * Loaded once for the class from the bundled standard.properties; a read failure becomes
     * IllegalStateException during class initialization.
     */
    private static final Map<String, String> DEFAULT_STANDARD_PROPERTIES = new HashMap<String, String>();

    static {
        try {
            Properties p = new Properties();
            p.load(FilterPerfMessageBuilder.class.getResourceAsStream("standard.properties"));
            for(String key:p.stringPropertyNames()) {
                DEFAULT_STANDARD_PROPERTIES.put(key, p.getProperty(key));
            }

        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public FilterPerfMessageBuilder() {
        setStandardProperties(DEFAULT_STANDARD_PROPERTIES);
    }

    /**
     * The map must contain process and err.code entries, since both are split on commas. The new
     * sets replace the old ones rather than merging, and split keeps spaces, so "a, b" yields a
     * and " b".
     */
    public synchronized FilterPerfMessageBuilder setStandardProperties(Map<String, String> properties) {
        this.fields = Sets.newHashSet(properties.keySet());

        this.processNames = Sets.newHashSet(properties.get("process").split(","));

        this.errorCodes = Sets.newHashSet(properties.get("err.code").split(","));

        return this;
    }

    /**
     * Adds the name to the allowed keys and never removes one, so this can only widen the key
     * whitelist; process and err.code values also replace their sets.
     */
    public synchronized void setProperty(String name, String value) {
        this.fields.add(name);
        if("process".equals(name)) {
            this.processNames = Sets.newHashSet(value.split(","));
        } else if("err.code".equals(name)) {
            this.errorCodes = Sets.newHashSet(value.split(","));
        }
    }


    @Override
    protected Set<String> buildAllMessages(PerfTracer tracer) {
        final Set<String> messages = super.buildAllMessages(tracer);

        // A trace with result exactly Fail whose error entries all lack a code, or that has no
        // entries, gets a generic System code and message after its other tokens.
        if("Fail".equals(tracer.getResult())) {
            boolean existErrorCode = false;
            for(Entry<ErrorCodeEntry, Collection<String>> each : tracer.errors.asMap().entrySet()) {
                ErrorCodeEntry entry = each.getKey();
                if(StringUtils.isNotBlank(entry.getErrorCode())) {
                    existErrorCode = true;
                    break;
                }
            }
            // These tokens go straight into the set and bypass format, so neither the whitelist
            // nor the aliases apply to them.
            if(!existErrorCode) {
                messages.add("<err.code=System>");
                messages.add("<err.msg=Internal System Error>");
            }
            return messages;
        }
        return messages;
    }

    @Override
    public String toString(PerfTracer tracer) {
        // Checked against the raw operation name, not its alias; an unlisted operation yields null
        // instead of a line.
        if(!processNames.contains(tracer.getOperation())) {
            return null;
        }
        return super.toString(tracer);
    }

    @Override
    protected List<String> format(String operation, String pattern, String key, int index, Object value) {
        // Indexed tokens are only checked against the whitelist; alias rules are not applied to
        // them.
        if(!fields.contains(key)) {
            return Lists.newArrayList();
        }
        return super.format(operation, pattern, key, index, value);
    }

    @Override
    protected List<String> format(String operation, String patternText, String key, Object value) {
        final List<String> messages = Lists.newArrayList();
        boolean replace = false;
        final AliasRule aliasRule = getMatchAliasRule(operation);
        if (aliasRule != null) {
            try {
                for (final Iterator<Entry<Pattern, List<String>>> it = aliasRule.getKeyAlias().entrySet()
                        .iterator(); it.hasNext();) {
                    final Entry<Pattern, List<String>> entry = it.next();
                    final Matcher matcher = entry.getKey().matcher(key);
                    if(!matcher.matches()) {
                        continue;
                    }
                    replace = aliasRule.isReplace();
                    String keyAlias = entry.getValue().get(0);
                    if (entry.getValue().size() == 1) {
                        // The alias name must itself be whitelisted, otherwise the renamed token
                        // is dropped.
                        if(fields.contains(keyAlias)) {
                            messages.addAll(super.format(operation, patternText, keyAlias, value));
                        }
                        continue;
                    }
                    Matcher valueMatcher = Pattern.compile(keyAlias).matcher(String.valueOf(value));
                    if (valueMatcher.matches()) {
                        for (int i = 0; i < valueMatcher.groupCount() && i + 1 < entry.getValue().size(); i++) {
                            String key2 = entry.getValue().get(i + 1);
                            // Each group name is checked separately, so only the whitelisted parts
                            // of a split value are emitted.
                            if(fields.contains(key2)) {
                                messages.addAll(super.format(operation,
                                        patternText,
                                        key2,
                                        valueMatcher.group(i + 1)));
                            }

                        }
                    }
                }
            } catch (Exception e) {
                log.error("Format message failed by operation [" + operation + "], key [" + key + "] and value ["
                        + value + "]", e);
            }
        }

        // The original key is emitted only when no matching alias with replace set suppressed it
        // and the key itself is whitelisted; a key that is neither whitelisted nor aliased yields
        // nothing.
        if (!replace && fields.contains(key)) {
            messages.addAll(super.format(operation, patternText, key, value));
        }

        return messages;
    }


    /**
     * Reports whether the text appears to carry a stack frame reference; null counts as none.
     */
    public static boolean containsExceptionStack(String message) {
        if(message == null) {
            return false;
        }
        // Searches anywhere in the text for a parenthesised name ending in .java, such as
        // (Foo.java), optionally followed by colon-prefixed segments; the pattern is compiled on
        // every call.
        Pattern pattern = Pattern.compile("\\(\\w+\\.java(:(\\w\\d)+)*\\)");

        return pattern.matcher(message).find();
    }

    @Override
    protected String toErrorCode(String errorCode) {
        // Codes missing from the err.code list are replaced by Unknown, so only listed codes reach
        // the log unchanged.
        if(errorCodes.contains(errorCode)) {
            return super.toErrorCode(errorCode);
        }
        return "Unknown";
    }

    @Override
    protected String toErrorMessage(String errorCode, String errorSource, String errorMessage) {
        // Text containing < or a stack frame reference is replaced by a generic message, which
        // keeps markup-like or trace text out of the <key=value> line.
        if(errorMessage.contains("<") || containsExceptionStack(errorMessage)) {
            return "Internal System Error";
        }
        return super.toErrorMessage(errorCode, errorSource, errorMessage);
    }


}
