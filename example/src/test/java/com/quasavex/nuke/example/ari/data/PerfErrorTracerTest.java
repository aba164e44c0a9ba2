/*
 * Checks which error code and detail the perf error tracers attach to each kind of exception. The
 * first test calls NukePerfErrorTracer.buildErrorEntry directly and also runs failing operations
 * through PerfTemplate. The second shows RetrieveErrorTracer keeping a BusinessException's code
 * and naming other exceptions Unknown. perfErrors installs a recording PerfLogRecorder, captures
 * the line of its own operation, puts DefaultPerfLogRecorder back in finally and returns only the
 * err.code tags.
 */
package com.quasavex.nuke.example.ari.data;

import static org.junit.Assert.assertEquals;

import com.quasavex.nuke.common.adapter.NukePerfErrorTracer;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.RetrieveErrorTracer;
import com.quasavex.nuke.common.adapter.exception.BusinessException;
import com.quasavex.nuke.common.module.performance.log.DefaultPerfLogRecorder;
import com.quasavex.nuke.common.module.performance.log.PerfErrorTracer;
import com.quasavex.nuke.common.module.performance.log.PerfLogRecorder;
import com.quasavex.nuke.common.module.performance.log.PerfTemplate;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The perf error tracers give each exception kind its error code. */
public class PerfErrorTracerTest {

    private final NukePerfErrorTracer tracer = NukePerfErrorTracer.defaultInstance();

    @Test
    public void eachExceptionKindGetsItsErrorCode() {
        // A ServiceInvocationException gets the key NetError.
        assertEquals("NetError", tracer.buildErrorEntry(new com.quasavex.dswitch.ari.ServiceInvocationException("u", "r", null)).getKey());
        com.quasavex.dswitch.rad.model.ServiceError error = new com.quasavex.dswitch.rad.model.ServiceError();
        error.setCode("InvalidHotel");
        error.setValue("no such hotel");
        // A ServiceErrorException whose error has no properties pairs the error's code with its
        // value.
        assertEquals(Maps.immutableEntry("InvalidHotel", "no such hotel"), tracer.buildErrorEntry(new com.quasavex.dswitch.rad.ServiceErrorException(error)));
        Properties reason = new Properties();
        reason.setProperty("Reason", "hotel closed");
        // Once the error carries a Reason property, that text replaces the value in the entry
        // while the code stays the same.
        error.setProperties(reason);
        assertEquals(Maps.immutableEntry("InvalidHotel", "hotel closed"), tracer.buildErrorEntry(new com.quasavex.dswitch.rad.ServiceErrorException(error)));
        // A plain IllegalStateException falls to the key System.
        assertEquals("System", tracer.buildErrorEntry(new IllegalStateException("broken")).getKey());

        BusinessException channelError = new BusinessException("RateNotLoaded", "no rate");
        channelError.setSourceChannelError("C42");
        // A BusinessException with a source channel error yields two tags: its own code, then
        // err.code.channel with the channel's code.
        assertEquals("<err.code=RateNotLoaded> <err.code.channel=C42>", perfErrors(tracer, channelError));
        assertEquals("<err.code=System>", perfErrors(tracer, new IllegalStateException("broken")));
    }

    @Test
    public void retrieveErrorTracerKeepsCategoryCodesAndCallsTheRestUnknown() {
        assertEquals("<err.code=NoHotel>", perfErrors(new RetrieveErrorTracer(), new BusinessException("NoHotel", "gone")));
        assertEquals("<err.code=Unknown>", perfErrors(new RetrieveErrorTracer(), new IllegalStateException("broken")));
    }

    /** The err.code parts of the perf log line of an operation that threw the exception. */
    private static String perfErrors(PerfErrorTracer errorTracer, final RuntimeException exception) {
        final StringBuilder line = new StringBuilder();
        // The recorders are global to PerfTracer, so lines are kept only for this helper's own
        // operation name, not for other operations that log meanwhile.
        PerfTracer.setRecorders(Collections.<PerfLogRecorder>singletonList(new PerfLogRecorder() {
            @Override
            public String record(PerfTracer tracer) {
                if ("PerfErrorTracerTest".equals(tracer.getOperation())) {
                    line.append(tracer.toString());
                }
                return null;
            }
        }));
        try {
            // The callable always throws, so the operation ends as a failure and its perf line is
            // recorded with the given tracer's error code.
            new PerfTemplate("PerfErrorTracerTest", errorTracer).invoke(new Callable<Void>() {
                @Override
                public Void call() {
                    throw exception;
                }
            });
        } catch (RuntimeException expected) {
            // the operation fails; its perf line carries the error code
        } finally {
            // Restoring in finally keeps later code on the default recorder even when something
            // other than a RuntimeException escapes invoke.
            PerfTracer.setRecorders(Collections.<PerfLogRecorder>singletonList(new DefaultPerfLogRecorder()));
        }
        StringBuilder codes = new StringBuilder();
        // Collects every tag starting with "<err.code" up to its ">", in order and joined by
        // single spaces, for example "<err.code=RateNotLoaded> <err.code.channel=C42>". No match
        // gives an empty string.
        for (Matcher code = Pattern.compile("<err\\.code[^>]*>").matcher(line); code.find(); ) {
            codes.append(codes.length() == 0 ? "" : " ").append(code.group());
        }
        return codes.toString();
    }
}
