/*
 * Runs a callable with a Hibernate Session bound to the current thread through Spring's
 * TransactionSynchronizationManager, using the session factory as the binding key. If something is
 * already bound for that factory, the callable runs in that context and the binding is left alone.
 * Otherwise a new Session is opened with the configured flush mode, bound, used for the call, and
 * then unbound and closed in a finally block. Set the session factory before calling
 * invokeInSingleSession, because it is the binding key. getSession and closeSession are protected
 * hooks for opening and closing the Session.
 */
package com.quasavex.nuke.common.module.spring;

import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.orm.hibernate5.SessionFactoryUtils;
import org.springframework.orm.hibernate5.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Runs a callable with a single Hibernate Session bound to the current thread,
 * unless a Session is already bound.
 */
public class SingleSessionExecutor {

	private static final Log logger = LogFactory.getLog(SingleSessionExecutor.class);

	/**
	 * MANUAL means Hibernate does not flush on its own, so changes reach the database only when
	 * code flushes explicitly.
	 */
	private FlushMode flushMode = FlushMode.MANUAL;

	private SessionFactory sessionFactory;

	public <T> T invokeInSingleSession(Callable<T> callable) throws Exception {
		boolean participate = false;

		// An outer caller or transaction already owns a resource for this factory, so this call
		// only joins it.
		if (TransactionSynchronizationManager.hasResource(sessionFactory)) {
			// Do not modify the Session: just set the participate flag.
			participate = true;
		} else {
			if(logger.isInfoEnabled()) {
				logger.info("Opening single Hibernate Session in " + getClass().getSimpleName());
			}
			Session session = getSession(sessionFactory);
			// The binding lets code running inside the callable on this thread find the Session by
			// the factory key.
			TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(session));
		}

		try {			
			return callable.call();
		} finally {
			// Only the call that opened the Session unbinds and closes it. A nested call that
			// joined an existing binding leaves cleanup to the owner.
			if (!participate) {
				SessionHolder sessionHolder = (SessionHolder) TransactionSynchronizationManager.unbindResource(sessionFactory);
				if(logger.isInfoEnabled()) {
					logger.info("Closing single Hibernate Session in " + getClass().getSimpleName());
				}
				closeSession(sessionHolder.getSession(), sessionFactory);
			}
		}
	}

	public void setFlushMode(FlushMode flushMode) {
		this.flushMode = flushMode;
	}

	/**
	 * Return the current flush mode.
	 */
	protected FlushMode getFlushMode() {
		return this.flushMode;
	}

	protected Session getSession(SessionFactory sessionFactory) throws DataAccessResourceFailureException {
		Session session = sessionFactory.openSession();
		FlushMode flushMode = getFlushMode();
		// A null flush mode leaves the Session's own default in place.
		if (flushMode != null) {
			session.setFlushMode(flushMode);
		}
		return session;
	}

	protected void closeSession(Session session, SessionFactory sessionFactory) {
		SessionFactoryUtils.closeSession(session);
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

}
