/*
 * Generic query base for reservation entities: each lookup builds a Hibernate DetachedCriteria on
 * one property and runs it through the inherited BaseDaoSupport finders, and loadAllAsMap reuses
 * loadAll to index the rows by split id.
 */
package com.quasavex.nuke.common.adapter.res.template.repository;

import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

@SuppressWarnings("unchecked")
public class AbstractHotelReservationRepository<T extends HotelReservationEntity>
	extends BaseDaoSupport<T>
	implements HotelReservationRepository<T> {

		@Override
		public Map<String, T> loadAllAsMap(String derbyReservationId) {
			// Keys are split ids, so rows sharing one keep only the last in list order; e.g. rows
			// A-1, A-2, A-1 give two entries. No rows yield an empty map.
			List<T> result = loadAll(derbyReservationId);

			Map<String, T> map = Maps.newHashMap();
			for(T hotelReservationEntity : result) {
				String splitDerbyReservationId = hotelReservationEntity.getSplitDerbyReservationId();
				map.put(splitDerbyReservationId, hotelReservationEntity);
			}
			return map;
		}

		@Override
		public List<T> loadAllValid(String derbyReservationId) {
			DetachedCriteria criteria = createDetachedCriteria();
			criteria.add(Restrictions.eq("derbyReservationId", derbyReservationId));
			// The <> test also drops rows whose status is null, since SQL never matches null with
			// <>.
			criteria.add(Restrictions.ne("status", "Cancelled"));
		return findByCriteria(criteria);
	}

	@Override
	public List<T> loadAll(String derbyReservationId) {
		DetachedCriteria criteria = createDetachedCriteria();
		criteria.add(Restrictions.eq("derbyReservationId", derbyReservationId));
		return findByCriteria(criteria);
	}

	@Override
	public T findBySplitDerbyReservationId(String splitDerbyReservationId) {
		DetachedCriteria criteria = createDetachedCriteria();
		criteria.add(Restrictions.eq("splitDerbyReservationId", splitDerbyReservationId));
		return (T) findUniqueResultByCriteria(criteria);
	}

}
