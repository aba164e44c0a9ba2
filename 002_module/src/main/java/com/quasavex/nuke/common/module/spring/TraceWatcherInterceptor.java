/*
 * Times each intercepted method call through Tracing.watch, under a name built from the method
 * and, optionally, from selected argument values. The base name is the TraceWatch value, or the
 * class and method name when the annotation is absent or its value is blank. Parameter names come
 * from TraceWatch.parameterNames or, failing that, from TraceParameter. Each parameter name picks
 * argument n with "{n}" or "{n}.path", or else a property path on the sole argument.
 * isInterceptorEnabled returns true, so every call routed through the advisor is traced whatever
 * the logger level.
 */
package com.quasavex.nuke.common.module.spring;

import com.quasavex.nuke.common.module.performance.Tracing;
import com.quasavex.nuke.common.module.performance.compile.ValueParseUtils;
import com.quasavex.nuke.common.module.spring.annotation.TraceParameter;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.interceptor.AbstractMonitoringInterceptor;
import org.springframework.aop.support.AopUtils;

/**
 * 
 * 
 * <pre>
 * 
 * The interceptor is used to watch invocation by {@link Tracing}
 * 
 * {@code 
 *  <bean id="traceWatcherInterceptor" class="com.quasavex.nuke.common.module.spring.TraceWatcherInterceptor">
 *     <property name="tracing">
 *  	<bean class="com.quasavex.nuke.common.module.performance.Tracing">
 *  		<property name="synthesizer">
 *  			<bean class="com.quasavex.nuke.common.module.performance.synthesizer.log.LogTraceWatchSynthesizer"/>
 *  		</property>
 *  	</bean>
 *      </property>
 *  </bean>
 *    
 *   <bean id="someBean" class="com.quasavex.nuke.someBean">...
 *    	<aop:config>
 *          <aop:advisor advice-ref="traceWatcherInterceptor" pointcut="..."/>
 *      </aop:config>
 *   </bean>
 * }
 * 
 * </pre>
 * @see Tracing
 * @see TraceWatch
 */
public class TraceWatcherInterceptor extends AbstractMonitoringInterceptor {

	private static final long serialVersionUID = -5455780419568658153L;

	private static final Logger log = LoggerFactory.getLogger(TraceWatcherInterceptor.class);

	/**
	 * Defaults to a plain Tracing; setTracing can replace it before use.
	 */
	private Tracing tracing = new Tracing();

	@Override
	protected Object invokeUnderTrace(final MethodInvocation invocation, Log logger) throws Throwable {
		// The trace name is computed before watch is called. A failure while building it therefore
		// stops the method from running at all.
		return tracing.watch(createInvocationTraceName(invocation), new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// Callable.call can throw only Exception, so any other Throwable, including
				// Errors, is wrapped in IllegalStateException.
				try {
					return invocation.proceed();
				} catch (Exception e) {
					throw e;
				} catch (Throwable e) {
					throw new IllegalStateException(e);
				}
			}
		}, tracing.currentTraceWatcher());
	}

	protected String createInvocationTraceName(MethodInvocation invocation) {
		// The class behind any proxy and its most specific method are used, so annotations on the
		// implementation method are found rather than those on an interface.
		Class<?> targetClass = AopUtils.getTargetClass(invocation.getThis());
		Method method = AopUtils.getMostSpecificMethod(invocation.getMethod(), targetClass);
		TraceWatch annotation = method.getAnnotation(TraceWatch.class);

		String watchName = null;
		String[] parameterNames = null;
		if (annotation == null) {
			watchName = toWatchName(targetClass, method);
		} else {
			watchName = annotation.value();
			if (StringUtils.isBlank(watchName)) {
				watchName = toWatchName(targetClass, method);
			}
			parameterNames = annotation.parameterNames();
		}

		// TraceParameter is consulted only when TraceWatch is absent or gave no parameter names.
		if (ArrayUtils.isEmpty(parameterNames)) {
			TraceParameter traceParameter = method.getAnnotation(TraceParameter.class);
			if (traceParameter != null) {
				parameterNames = traceParameter.value();
			}
		}

		if (ArrayUtils.isEmpty(parameterNames)) {
			return watchName;
		}

		List<String> parameterValues = Lists.newArrayList();
		Object[] arguments = invocation.getArguments();
		for (String parameterName : parameterNames) {
			Object value = getValue(arguments, parameterName);
			parameterValues.add(toString(value));
		}

		// With watch name "Foo.bar" and two parameter names, the result is "Foo.bar(x,y)", where x
		// and y are the rendered values joined by commas without spaces.
		return watchName + "(" + Joiner.on(",").join(parameterValues) + ")";
	}

	protected String toWatchName(Class<?> targetClass, Method method) {
		return targetClass.getName() + "." + method.getName();
	}

	protected String toString(Object value) {
		// A null value is rendered as the literal text "null".
		return value == null ? "null" : ValueParseUtils.toString(value);
	}

	protected Object getValue(Object[] arguments, String parameterName) {
		// The pattern allows a single digit between the braces, so only indices 0 to 9 take this
		// path.
		Pattern pattern = Pattern.compile("^\\{\\d\\}.*$");
		if (pattern.matcher(parameterName).matches()) {
			/* Start with {#index} */
			int startIndex = parameterName.indexOf("{");
			int endIndex = parameterName.indexOf("}");
			int index = Integer.parseInt(parameterName.substring(startIndex + 1, endIndex));
			// An index past the last argument is logged and yields null, which is rendered as
			// "null".
			if (index >= arguments.length) {
				log.warn("Unknow index argument [{}] as total [{}] arguments", index, arguments.length);
				return null;
			}
			// For "{1}", the length is 3 and endIndex is 2. Since 4 > 3, the whole argument 1 is
			// returned.
			if (endIndex + 2 > parameterName.length()) {
				/* {#index} mean var */
				return arguments[index];
			}
			// Support properties of object
			String propertyName = parameterName.substring(endIndex + 2);
			// For "{1}.address.city", endIndex is 2 and the path is "address.city", read from
			// argument 1. The single character after the closing brace is skipped.
			return resolveValue(arguments[index], propertyName);
		}

		/* Only support properties of single argument */
		if (arguments.length == 1) {
			// A name without an index is read as a property path on the only argument.
			return resolveValue(arguments[0], parameterName);
		}

		// With zero or several arguments and no index, the name cannot be resolved. The exception
		// escapes from invokeUnderTrace.
		throw new IllegalArgumentException("Unknow parameter name [" + parameterName + "] by [" + arguments.length + "] arguments");
	}

	protected Object resolveValue(Object object, String parameterName) {
		try {
			// Nested paths such as "a.b" are supported. Any failure, such as a missing property or
			// a null intermediate, is logged and yields null.
			return PropertyUtils.getNestedProperty(object, parameterName);
		} catch (Exception e) {
			log.warn("Resolve value failed by parameter [" + parameterName + "] of object [" + object + "]", e);
			return null;
		}
	}

	@Override
	protected boolean isInterceptorEnabled(MethodInvocation invocation, Log logger) {
		return true;
	}

	/**
	 * Set tracing
	 * 
	 */
	public void setTracing(Tracing tracing) {
		this.tracing = tracing;
	}

}
