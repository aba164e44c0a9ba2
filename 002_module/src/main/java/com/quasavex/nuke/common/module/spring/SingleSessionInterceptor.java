/*
 * Adapts SingleSessionExecutor to AOP, so each intercepted method call runs inside one
 * thread-bound Hibernate Session. afterPropertiesSet builds the executor from the required session
 * factory and the flush mode. It must run before invoke, or the executor is still null.
 */
package com.quasavex.nuke.common.module.spring;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.hibernate.FlushMode;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;

public class SingleSessionInterceptor implements MethodInterceptor, InitializingBean {

	private SingleSessionExecutor singleSessionExecutor;

	private FlushMode flushMode = FlushMode.MANUAL;
	
	private SessionFactory sessionFactory;

	@Override
	public Object invoke(final MethodInvocation methodInvocation) throws Throwable {
		return singleSessionExecutor.invokeInSingleSession(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// Callable.call may throw only Exception, so Exceptions and Errors pass through
				// unchanged. Any other Throwable is wrapped in InvocationTargetException.
				try {
					return methodInvocation.proceed();
				} catch (Exception e) {
					throw e;
				} catch (Error e) {
					throw e;
				} catch (Throwable e) {
					throw new InvocationTargetException(e);
				}
			}
		});
	}

	@Required
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		singleSessionExecutor = new SingleSessionExecutor();
		singleSessionExecutor.setSessionFactory(sessionFactory);
		// The flush mode is copied once here. A later setFlushMode call does not reach the
		// existing executor.
		singleSessionExecutor.setFlushMode(flushMode);
	}

	/**
	 * Set the FlushMode that this interceptor should use.
	 * <p>
	 * Default is FlushMode.MANUAL.
	 * 
	 * @see org.hibernate.Session#setFlushMode
	 * @see org.hibernate.FlushMode#MANUAL
	 */
	public void setFlushMode(FlushMode flushMode) {
		this.flushMode = flushMode;
	}

}
