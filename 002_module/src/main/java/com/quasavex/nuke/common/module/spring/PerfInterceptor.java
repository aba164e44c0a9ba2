/*
 * Method interceptor that adds performance tracing based on annotations on the invoked method,
 * applied in three nested layers. A Perf annotation wraps the whole call in a PerfTemplate, with
 * an error tracer built from the annotation. A PerfDuration annotation inside that times the call
 * through PerfTracer. Inside that, PerfParameter and PerfParameters annotations record argument
 * values as tracer messages before invocation.proceed() runs the real method. Any layer whose
 * annotation is missing is skipped and the call falls through to the next one.
 */
package com.quasavex.nuke.common.module.spring;

import com.quasavex.nuke.common.module.performance.compile.ValueParseUtils;
import com.quasavex.nuke.common.module.performance.log.Perf;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.performance.log.PerfErrorTracer;
import com.quasavex.nuke.common.module.performance.log.PerfParameter;
import com.quasavex.nuke.common.module.performance.log.PerfParameters;
import com.quasavex.nuke.common.module.performance.log.PerfTemplate;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;

public class PerfInterceptor implements MethodInterceptor {

	private final Logger log = LoggerFactory.getLogger(PerfInterceptor.class);

	@Override
	public Object invoke(final MethodInvocation invocation) throws Throwable {
		Perf perf = getMethodAnnotation(invocation, Perf.class);
		if (perf != null) {
			PerfErrorTracer errorHandler = buildPerfErrorHandler(perf);
			// Callable.call may only throw Exception, so the Throwable from the inner layers is
			// narrowed here. RuntimeExceptions pass through unchanged, and checked exceptions and
			// errors are wrapped in IllegalStateException.
			return new PerfTemplate(perf.operation(), errorHandler).invoke(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					try {
						return invokeWithDuration(invocation);
					} catch (RuntimeException e) {
						throw e;
					} catch (Throwable e) {
						throw new IllegalStateException(e);
					}
				}
			});
		}
		return invokeWithDuration(invocation);
	}

	protected Object invokeWithDuration(final MethodInvocation invocation) throws Throwable {
		PerfDuration perfDuration = getMethodAnnotation(invocation, PerfDuration.class);
		if (perfDuration != null) {
			final String target = perfDuration.target();
			final boolean statistics = perfDuration.statistics();
			// Here checked exceptions pass through unchanged and only non-Exception throwables
			// such as Errors are wrapped. The statistics flag comes from the annotation and is
			// passed on as-is.
			return PerfTracer.get().duration(perfDuration.action(), target,
					new Callable<Object>() {
						@Override
						public Object call() throws Exception {
							try {
								return invokeWithParameters(invocation);
							} catch (Exception e) {
								throw e;
							} catch (Throwable t) {
								throw new IllegalStateException(t);
							}
						}
					}, statistics);
		}
		return invokeWithParameters(invocation);
	}

	protected Object invokeWithParameters(MethodInvocation invocation) throws Throwable {
		PerfParameters perfParameters = getMethodAnnotation(invocation, PerfParameters.class);
		// The insertion order keeps the declared order of the recorded parameters. Entries from
		// the container come first and the single annotation comes last, and a duplicate
		// annotation is dropped.
		Set<PerfParameter> parameters = new LinkedHashSet<>();
		if (perfParameters != null) {
			for (PerfParameter each : perfParameters.value()) {
				parameters.add(each);
			}
		}
		PerfParameter perfParameter = getMethodAnnotation(invocation, PerfParameter.class);
		if (perfParameter != null) {
			parameters.add(perfParameter);
		}
		if (CollectionUtils.isNotEmpty(parameters)) {
			Object[] arguments = invocation.getArguments();
			for (PerfParameter parameter : parameters) {
				String parameterName = parameter.name();
				String parameterValue = parameter.value();
				boolean multiple = parameter.multiple();
				try {
					// The annotation's value is an expression that ValueParseUtils evaluates
					// against the argument array. The multiple flag chooses between the tracer's
					// messages and message calls.
					Object value = ValueParseUtils.getValue(arguments, parameterValue);
					if (multiple) {
						PerfTracer.get().messages(parameterName, ValueParseUtils.toString(value));
					} else {
						PerfTracer.get().message(parameterName, ValueParseUtils.toString(value));
					}
				} catch (Exception e) {
					// A failed extraction only logs a warning and moves on to the next parameter,
					// so tracing never blocks the real call.
					log.warn("Perf parameter failed", e);
				}
			}
		}
		return invocation.proceed();
	}

	protected PerfErrorTracer buildPerfErrorHandler(Perf perf) {
		Class<? extends PerfErrorTracer> errorTracer = perf.errorTracer();
		if (errorTracer == null) {
			return null;
		}
		try {
			// The tracer class is created through its no-argument constructor. If that fails, a
			// warning is logged and the template gets a null handler.
			return errorTracer.newInstance();
		} catch (Exception e) {
			log.warn("Build PerfErrorTracer [" + errorTracer + "] failed", e);
			return null;
		}
	}

	private static final <T extends Annotation> T getMethodAnnotation(MethodInvocation invocation, Class<T> clazz) {
		// The invoked Method may belong to an interface or proxy. Resolving the most specific
		// method on the target class means annotations placed on the implementing method are
		// found.
		Class<?> targetClass = AopUtils.getTargetClass(invocation.getThis());
		Method method = AopUtils.getMostSpecificMethod(invocation.getMethod(), targetClass);
		return method.getAnnotation(clazz);
	}
}
