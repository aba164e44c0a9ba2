/*
 * Concrete Spring repository bean for plain result entities, adding loadBySplitDerbyReservationId,
 * which runs the same split id criteria as the inherited findBySplitDerbyReservationId.
 */
package com.quasavex.nuke.common.adapter.res.template.repository;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class BaseHotelReservationResultRepository
	extends AbstractHotelReservationResultRepository<HotelReservationResultEntity>
	implements HotelReservationResultRepository<HotelReservationResultEntity> {

	public HotelReservationResultEntity loadBySplitDerbyReservationId(String splitDerbyReservationId) {
		DetachedCriteria criteria = createDetachedCriteria();
		criteria.add(Restrictions.eq("splitDerbyReservationId", splitDerbyReservationId));
		// The cast is needed because the result of findUniqueResultByCriteria is not typed as the
		// entity.
		return (HotelReservationResultEntity) findUniqueResultByCriteria(criteria);
	}
}
