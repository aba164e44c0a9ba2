/*
 * Extends the default performance line with per-operation alias rules read from a JSON string.
 * setRules parses the text into a map from operation regex (or "*") to AliasRule, and
 * getMatchAliasRule picks the rule that each rendering hook consults: toOperation swaps in the
 * operation alias, toCustomMessages appends the rule's constants, and format renames or splits
 * keys. Only the four-argument format is overridden, so indexed tokens built by the parent pass
 * through without aliasing.
 */
package com.quasavex.nuke.common.module.performance.log;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.plastosome.json.JSON;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigPerfMessageBuilder extends DefaultPerfMessageBuilder {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Keyed by operation regex or "*"; replaced as a whole by setRules or setAliasRules.
     */
    private Map<String, AliasRule> aliasRules = Maps.newHashMap();

    public void setRules(String ruleString) {
        // Cleared first, so blank input or a parse failure leaves no rules in effect rather than
        // the previous set.
        aliasRules = Maps.newHashMap();

        if (StringUtils.isBlank(ruleString)) {
            return;
        }
        try {
            // Filled in a local map and assigned only after every entry converts, so a bad entry
            // never leaves a partial rule set in the field.
            Map<String, AliasRule> aliasRules = Maps.newHashMap();
            Map<String, Object> map = (Map<String, Object>) JSON.deserialize(new StringReader(ruleString));
            for (final Iterator<Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext();) {
                final Entry<String, Object> entry = it.next();
                aliasRules.put(entry.getKey(), new AliasRule((Map<String, Object>) entry.getValue()));
            }
            this.aliasRules = aliasRules;

        } catch (Exception e) {
            // Any failure, including a non-object top level or a malformed rule entry, is logged
            // together with the raw text and swallowed.
            log.error("Parse failed by [" + ruleString + "]", e);
        }
    }

    public void setAliasRules(Map<String, AliasRule> aliasRules) {
        this.aliasRules = aliasRules;
    }

    @Override
    protected String toOperation(String operation) {

        // A rule with a blank operationAlias falls back to the real operation name.
        final AliasRule aliasRule = getMatchAliasRule(operation);
        if (aliasRule != null && StringUtils.isNotBlank(aliasRule.getOperationAlias())) {
            return super.toOperation(aliasRule.getOperationAlias());
        }
        return super.toOperation(operation);
    }

    @Override
    protected List<String> toCustomMessages(String operation) {
        final AliasRule aliasRule = getMatchAliasRule(operation);
        // Null is a permitted result here; buildAllMessages skips a null list.
        if (aliasRule == null) {
            return null;
        }

        if (MapUtils.isEmpty(aliasRule.getConsts())) {
            return null;
        }

        List<String> messages = Lists.newArrayList();
        for (Iterator<Entry<String, String>> it = aliasRule.getConsts().entrySet().iterator(); it.hasNext();) {
            Entry<String, String> entry = it.next();
            // Constants go through toMessages and so through format, which means they can be
            // aliased, or filtered in the subclass, like ordinary keys.
            messages.addAll(toMessages(operation, entry.getKey(), entry.getValue()));
        }
        return messages;
    }

    @Override
    protected List<String> format(String operation, String patternText, String key, Object value) {
        final List<String> messages = Lists.newArrayList();
        // Stays false when there is no rule or no key pattern matches, and in both cases the
        // original key is emitted below.
        boolean replace = false;
        final AliasRule aliasRule = getMatchAliasRule(operation);
        if (aliasRule != null) {
            try {
                for (final Iterator<Entry<Pattern, List<String>>> it = aliasRule.getKeyAlias().entrySet()
                        .iterator(); it.hasNext();) {
                    final Entry<Pattern, List<String>> entry = it.next();
                    // Key patterns must match the whole key, and every matching pattern
                    // contributes, so one key can yield several aliased tokens.
                    final Matcher matcher = entry.getKey().matcher(key);
                    if(!matcher.matches()) {
                        continue;
                    }
                    // replace comes from the rule itself, so it only takes effect once at least
                    // one key pattern has matched.
                    replace = aliasRule.isReplace();

                    if (entry.getValue().size() == 1) {
                        messages.addAll(super.format(operation, patternText, entry.getValue().get(0), value));
                        continue;
                    }
                    // Multi-name form: the first element must match the whole stringified value,
                    // and group n is emitted under the n-th following name. E.g. ["(\w+):(\d+)",
                    // "host", "port"] with value db:3306 gives <host=db> and <port=3306>; a
                    // non-matching value yields nothing for this entry.
                    Matcher valueMatcher = Pattern.compile(entry.getValue().get(0)).matcher(String.valueOf(value));
                    if (valueMatcher.matches()) {
                        // Stops when either the groups or the names run out, so surplus groups or
                        // surplus names are ignored.
                        for (int i = 0; i < valueMatcher.groupCount() && i + 1 < entry.getValue().size(); i++) {
                            messages.addAll(super.format(operation,
                                    patternText,
                                    entry.getValue().get(i + 1),
                                    valueMatcher.group(i + 1)));
                        }
                    }
                }
            } catch (Exception e) {
                // Tokens collected before the failure are kept, and replace keeps whatever value
                // it had reached.
                log.error("Format message failed by operation [" + operation + "], key [" + key + "] and value ["
                        + value + "]", e);
            }
        }

        // The original key is rendered through the parent's format unless a matching pattern with
        // replace set suppressed it.
        if (!replace) {
            messages.addAll(super.format(operation, patternText, key, value));
        }

        return messages;
    }

    /**
     * Operation patterns must match the whole name. Iteration is over a HashMap, so when several
     * non-wildcard patterns match, which one wins is not fixed. "*" is returned only when no other
     * pattern matches, and null when nothing matches; every pattern is recompiled on each call.
     */
    protected AliasRule getMatchAliasRule(String operation) {
        AliasRule wildcardRule = null;
        for (final Iterator<Entry<String, AliasRule>> iterator = aliasRules.entrySet().iterator(); iterator.hasNext();) {
            final Entry<String, AliasRule> next = iterator.next();
            if ("*".equals(next.getKey())) {
                wildcardRule = next.getValue();
            } else if (Pattern.compile(next.getKey()).matcher(operation).matches()) {
                return next.getValue();
            }
        }
        return wildcardRule;
    }
}
