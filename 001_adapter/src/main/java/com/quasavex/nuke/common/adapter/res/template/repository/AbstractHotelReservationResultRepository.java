/*
 * Generic query base for reservation result entities, finding rows by reservation id or by split
 * id through Hibernate criteria passed to the inherited BaseDaoSupport finders.
 */
package com.quasavex.nuke.common.adapter.res.template.repository;

import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public abstract class AbstractHotelReservationResultRepository<T extends HotelReservationResultEntity>
	extends BaseDaoSupport<T>
	implements HotelReservationResultRepository<T>{


	@Override
	public List<T> loadAll(String derbyReservationId) {
		DetachedCriteria criteria = createDetachedCriteria();
		criteria.add(Restrictions.eq("derbyReservationId", derbyReservationId));
		return findByCriteria(criteria);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T findBySplitDerbyReservationId(String splitDerbyReservationId) {
		DetachedCriteria criteria = createDetachedCriteria();
		criteria.add(Restrictions.eq("splitDerbyReservationId", splitDerbyReservationId));
		// The unchecked cast narrows the result of findUniqueResultByCriteria, which is not typed
		// as T, to T.
		return (T) findUniqueResultByCriteria(criteria);
	}
}
