/*
 * Hibernate-backed store for reservation domain records, built on the criteria helpers of
 * BaseDaoSupport. Reads run in read-only transactions and saves run in a writable one. The entity
 * class is either injected through setEntityClass or, when left unset, picked from the session
 * factory's mapped classes in afterPropertiesSet, which Spring calls once the bean's properties
 * are set.
 */
package com.quasavex.nuke.common.adapter.rac.domain.dao;

import com.quasavex.nuke.common.adapter.rac.ActionState;
import com.quasavex.nuke.common.adapter.rac.ReservationState;
import com.quasavex.nuke.common.adapter.rac.domain.ReservationDomain;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;

import java.util.Collection;
import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.hibernate.metadata.ClassMetadata;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Transactional;

@SuppressWarnings({ "unchecked" })
public class ReservationDomainDaoImpl<T extends ReservationDomain> extends BaseDaoSupport<T> implements ReservationDomainDao<T>, InitializingBean {

	private Class<? extends ReservationDomain> entityClass;

	@Transactional(readOnly = true)
	public List<T> getReservationDomains(String reservationId) {
		// Keeps every split with this reservation ID except those that are both Cancelled and
		// Commited. A Cancelled split still Initializing, or a Confirmed one already Commited, is
		// returned.
		return findByCriteria(createDetachedCriteria().add(Restrictions.eq("reservationId", reservationId)).add(Restrictions.not(Restrictions.and(Restrictions.eq("reservationState", ReservationState.Cancelled), Restrictions.eq("actionState", ActionState.Commited)))));
	}

	@Transactional
	public void persistent(Collection<T> reservationDomains) {
		// Each item is saved or updated one by one inside the single transaction this method
		// opens; an empty collection writes nothing.
		for (T reservationDomain : reservationDomains) {
			saveOrUpdate(reservationDomain);
		}
	}

	@Transactional(readOnly = true)
	public T getReservationDomain(String splitReservationId) {
		return (T)findUniqueResultByCriteria(createDetachedCriteria().add(Restrictions.eq("splitReservationId", splitReservationId)));
	}

	public void setEntityClass(Class<? extends ReservationDomain> entityClass) {
		this.entityClass = entityClass;
	}

	public Class<T> getEntityClass() {
		return (Class<T>)entityClass;
	}

	public void afterPropertiesSet() throws Exception {
		// An injected entity class wins; the lookup runs only when none was set.
		if (entityClass != null) return;
		SessionFactory factory = getSessionFactory();
		if (factory == null)
			throw new IllegalStateException("SessionFactory is required");
		// fall back to the first mapped ReservationDomain subclass
		for (ClassMetadata metadata : (Collection<ClassMetadata>)factory.getAllClassMetadata().values()) {
			Class<?> clazz = metadata.getMappedClass();
			if (ReservationDomain.class.isAssignableFrom(clazz)) {
				this.entityClass = (Class<? extends ReservationDomain>)clazz;
				break;
			}
		}
	}

}
