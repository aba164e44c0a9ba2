/*
 * Turns a PerfTracer into one space-separated log line of <key=value> tokens. buildAllMessages
 * emits the operation, result and duration tags first, then messages, errors, statistics, counts
 * and any custom messages, collecting them in an insertion-ordered set so identical tokens appear
 * once. In this class every token after the first three is produced by the overridable format
 * methods, either directly or through toMessages, and subclasses use that single point to rename,
 * drop or filter fields. The to* hooks change tag names, error codes and error text without
 * touching the assembly order.
 */
package com.quasavex.nuke.common.module.performance.log;

import com.quasavex.nuke.common.module.performance.log.PerfTracer.ErrorCodeEntry;
import com.google.common.base.Joiner;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class DefaultPerfMessageBuilder implements PerfMessageBuilder {

    @Override
    public String toString(PerfTracer tracer) {
        // Tokens are joined with single spaces in the set's insertion order.
        return Joiner.on(" ").join(buildAllMessages(tracer));
    }

    protected Set<String> buildAllMessages(PerfTracer tracer) {
        // Duration stays Unknown when either timestamp is missing; otherwise it is end minus
        // start, so 1000 and 1250 give <process.duration=250>.
        String duration = "Unknown";

        if (tracer.endTimstamp != null && tracer.startTimstamp != null) {
            duration = String.valueOf(tracer.endTimstamp - tracer.startTimstamp);
        }

        // LinkedHashSet keeps output order and drops duplicate tokens, such as two identical count
        // lines.
        Set<String> messages = Sets.newLinkedHashSet();
        messages.add(toOperation(tracer.operation));
        messages.add(toResult(tracer.result));
        messages.add(toDuration(duration));


        messages.addAll(buildMessages(tracer.operation, tracer.messages));
        messages.addAll(buildErrors(tracer.operation, tracer.errors));
        messages.addAll(buildStatistics(tracer.operation, tracer.statistics, tracer.statisticsKeys));
        messages.addAll(buildCounts(tracer.operation, tracer.counts));

        // Subclasses may return null here, and a null list is skipped.
        final List<String> customMessages = toCustomMessages(tracer.operation);
        if (customMessages != null) {
            messages.addAll(customMessages);
        }

        return messages;
    }

    protected String toOperation(String operation) {
        return String.format("<process=%s>", operation);
    }

    protected String toResult(String result) {
        return String.format("<process.result=%s>", result);
    }

    protected String toDuration(String duration) {
        return String.format("<process.duration=%s>", duration);
    }

    /**
     * Empty by default; this is the subclass hook for extra fixed messages.
     */
    protected List<String> toCustomMessages(String operation) {
        return Lists.newArrayList();
    }

    protected List<String> toMessages(String operation, String key, Object value) {
        return format(operation, "<%s=%s>", key, value);
    }

    /**
     * Indexed variant: a two-digit index goes after the key, so key tag, index 2 and value x give
     * <tag.02=x>.
     */
    protected List<String> toMessages(String operation, String key, int index, Object value) {
        return format(operation, "<%s.%02d=%s>", key, index, value);
    }

    protected List<String> format(String operation, String pattern, String key, Object value) {
        // A blank key yields an empty list rather than a token like <=value>.
        if (StringUtils.isBlank(key)) {
            return Lists.newArrayList();
        }

        return Lists.newArrayList(String.format(pattern, key, value));
    }

    protected List<String> format(String operation, String pattern, String key, int index, Object value) {
        if (StringUtils.isBlank(key)) {
            return Lists.newArrayList();
        }

        return Lists.newArrayList(String.format(pattern, key, index, value));
    }

    /**
     * A key with one value renders unindexed. A key with several values renders each one with a
     * 1-based index in the multimap's iteration order, e.g. id with a and b gives <id.01=a>
     * <id.02=b>.
     */
    protected List<String> buildMessages(String operation, SetMultimap<String, Object> messages) {
        if (messages.isEmpty()) {
            return Lists.newArrayList();
        }

        List<String> result = Lists.newArrayList();

        for (final Iterator<Entry<String, Collection<Object>>> it = messages.asMap().entrySet().iterator(); it
                .hasNext();) {
            final Entry<String, Collection<Object>> entry = it.next();
            final List<Object> values = Lists.newArrayList(entry.getValue());
            if (values.size() == 1) {
                result.addAll(toMessages(operation, entry.getKey(), values.iterator().next()));
                continue;
            }

            for (int i = 0; i < values.size(); ++i) {
                result.addAll(toMessages(operation, entry.getKey(), i + 1, values.get(i)));
            }
        }

        return result;
    }

    /**
     * Errors are grouped by ErrorCodeEntry. A single group renders without indices; when there are
     * several, each group gets one 1-based index shared by all of its tokens.
     */
    protected List<String> buildErrors(String operation, ListMultimap<ErrorCodeEntry, String> errors) {
        if (errors.isEmpty()) {
            return Lists.newArrayList();
        }

        List<String> result = Lists.newArrayList();

        // With one distinct entry, its code, optional source-specific code, first message and
        // message count are emitted unindexed.
        if (errors.keySet().size() == 1) {
            final Entry<ErrorCodeEntry, Collection<String>> entry = errors.asMap().entrySet().iterator().next();

            ErrorCodeEntry errorEntry = entry.getKey();

            String errorCode = errorEntry.getErrorCode();
            String source = errorEntry.getSource();
            String sourceErrorCode = errorEntry.getSourceErrorCode();

            if(StringUtils.isNotBlank(errorCode)) {
                // The code passes through toErrorCode, which lets subclasses replace codes they
                // don't list.
                result.addAll(toMessages(operation, PerfUtils.buildKey("err", "code"), toErrorCode(errorCode)));
            }

            // The source-specific code is emitted only when both the source and its code are
            // present.
            if(StringUtils.isNotBlank(source) && StringUtils.isNotBlank(sourceErrorCode)) {
                result.addAll(toMessages(operation, PerfUtils.buildKey("err", "code", source), sourceErrorCode));
            }
            // Only the group's first message is shown, after toErrorMessage and escaping; the rest
            // count toward err.cnt only.
            result.addAll(toMessages(operation,
            "err.msg",
            PerfUtils.escape(toErrorMessage(errorCode, sourceErrorCode, entry.getValue().iterator().next()))));
            // The count is the number of messages recorded under this entry, so three messages
            // under one code give a count of 3.
            result.addAll(format(operation, "<%s=%s>", PerfUtils.buildKey("err", "cnt"), entry.getValue().size()));

        } else {

            // Copied into a list so that each group gets a stable index i + 1 for all of its
            // tokens; the second group's message, for example, becomes an err.msg.02 token.
            final List<Entry<ErrorCodeEntry, Collection<String>>> list = Lists.newArrayList(errors.asMap().entrySet());
            for (int i = 0; i < list.size(); ++i) {
                Entry<ErrorCodeEntry, Collection<String>> entry = list.get(i);

                ErrorCodeEntry errorEntry = entry.getKey();

                String errorCode = errorEntry.getErrorCode();
                String source = errorEntry.getSource();
                String sourceErrorCode = errorEntry.getSourceErrorCode();

                if(StringUtils.isNotBlank(errorCode)) {
                    result.addAll(toMessages(operation, PerfUtils.buildKey("err", "code"), i + 1, toErrorCode(errorCode)));
                }

                if(StringUtils.isNotBlank(source) && StringUtils.isNotBlank(sourceErrorCode)) {
                    result.addAll(toMessages(operation, PerfUtils.buildKey("err", "code", source), i + 1, sourceErrorCode));
                }
                result.addAll(toMessages(operation,
                "err.msg",
                i + 1,
                PerfUtils.escape(toErrorMessage(errorCode, sourceErrorCode, entry.getValue().iterator().next()))));
                result.addAll(format(operation,
                "<%s.%02d=%s>",
                PerfUtils.buildKey("err", "cnt"),
                i + 1,
                entry.getValue().size()));
            }
        }

        return result;
    }

    /**
     * Identity hooks that subclasses override to normalise codes or hide message text.
     */
    protected String toErrorCode(String errorCode) {
        return errorCode;
    }

    protected String toErrorMessage(String errorCode, String errorSourceCode, String errorMessage) {
        return errorMessage;
    }

    protected List<String> buildStatistics(String operation,
            ListMultimap<String, Long> statistics,
            Set<String> statisticsKeys) {
        if (statistics.isEmpty()) {
            return Lists.newArrayList();
        }

        List<String> result = Lists.newArrayList();

        for (final Iterator<Entry<String, Collection<Long>>> it = statistics.asMap().entrySet().iterator(); it
                .hasNext();) {
            final Entry<String, Collection<Long>> entry = it.next();
            final List<Long> values = Lists.newArrayList(entry.getValue());

            // Every statistics key gets its total; min, max and avg are added only for keys listed
            // in statisticsKeys.
            long total = PerfUtils.total(values);

            result.addAll(toMessages(operation, entry.getKey(), total));

            if (statisticsKeys.contains(entry.getKey())) {
                result.addAll(format(operation, "<%s=%s>", PerfUtils.buildKey(entry.getKey(), "min"), Collections.min(values)));
                result.addAll(format(operation, "<%s=%s>", PerfUtils.buildKey(entry.getKey(), "max"), Collections.max(values)));
                // avg uses long division of the total by the sample count, so a total of 10 over 3
                // samples gives 3.
                result.addAll(format(operation, "<%s=%s>", PerfUtils.buildKey(entry.getKey(), "avg"), total / values.size()));
            }

        }

        return result;
    }

    /**
     * Each count is rendered under its key extended with cnt through PerfUtils.buildKey.
     */
    protected List<String> buildCounts(String operation, Map<String, Long> counts) {
        if (counts.isEmpty()) {
            return Lists.newArrayList();
        }

        List<String> result = Lists.newArrayList();

        for (final Iterator<Entry<String, Long>> it = counts.entrySet().iterator(); it.hasNext();) {
            final Entry<String, Long> entry = it.next();
            result.addAll(format(operation, "<%s=%s>", PerfUtils.buildKey(entry.getKey(), "cnt"), entry.getValue()));
        }

        return result;
    }
}
